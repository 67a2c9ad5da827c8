/*
 * Sets up process-wide services when the application starts. It registers a job creator with the
 * job manager, builds the Google Analytics tracker, keeps the application context, and installs a
 * ViewPump interceptor that applies a default font to inflated text. The static fields are filled
 * in onCreate, so callers such as the radar widget's tracker calls depend on onCreate having
 * already run.
 */
package fentevo.arpav;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.evernote.android.job.JobManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import fentevo.arpav.utils.ArpavJobCreator;

public class ArpavApplication extends MultiDexApplication {
    public static Context context;
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();

        JobManager.create(this).addJobCreator(new ArpavJobCreator());

        analytics = GoogleAnalytics.getInstance(this);
        // Analytics hits are stored locally and sent in batches every 1800 seconds rather than one
        // by one.
        analytics.setLocalDispatchPeriod(1800);

        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        // This tracker reports uncaught exceptions, collects the advertising id and records
        // activity screens without explicit calls.
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        ArpavApplication.context = getApplicationContext();

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getString(R.string.font_text))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }
}
