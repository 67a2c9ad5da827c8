/*
 * Runs MainActivity under Robolectric. One test opens the app from a notification through
 * SplashScreenActivity, checking the chosen tab and the logged notification event. One checks the
 * update dialog on a first start, the rating dialog on a later one, and that the air-statistics
 * cache is cleared only on the first. One checks banner and video-button visibility against the
 * settings and premium state. One checks that a long press on the share button shows a toast.
 * Between starts the tests destroy the activity and call newProcess().
 */
package fentevo.arpav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import fentevo.arpav.firebase.FirebaseManager;

public class MainActivityTest extends ArpavTestCase {

    @Test
    public void aNotificationsOriginIsTrackedAndItsFragmentToShowOpensThatTab() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.GET_ACCOUNTS);
        Intent notification = new Intent(app, SplashScreenActivity.class).putExtra("origin", "allerta").putExtra("fragmentToShow", "bollettini");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, notification).setup().get();

        // waitFor returns the intent the splash starts, and MainActivity is built from it together
        // with its extras.
        ActivityController<MainActivity> main = buildMain(Host.waitFor(() -> shadowOf(splash).getNextStartedActivity()));
        ViewPager pager = main.get().findViewById(R.id.view_pager);
        // "bollettini" is passed in lower case here and "Previsioni" capitalised below, and both
        // are expected to select their tab.
        assertEquals(MainActivity.BOLLETTINI_POS, pager.getCurrentItem());
        // The notification's origin must reach the "arpav" log as a message carrying both the
        // ec=Notification and ea=allerta parameters.
        assertTrue(ShadowLog.getLogsForTag("arpav").stream().anyMatch(log -> log.msg.contains("&ec=Notification") && log.msg.contains("&ea=allerta")));

        // newIntent delivers a second intent to the running activity, and idling the looper runs
        // the tab change before the check.
        main.newIntent(new Intent().putExtra("fragmentToShow", "Previsioni"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.PREVISIONI_POS, pager.getCurrentItem());
    }

    @Test
    public void dialogsForANewerVersionOnceAndForRatingOnALaterStartAndCachesClearedOnTheUpdateTo29() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("arpav", 0);
        // A placeholder entry is stored so the test can see whether the first start removes it.
        prefs.edit().putString(MainActivity.ARIA_STATS, "{}").apply();
        setting("lastAppVersion", "2.10");
        FirebaseManager.getInstance();
        // The FirebaseManager instance exists, and pending main-looper work has run, before the
        // activity is built.
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<MainActivity> main = buildMain(null);
        assertEquals("C'è un aggiornamento disponibile per Arpav Meteo, vuoi scaricarlo?", message());
        assertNull(prefs.getString(MainActivity.ARIA_STATS, null));
        // Clearing the recorded dialogs means any dialog raised by the pause and resume below
        // would be seen; none is, so the update question is shown only once.
        ShadowAlertDialog.reset();
        main.pause().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        main.pause().stop().destroy();
        newProcess();
        // The entry is stored again after the restart; the second start shows the rating question
        // and leaves it in place, so clearing happened only on the first start.
        prefs.edit().putString(MainActivity.ARIA_STATS, "{}").apply();
        buildMain(null);
        assertEquals("Ti piace Arpav Meteo?\nFallo sapere ad un amico o valutalo su Play Store.", message());
        assertEquals("{}", prefs.getString(MainActivity.ARIA_STATS, null));
    }

    private static String message() {
        // String.valueOf turns a null message into the text "null" rather than throwing.
        return String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void bannerAndVideoButtonShowOnlyWhenEnabledAndNotPremium() throws Exception {
        // In the four cases the banner shows only when ads are enabled and the user is not
        // premium. The video button also needs rewarded videos enabled.
        Object[][] cases = {
                // adEnabled, rewardedVideoEnabled, premium, banner shown, video button shown
                {true, true, false, View.VISIBLE, View.VISIBLE},
                {true, false, false, View.VISIBLE, View.GONE},
                {false, true, false, View.GONE, View.GONE},
                {true, true, true, View.GONE, View.GONE},
        };
        for (Object[] c : cases) {
            // Each case begins with newProcess() and sets its own settings, and the activity of
            // the previous case is destroyed at the end of its loop turn.
            newProcess();
            setting("adEnabled", c[0]);
            setting("rewardedVideoEnabled", c[1]);
            if ((Boolean) c[2]) {
                premiumUser();
            }
            ActivityController<MainActivity> main = buildMain(null);
            View banner = main.get().findViewById(R.id.ad_view);
            Button video = main.get().findViewById(R.id.video_button);
            assertEquals(c[3], banner.getVisibility());
            assertEquals(c[4], video.getVisibility());
            // The button's label is checked only in the cases where the button is shown.
            if (video.getVisibility() == View.VISIBLE) {
                assertEquals("Guarda un video: 7 giorni di Premium gratis", video.getText().toString());
            }
            main.pause().stop().destroy();
        }
    }

    @Test
    public void holdingTheShareButtonOverFourSecondsShowsTheStartOfTheAndroidId() throws Exception {
        View fab = startMain().findViewById(R.id.fab_share);
        long down = SystemClock.uptimeMillis();
        fab.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Press and release come straight after each other, so no toast is shown.
        fab.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 10, 10, 0));
        assertNull(ShadowToast.getTextOfLatestToast());

        fab.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Both events carry the same event time, so the hold comes from a real 4.1-second sleep,
        // just over four seconds.
        Thread.sleep(4100);
        fab.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 10, 10, 0));
        // Only the first 6 characters of the Android id set by Host.prepare are shown.
        assertEquals(Host.ANDROID_ID.substring(0, 6), ShadowToast.getTextOfLatestToast());
    }
}
