// Stand-in for Crashlytics, which no registry serves here: exceptions go to the log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void logException(Throwable throwable) {
        Log.e("arpav", "Crashlytics.logException", throwable);
    }

    @Override
    public String toString() {
        return "Crashlytics";
    }
}
