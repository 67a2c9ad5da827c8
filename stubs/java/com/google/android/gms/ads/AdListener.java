// Stand-in for the Google Mobile Ads SDK, which no registry serves here (see AdView).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
