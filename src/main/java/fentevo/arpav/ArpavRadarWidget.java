package fentevo.arpav;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.AppWidgetTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.analytics.HitBuilders;

public class ArpavRadarWidget extends AppWidgetProvider {
    /**
     * Converts density-independent pixels with the system display density, e.g. 100 dip at density
     * 2.0 gives 200 px.
     */
    public static float dipToPx(float dip) {
        return dip * Resources.getSystem().getDisplayMetrics().density;
    }

    public void updateAppWidget(final Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Construct the RemoteViews object
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.arpav_radar_widget);

        Intent showApp = new Intent(context, SplashScreenActivity.class);
        PendingIntent pendingShowApp = PendingIntent.getActivity(context, 0, showApp, 0);
        views.setOnClickPendingIntent(R.id.appwidget_radar, pendingShowApp);

        // Both stay 0 when the options carry no width, and 0 is then passed to override.
        int imageViewWidth = 0;
        int imageViewHeight = 0;

        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        if (options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) > 0) {
            imageViewWidth = (int) dipToPx(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
            imageViewHeight = (int) dipToPx(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT));
        }

        // Glide fills the image into views and updates only this widget id once the bitmap
        // arrives, which can happen after updateAppWidget below has run.
        AppWidgetTarget imageViewTarget = new AppWidgetTarget(context, R.id.appwidget_radar, views, new int[]{appWidgetId}) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                super.onResourceReady(resource, transition);
            }
        };

        // The application context keeps the load from being tied to a component lifecycle. With no
        // memory or disk cache, each update fetches the radar image again.
        GlideApp.with(context.getApplicationContext())
                .asBitmap()
                .load("http://www.arpa.veneto.it/previsioni/radar_teolo/1_BASE.jpg")
                .override(imageViewWidth, imageViewHeight)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageViewTarget);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first instance of this widget is added; onDisabled runs when the last one
        // is removed.
        ArpavApplication.tracker.send(new HitBuilders.EventBuilder().setCategory("Widget").setAction("Create").build());
    }

    @Override
    public void onDisabled(Context context) {
        ArpavApplication.tracker.send(new HitBuilders.EventBuilder().setCategory("Widget").setAction("Destroy").build());
    }
}
