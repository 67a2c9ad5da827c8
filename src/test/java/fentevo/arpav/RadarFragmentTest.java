/*
 * Robolectric tests of the radar tab, reached through the shared RadarFragment instance.
 * Thumbnails load from the test feed server, and a tap zooms one into the expanded view. The main
 * button then loads an animated GIF into that view, and share writes the GIF to the cache and
 * sends it through a chooser. Other tests cover the order of back presses, a zoom made while a GIF
 * is still loading, and that the fragment keeps no View after its activity is destroyed. Each test
 * advances time by idling the main looper.
 */
package fentevo.arpav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import fentevo.arpav.fragments.RadarFragment;

public class RadarFragmentTest extends ArpavTestCase {

    @Test
    public void showsTheFourRadarsAndZoomsAnimatesAndSharesOne() throws Exception {
        MainActivity main = radarTab();
        View radar = RadarFragment.getInstance().getView();
        // A thumbnail counts as loaded only once its drawable no longer shares the placeholder's
        // constant state, compared by identity, so a null or placeholder drawable keeps waitFor
        // polling.
        Object placeholder = ContextCompat.getDrawable(app, R.drawable.radar_placeholder).getConstantState();
        for (int id : new int[]{R.id.radar_1, R.id.radar_2, R.id.radar_3, R.id.radar_4}) {
            ImageView thumb = radar.findViewById(id);
            Host.waitFor(() -> thumb.getDrawable() != null && thumb.getDrawable().getConstantState() != placeholder);
        }
        // Four thumbnails, two images from each of the two radar folders, and each path must
        // appear among the requests the server recorded.
        for (String image : new String[]{"radar_teolo/1_BASE.jpg", "radar_teolo/LAST_250.jpg", "radar_concordia/1_BASE.jpg", "radar_concordia/LAST_250.jpg"}) {
            assertTrue(image, server.requests.contains("/previsioni/" + image));
        }
        View expanded = radar.findViewById(R.id.radar_expanded);
        View share = radar.findViewById(R.id.radar_fab_share);
        // Checking not VISIBLE lets either INVISIBLE or GONE pass before any zoom.
        assertNotEquals(View.VISIBLE, expanded.getVisibility());
        assertNotEquals(View.VISIBLE, share.getVisibility());

        radar.findViewById(R.id.radar_1).performClick();
        // One second of looper time lets the zoom animation end before visibility is read.
        animations();
        assertEquals(View.VISIBLE, expanded.getVisibility());
        assertEquals(View.VISIBLE, share.getVisibility());

        radar.findViewById(R.id.radar_fab_main).performClick();
        // The GIF arrives asynchronously through Glide, so the test polls until the expanded view
        // holds a GifDrawable, then checks that the GIF of the zoomed radar_1 was requested.
        Host.waitFor(() -> ((ImageView) expanded).getDrawable() instanceof GifDrawable);
        assertTrue(server.requests.contains("/previsioni/radar_teolo/anim_BASE.gif"));

        share.performClick();
        // The chooser may start after the file is written, so the test polls for it.
        Intent chooser = Host.waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://fentevo.arpav.fileprovider/images/share.gif", String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        // The shared file must match the served GIF byte for byte.
        assertArrayEquals(Files.readAllBytes(FeedServer.ROOT.resolve("previsioni/radar_teolo/anim_BASE.gif")),
                Files.readAllBytes(new File(app.getCacheDir(), "images/share.gif").toPath()));
    }

    @Test
    public void backClosesTheZoomThenReturnsToTheFirstTabThenLeaves() throws Exception {
        MainActivity main = radarTab();
        View radar = RadarFragment.getInstance().getView();
        ViewPager pager = main.findViewById(R.id.view_pager);
        animations();
        // On the radar tab the activity's own share button is hidden and the radar's main button
        // is shown.
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.fab_share).getVisibility());
        assertEquals(View.VISIBLE, radar.findViewById(R.id.radar_fab_main).getVisibility());
        radar.findViewById(R.id.radar_2).performClick();
        animations();

        // The first back only closes the zoom and stays on the radar tab.
        main.onBackPressed();
        animations();
        assertEquals(MainActivity.RADAR_POS, pager.getCurrentItem());
        assertEquals(View.GONE, radar.findViewById(R.id.radar_expanded).getVisibility());
        assertNotEquals(View.VISIBLE, radar.findViewById(R.id.radar_fab_share).getVisibility());

        // The second back switches the pager to tab 0 and brings back the share button, without
        // finishing. Only the third back finishes the activity.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        animations();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab_share).getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aZoomAfterAnAnimationThatIsStillLoadingKeepsItsOwnImage() throws Exception {
        MainActivity main = radarTab();
        View radar = RadarFragment.getInstance().getView();
        ImageView thumb = radar.findViewById(R.id.radar_3);
        ImageView expanded = radar.findViewById(R.id.radar_expanded);
        Object placeholder = ContextCompat.getDrawable(app, R.drawable.radar_placeholder).getConstantState();
        Host.waitFor(() -> thumb.getDrawable() != null && thumb.getDrawable().getConstantState() != placeholder);
        radar.findViewById(R.id.radar_1).performClick();
        animations();

        // The GIF for radar_1 starts loading. Back closes the zoom and radar_3 is tapped before
        // the GIF arrives.
        radar.findViewById(R.id.radar_fab_main).performClick();
        main.onBackPressed();
        thumb.performClick();
        // Polls for up to 60 × 50 ms, about 3 s, idling the looper each time, and stops early if a
        // late GIF lands in the expanded view.
        for (int i = 0; i < 60 && !(expanded.getDrawable() instanceof GifDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The expanded view must still hold radar_3's own thumbnail drawable, not the GIF for
        // radar_1.
        assertSame(thumb.getDrawable(), expanded.getDrawable());
    }

    @Test
    public void theSharedFragmentKeepsNoViewOfADestroyedActivity() throws Exception {
        setting("radarAlertEnabled", false);
        premiumUser();
        // MainActivity is built with a null intent. The test waits until the fragment has a view,
        // then destroys the activity.
        ActivityController<MainActivity> main = buildMain(null);
        Host.waitFor(() -> RadarFragment.getInstance().getView());
        main.pause().stop().destroy();
        // getDeclaredFields includes static fields, and field.get reads those too, so no field of
        // either kind may hold a View.
        for (Field field : RadarFragment.class.getDeclaredFields()) {
            field.setAccessible(true);
            assertFalse(field.getName(), field.get(RadarFragment.getInstance()) instanceof View);
        }
    }

    private MainActivity radarTab() throws Exception {
        // The radar alert setting is turned off before the premium tab at RADAR_POS is opened.
        setting("radarAlertEnabled", false);
        return premiumTab(MainActivity.RADAR_POS);
    }

    /**
     * Lets the zoom and button animations run to their end.
     */
    private static void animations() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
