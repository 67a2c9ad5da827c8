package fentevo.arpav;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowActivity;

/**
 * What a device does for the app and Robolectric does not: the Android id, the Play Store's
 * billing service, a user answering the permission dialog, and time for background work.
 */
public class Host {
    public static final String ANDROID_ID = "5f3a9c0e71d2b846";

    public static void prepare(Application app, IBinder billing) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.BillingServiceStandIn"),
                billing);
    }

    /**
     * The user taps Allow on the permission dialog that the activity opened.
     */
    public static void allowPermissions(Activity activity) {
        shadowOf(activity).getNextStartedActivity();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /**
     * Runs the main looper until the value is there, for at most 20 seconds, while background
     * work (AsyncTask threads, Retrofit, Glide) goes on.
     */
    public static <T> T waitFor(Callable<T> value) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Tempo scaduto");
    }
}
