package fentevo.arpav;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class ArpavRadarWidgetTest extends ArpavTestCase {

    @Test
    public void showsTheRadarImageOfEachUpdateAndATapOpensTheApp() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(ArpavRadarWidget.class, R.layout.arpav_radar_widget);
        ImageView radar = widgets.getViewFor(id).findViewById(R.id.appwidget_radar);
        // the radar image is 80 x 80 pixels, the placeholder 96 x 96
        Bitmap image = Host.waitFor(() -> {
            Bitmap shown = ((BitmapDrawable) radar.getDrawable()).getBitmap();
            return shown.getWidth() == 80 ? shown : null;
        });
        assertEquals(80, image.getHeight());
        assertEquals(1, server.requests.stream().filter("/previsioni/radar_teolo/1_BASE.jpg"::equals).count());

        // a newer radar image, 120 x 100 pixels, and the launcher's next update
        server.replaced.put("/previsioni/radar_teolo/1_BASE.jpg", Files.readAllBytes(FeedServer.ROOT.resolve("public/img/mosaico_1200.png")));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, ArpavRadarWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        Bitmap newer = Host.waitFor(() -> {
            Bitmap shown = ((BitmapDrawable) radar.getDrawable()).getBitmap();
            return shown.getWidth() == 120 ? shown : null;
        });
        assertEquals(100, newer.getHeight());
        assertEquals(2, server.requests.stream().filter("/previsioni/radar_teolo/1_BASE.jpg"::equals).count());

        radar.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), opened.getComponent().getClassName());
    }
}
