// Stand-in for AppLovin MAX (an ad service): only what the project calls; it logs under "AppLovin".
// A load answers onAdLoaded on the main looper; a shown ad runs through as a viewer sees it.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    private final String unitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener listener;
    private MaxAd ad;

    private MaxRewardedAd(String unitId) {
        this.unitId = unitId;
    }

    public static MaxRewardedAd getInstance(String unitId, Activity activity) {
        return new MaxRewardedAd(unitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.i("AppLovin", "loadAd " + unitId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ad = new MaxAd(unitId, MaxAdFormat.REWARDED, "AppLovin", 0.004);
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
                Log.i("AppLovin", "displayed, started, completed, rewarded, hidden " + shown);
                listener.onAdDisplayed(shown);
                listener.onRewardedVideoStarted(shown);
                listener.onRewardedVideoCompleted(shown);
                listener.onUserRewarded(shown, new MaxReward());
                listener.onAdHidden(shown);
            }
        });
    }
}
