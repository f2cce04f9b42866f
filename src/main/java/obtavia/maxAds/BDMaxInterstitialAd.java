/*
 * Full-screen MAX interstitial, loaded on creation and reloaded by the base class after each
 * display, with an optional minimum gap between shows.
 */
package obtavia.maxAds;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxInterstitialAd;

public class BDMaxInterstitialAd extends BDMaxAds<BDMaxInterstitialAd> {


    private MaxInterstitialAd interstitialAd;

    public int interval = 0;//0- 没间隔

    @Override
    protected void createAds() {
        interstitialAd = new MaxInterstitialAd(id, activity);
        interstitialAd.setListener(this);
        interstitialAd.loadAd();
    }

    private long intervalTime;

    public void setIntervalNow() {
        intervalTime = System.currentTimeMillis();
    }

    @Override
    protected void loadAds() {
        interstitialAd.loadAd();
    }

    @Override
    protected void showAds() {
        if (interval != 0) {
            // interval is in seconds. With interval 30 and a display at time T, a show at T+20s
            // returns silently, and one at T+31s goes ahead if an ad is ready. intervalTime starts
            // at 0, so the first show is never blocked.
            if (System.currentTimeMillis() - intervalTime < interval * 1000) {
                return;
            }
        }

        if (interstitialAd.isReady())
            interstitialAd.showAd();
    }

    @Override
    protected void hideAds() {

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        intervalTime = System.currentTimeMillis();
        super.onAdDisplayed(ad);
    }

    @Override
    protected int getAdsType() {
        return 2;
    }
}
