/*
 * Holds the launch screen until two conditions are both met: the runtime permission step is over,
 * and the Firebase side is ready. The Firebase side is ready once the user is logged in or, on
 * first boot, once the main data has arrived. Each path that can meet a condition sets its flag
 * and calls openMainActivity. That method proceeds only when both flags are true, then starts
 * MainActivity with the launch intent's origin and fragmentToShow extras and finishes. The
 * activity registers as a FirebaseManager listener, so login and data callbacks can come before or
 * after the permission result.
 */
package fentevo.arpav;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import fentevo.arpav.firebase.FirebaseManager;
import fentevo.arpav.firebase.FirebaseManagerInterface;

public class SplashScreenActivity extends AppCompatActivity implements FirebaseManagerInterface {
    /**
     * All of these are requested together in one dialog as soon as any single one is missing.
     */
    private static String[] perms = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.GET_ACCOUNTS,
    };

    private boolean permissionsRequested = false;
    private boolean firebaseReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("arpav", "SplashScreenActivity onCreate");
        Log.d("arpav", "SplashScreenActivity getIntent().getExtras() = " + getIntent().getExtras());
        FirebaseManager.getInstance().addListener(this);

        // An existing login settles the Firebase side immediately, without waiting for a callback.
        firebaseReady = FirebaseManager.getInstance().isLoggedIn();

        // Below Android 6.0 permissions are granted at install time, so the permission step counts
        // as done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean requestPermissions = false;
            for (String permission : perms) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("arpav", "SplashScreenActivity requestPermissions");
                    requestPermissions = true;
                    // Request code 200 is the one onRequestPermissionsResult checks for.
                    requestPermissions(perms, 200);
                    break;
                }
            }
            if (!requestPermissions) {
                permissionsRequested = true;
                openMainActivity();
            }
        } else {
            permissionsRequested = true;
            openMainActivity();
        }
    }

    @Override
    public void onLogin(boolean success) {
        Log.d("arpav", "SplashScreenActivity onLogin success = " + success);
        // se è il primo avvio attendo di avere i dati
        if (getSharedPreferences("arpav", MODE_PRIVATE).getBoolean("isFirstBoot", true) && success) {
        } else {
            firebaseReady = true;
            openMainActivity();
        }
    }

    @Override
    public void onGetMainData(boolean success) {
        Log.d("arpav", "SplashScreenActivity onGetMainData");
        // Acts only while the first-boot preference is missing or true, and clears it so later
        // launches rely on onLogin alone. The success argument is not checked.
        if (getSharedPreferences("arpav", MODE_PRIVATE).getBoolean("isFirstBoot", true)) {
            getSharedPreferences("arpav", MODE_PRIVATE).edit().putBoolean("isFirstBoot", false).apply();
            firebaseReady = true;
            openMainActivity();
        }
    }

    private void openMainActivity() {
        Log.d("arpav", "SplashScreenActivity openMainActivity");
        if (permissionsRequested && firebaseReady) {
            Log.d("arpav", "SplashScreenActivity opening");
            Intent intent = new Intent(this, MainActivity.class);
            if (getIntent().hasExtra("origin")) {
                intent.putExtra("origin", getIntent().getExtras().getString("origin"));
            }
            if (getIntent().hasExtra("fragmentToShow")) {
                intent.putExtra("fragmentToShow", getIntent().getExtras().getString("fragmentToShow"));
            }
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // Finishing removes the splash screen, so back from MainActivity does not return here.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("arpav", "SplashScreenActivity onRequestPermissionsResult");
        if (requestCode == 200) {
            // The step counts as done whatever the user answered; grantResults is not inspected.
            permissionsRequested = true;
            openMainActivity();
        }
    }
}
