package com.braradex.mossi9a_3indama_tofakir.utils;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads the banner into its container and shows interstitials once they have loaded.
 */
public class AdManager {
    private Activity activity;

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * size is "smart" for a banner as wide as the screen; anything else gives the standard banner.
     */
    public void loadBanner(RelativeLayout container, String unitId, String size) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(unitId);
        adView.setAdSize("smart".equals(size) ? AdSize.SMART_BANNER : AdSize.BANNER);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void showInterstitial(String unitId) {
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(unitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
