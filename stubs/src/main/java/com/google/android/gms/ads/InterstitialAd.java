// Stand-in for the Google Mobile Ads SDK, which no registry here serves: it shows and sends nothing.
package com.google.android.gms.ads;

import android.content.Context;

/** Never loads, so its listener is never told and show is never reached. */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
    }
}
