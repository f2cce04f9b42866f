// Stand-in for AppLovin MAX (an ad service): only what the project calls; it logs under "AppLovin".
// A banner view: once loaded (on the main looper) it displays its ad.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final String unitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String unitId, Activity activity) {
        super(activity);
        this.unitId = unitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.i("AppLovin", "loadAd " + unitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MaxAd ad = new MaxAd(unitId, MaxAdFormat.BANNER, "AppLovin", 0.004);
                Log.i("AppLovin", "onAdLoaded, displayed " + ad);
                listener.onAdLoaded(ad);
                listener.onAdDisplayed(ad);
            }
        });
    }
}
