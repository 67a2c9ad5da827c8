// Stand-in for Fabric, which no registry serves here: starts once and logs the kits it got.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
            Log.d("arpav", "Fabric started with " + Arrays.toString(kits));
        }
        return instance;
    }
}
