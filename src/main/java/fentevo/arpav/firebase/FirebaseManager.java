package fentevo.arpav.firebase;

import android.location.Location;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentevo.arpav.ArpavApplication;
import fentevo.arpav.network.APIController;

/**
 * Signs in anonymously, then reads the app settings (node "main") and the user's node
 * ("users/&lt;Android id&gt;"). Listeners get onLogin when the sign-in ends and onGetMainData once
 * both nodes are read. Settings fall back to their defaults until then.
 */
public class FirebaseManager {

    private static FirebaseManager instance;

    private final List<FirebaseManagerInterface> listeners = new ArrayList<>();
    private DataSnapshot mainData;
    private boolean premium = false;

    public static FirebaseManager getInstance() {
        if (instance == null) {
            instance = new FirebaseManager();
        }
        return instance;
    }

    private FirebaseManager() {
        if (isLoggedIn()) {
            loadData();
        } else {
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    for (FirebaseManagerInterface listener : new ArrayList<>(listeners)) {
                        listener.onLogin(task.isSuccessful());
                    }
                    if (task.isSuccessful()) {
                        loadData();
                    }
                }
            });
        }
    }

    public void addListener(FirebaseManagerInterface listener) {
        listeners.add(listener);
    }

    public boolean isLoggedIn() {
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(ArpavApplication.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Reads "main" first and the user's node after it, so onGetMainData comes once with both.
     */
    private void loadData() {
        FirebaseDatabase.getInstance().getReference("main").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                mainData = dataSnapshot;
                getUserReference().addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        premium = Boolean.TRUE.equals(dataSnapshot.child("premium").getValue());
                        notifyMainData(true);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        notifyMainData(false);
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                notifyMainData(false);
            }
        });
    }

    private void notifyMainData(boolean success) {
        for (FirebaseManagerInterface listener : new ArrayList<>(listeners)) {
            listener.onGetMainData(success);
        }
    }

    private DatabaseReference getUserReference() {
        return FirebaseDatabase.getInstance().getReference("users").child(getAndroidId());
    }

    private Object getSetting(String key) {
        return mainData != null && mainData.hasChild(key) ? mainData.child(key).getValue() : null;
    }

    private String getString(String key, String defaultValue) {
        Object value = getSetting(key);
        return value != null ? value.toString() : defaultValue;
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        Object value = getSetting(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public String endpointXml() {
        return getString("endpointXml", APIController.API_ENDPOINT_XML);
    }

    public String endpointAria() {
        return getString("endpointAria", APIController.API_ENDPOINT_ARIA);
    }

    public String endpointRadar() {
        return getString("endpointRadar", APIController.API_ENDPOINT_RADAR);
    }

    public String lastAppVersion() {
        return getString("lastAppVersion", "0");
    }

    public boolean adEnabled() {
        return getBoolean("adEnabled", false);
    }

    public boolean rewardedVideoEnabled() {
        return getBoolean("rewardedVideoEnabled", false);
    }

    public long rewardedVideoDays() {
        Object value = getSetting("rewardedVideoDays");
        return value instanceof Number ? ((Number) value).longValue() : 7;
    }

    public boolean showErrorEnabled() {
        return getBoolean("showErrorEnabled", true);
    }

    public boolean radarAlertEnabled() {
        return getBoolean("radarAlertEnabled", false);
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
        getUserReference().child("premium").setValue(premium);
    }

    public void setPremiumTemp(int days) {
        getUserReference().child("premiumTemp").setValue(days);
    }

    public void setPrevisioniCitta(int citta) {
        getUserReference().child("previsioniCitta").setValue(citta);
    }

    public void setBollettiniCitta(int citta) {
        getUserReference().child("bollettiniCitta").setValue(citta);
    }

    public void setPolloniCitta(int citta) {
        getUserReference().child("polliniCitta").setValue(citta);
    }

    public void setLastLocation(Location location) {
        Map<String, Object> lastLocation = new HashMap<>();
        lastLocation.put("latitude", location.getLatitude());
        lastLocation.put("longitude", location.getLongitude());
        getUserReference().child("lastLocation").setValue(lastLocation);
    }
}
