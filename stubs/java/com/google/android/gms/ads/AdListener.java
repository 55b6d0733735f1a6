// Stand-in for the Google Mobile Ads listener: callbacks an ad would make; the stand-in ads make none.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
