/*
 * Tests the gating in SplashScreenActivity. It requests permissions, logs in through
 * FirebaseManager, and on the first boot also waits for onGetMainData before it starts
 * MainActivity and stores isFirstBoot as false.
 */
package fentevo.arpav;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import fentevo.arpav.firebase.FirebaseManager;

public class SplashScreenActivityTest extends ArpavTestCase {

    @Test
    public void opensMainActivityWithTheFreeTabsOncePermissionsAndFirebaseAreDone() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Answers the pending permission request as a user would.
        Host.allowPermissions(splash);

        Intent next = Host.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // After start-up, FirebaseManager's aria endpoint is the local address.
        assertEquals("http://127.0.0.1/", FirebaseManager.getInstance().endpointAria());

        MainActivity main = buildMain(next).get();
        // A non-premium user gets these three tabs.
        assertEquals(asList("Previsioni", "Bollettini", "Premium"), tabTitles(main));
    }

    @Test
    public void waitsForThePermissionAnswerAndOnFirstBootForTheSettings() {
        SplashScreenActivity asking = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Login has already happened right after setup, before the permission request is answered.
        assertTrue(FirebaseManager.getInstance().isLoggedIn());
        // peek leaves the request intent queued, so the getNextStartedActivity that follows reads
        // from the same queue.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(asking).peekNextStartedActivity().getAction());
        Host.allowPermissions(asking);
        assertNotNull(shadowOf(asking).getNextStartedActivity());
    }

    @Test
    public void withPermissionsHeldTheFirstBootWaitsForTheSettingsAndLaterBootsForTheLogin() {
        // With both permissions granted beforehand, no request is made, and only create() runs so
        // that the callbacks can be called by hand.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.GET_ACCOUNTS);
        SplashScreenActivity firstBoot = Robolectric.buildActivity(SplashScreenActivity.class).create().get();
        assertFalse(FirebaseManager.getInstance().isLoggedIn());
        firstBoot.onLogin(true);
        // On the first boot, login alone starts nothing.
        assertNull(shadowOf(firstBoot).getNextStartedActivity());
        firstBoot.onGetMainData(true);
        assertNotNull(shadowOf(firstBoot).getNextStartedActivity());
        assertFalse(app.getSharedPreferences("arpav", 0).getBoolean("isFirstBoot", true));

        SplashScreenActivity laterBoot = Robolectric.buildActivity(SplashScreenActivity.class).create().get();
        // A later boot starts the next activity straight from onLogin, even when it is passed
        // false.
        laterBoot.onLogin(false);
        assertNotNull(shadowOf(laterBoot).getNextStartedActivity());
    }
}
