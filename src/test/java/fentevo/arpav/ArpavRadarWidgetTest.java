package fentevo.arpav;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class ArpavRadarWidgetTest extends ArpavTestCase {

    @Test
    public void showsTheRadarImageAndATapOpensTheApp() throws Exception {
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

        radar.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), opened.getComponent().getClassName());
    }
}
