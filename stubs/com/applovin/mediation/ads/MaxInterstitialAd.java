// Stand-in for AppLovin MAX (an ad service): only what the project calls; it logs under "AppLovin".
// A load answers onAdLoaded on the main looper; a shown ad is displayed and then hidden.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final String unitId;
    private final MaxAdFormat format;
    private final Handler handler = new Handler(Looper.getMainLooper());
    protected MaxAdListener listener;
    private MaxAd ad;

    public MaxInterstitialAd(String unitId, Activity activity) {
        this(unitId, MaxAdFormat.INTERSTITIAL);
    }

    MaxInterstitialAd(String unitId, MaxAdFormat format) {
        this.unitId = unitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /**
     * Each load succeeds here with a fixed ad (network "AppLovin", revenue 0.004) and never calls
     * onAdLoadFailed, unlike AppLovin MAX, which fetches ads over the network and can fail.
     */
    public void loadAd() {
        Log.i("AppLovin", "loadAd " + unitId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ad = new MaxAd(unitId, format, "AppLovin", 0.004);
                Log.i("AppLovin", "onAdLoaded " + ad);
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd() {
        final MaxAd shown = ad;
        ad = null;
        if (shown == null) {
            Log.i("AppLovin", "showAd " + unitId + ": no ad ready, nothing shown");
            return;
        }
        Log.i("AppLovin", "showAd " + shown);
        handler.post(new Runnable() {
            @Override
            public void run() {
                runThrough(shown);
            }
        });
    }

    void runThrough(MaxAd shown) {
        Log.i("AppLovin", "displayed, hidden " + shown);
        listener.onAdDisplayed(shown);
        listener.onAdHidden(shown);
    }
}
