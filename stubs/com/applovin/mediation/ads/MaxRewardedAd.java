// Stand-in for AppLovin MAX (an ad service): only what the project calls; it logs under "AppLovin".
// A load answers onAdLoaded on the main looper; a shown ad runs through as a viewer sees it.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends MaxInterstitialAd {
    private MaxRewardedAd(String unitId) {
        super(unitId, MaxAdFormat.REWARDED);
    }

    public static MaxRewardedAd getInstance(String unitId, Activity activity) {
        return new MaxRewardedAd(unitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        super.setListener(listener);
    }

    @Override
    void runThrough(MaxAd shown) {
        MaxRewardedAdListener rewarded = (MaxRewardedAdListener) listener;
        Log.i("AppLovin", "displayed, started, completed, rewarded, hidden " + shown);
        rewarded.onAdDisplayed(shown);
        rewarded.onRewardedVideoStarted(shown);
        rewarded.onRewardedVideoCompleted(shown);
        rewarded.onUserRewarded(shown, new MaxReward());
        rewarded.onAdHidden(shown);
    }
}
