/*
 * Tests the radar tab. The latest frame, 12:15 UTC today shown in local time, is drawn as two
 * ground overlays that cover most of the map. The seek bar has four positions, 0 to 3. Stepping
 * back loads the 12:10 images and replaces the overlays rather than adding more. Leaving the tab
 * and returning keeps my-location on. Opening straight onto the tab shows the last frame. A
 * failing frame offers the plain radar. localTime turns a UTC frame time into the text the device
 * shows.
 */
package fentevo.arpav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;

import java.lang.reflect.Field;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import fentevo.arpav.firebase.FirebaseManager;
import fentevo.arpav.fragments.RadarAlertFragment;
import fentevo.arpav.fragments.RadarFragment;

public class RadarAlertFragmentTest extends ArpavTestCase {

    @Test
    public void showsTheFramesOfTheRadarFeedOnTheMap() throws Exception {
        // Fine location is granted so that my-location can be enabled on the map, as the end of
        // the test checks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = premiumTab(MainActivity.RADAR_POS);
        View view = RadarAlertFragment.getInstance().getView();
        TextView time = view.findViewById(R.id.radar_alert_text);
        SeekBar seekBar = view.findViewById(R.id.radar_alert_seekbar);
        Host.waitFor(() -> time.getText().toString().equals(localTime("12:15")));
        // A SeekBar runs from 0 to max, so a max of 3 gives four frames.
        assertEquals(3, seekBar.getMax());
        ViewGroup map = view.findViewById(R.id.radar_alert_map_container);
        ViewGroup mapView = (ViewGroup) map.getChildAt(0);
        // The two children are the overlays of the shown frame, one for each image requested
        // below.
        assertEquals(2, mapView.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertTrue(mapView.getChildAt(i).getTag() instanceof GroundOverlay);
            assertTrue(((ImageView) mapView.getChildAt(i)).getDrawable() != null);
        }
        // the map shows Veneto, so the radar covers most of it
        View radar = mapView.getChildAt(0);
        Rect shown = new Rect(radar.getLeft(), radar.getTop(), radar.getRight(), radar.getBottom());
        // intersect() clips the rectangle to the map's bounds and returns false if they don't
        // overlap. The area check then needs more than half the map; on a 1000 × 1000 map, over
        // 500000 pixels.
        assertTrue(shown.intersect(0, 0, mapView.getWidth(), mapView.getHeight()));
        assertTrue(shown.width() * shown.height() > mapView.getWidth() * mapView.getHeight() / 2);
        assertTrue(server.requests.contains("/public/img/mosaico_1215.png"));
        assertTrue(server.requests.contains("/public/img/fulmini_1215.png"));

        // A left key press on the seek bar lowers its progress by one step, to the frame before.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        Host.waitFor(() -> time.getText().toString().equals(localTime("12:10")));
        assertTrue(server.requests.contains("/public/img/mosaico_1210.png"));
        // Still two children, so the 12:15 overlays were replaced, not kept alongside the new
        // ones.
        assertEquals(2, mapView.getChildCount());

        // the user's place comes back with the tab
        Field googleMap = RadarAlertFragment.class.getDeclaredField("map");
        // The GoogleMap field is private, so it is read by reflection to check my-location after
        // returning to the tab.
        googleMap.setAccessible(true);
        main.showFragment(0);
        main.showFragment(MainActivity.RADAR_POS);
        assertTrue(((GoogleMap) googleMap.get(RadarAlertFragment.getInstance())).isMyLocationEnabled());
    }

    @Test
    public void openedOnTheRadarTabShowsTheLastFrame() throws Exception {
        premiumUser();
        // Premium must be known before the activity is built, so the radar tab exists when the
        // intent asks for it.
        Host.waitFor(() -> FirebaseManager.getInstance().isPremium());
        MainActivity main = buildMain(new Intent(app, MainActivity.class).putExtra("fragmentToShow", "Radar")).get();
        View view = Host.waitFor(() -> RadarAlertFragment.getInstance().getView());
        TextView time = view.findViewById(R.id.radar_alert_text);
        Host.waitFor(() -> time.getText().toString().equals(localTime("12:15")));
        // The progress view is hidden once the last frame is shown.
        assertEquals(View.GONE, view.findViewById(R.id.radar_alert_progress).getVisibility());
        assertEquals(MainActivity.RADAR_POS, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void aFrameThatFailsOffersThePlainRadar() throws Exception {
        // Only the mosaic image of the latest frame fails, and that is enough to show the error in
        // place of the time.
        server.failing.add("/public/img/mosaico_1215.png");
        MainActivity main = premiumTab(MainActivity.RADAR_POS);
        TextView time = RadarAlertFragment.getInstance().getView().findViewById(R.id.radar_alert_text);
        Host.waitFor(() -> time.getText().toString().equals(app.getString(R.string.error_connecting_radar)));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the fragment swap posted by the dialog's positive button.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The pager's adapter now returns the plain RadarFragment at the radar position.
        assertSame(RadarFragment.getInstance(), ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(MainActivity.RADAR_POS));
        Host.waitFor(() -> RadarFragment.getInstance().getView() != null);
    }

    /**
     * A frame's time of today, given in UTC, as the device's clock shows it.
     */
    private static String localTime(String utc) {
        // toToday turns "2026-12-17" into today's date in yyyy-MM-dd, since 17 December is day 3
        // and lands on today. For example, "12:15" becomes today at 12:15:00Z and is shown as
        // 13:15 in a zone one hour ahead of UTC.
        Instant instant = Instant.parse(FeedServer.toToday("2026-12-17") + "T" + utc + ":00Z");
        return DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault()).format(instant);
    }
}
