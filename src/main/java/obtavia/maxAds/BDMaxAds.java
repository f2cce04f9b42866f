/*
 * Shared base for the banner and the interstitial: init stores the unit id and activity, then
 * calls the subclass's createAds. MAX callbacks then record each stage as a t_advert event tagged
 * with the subclass's getAdsType. They reload through loadAds after a display, a hide or a display
 * failure. Load failures retry loadAds with the same doubling delay as the rewarded ad.
 */
package obtavia.maxAds;

import android.os.Handler;
import android.util.Log;

import obtavia.MyApplication;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import demo.MainActivity;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the subclass itself, so init can return the concrete type for chained construction such as
 * new BDMaxBannerAd().init(...).
 */
public abstract class BDMaxAds<T extends BDMaxAds> implements MaxAdListener {

    protected MainActivity activity;
    protected String id;

    /**
     * id and activity must be set before createAds runs, since subclasses build their ad objects
     * from them.
     */
    public T init(String id, MainActivity activity) {
        this.id = id;
        this.activity = activity;
        retryAttempt = 0;
        createAds();
        return (T) this;
    }

    protected abstract void createAds();

    protected abstract void loadAds();

    protected abstract void showAds();

    protected abstract void hideAds();

    public void show() {
        // Step 1 is logged before showAds, so it counts requests even when the subclass declines
        // to show.
        if (maxAd == null) {
            statAds(1);
        } else {
            statAds(1, maxAd.getNetworkName(), maxAd.getRevenue());
        }
        showAds();
    }

    public void hide() {
        hideAds();
    }

    /**
     * Set on each load and never cleared here, so step-1 records after a display still carry the
     * network and revenue of the last loaded ad.
     */
    private MaxAd maxAd;

    @Override
    public void onAdLoaded(MaxAd ad) {
        Log.e("BDMaxAds", "onAdLoaded:" + id);
        maxAd = ad;
        retryAttempt = 0;
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Log.e("BDMaxAds", "onAdDisplayed:" + id);
        statAds(2, ad.getNetworkName(), ad.getRevenue());
        TaichiHelper.onAdRevenuePaid(ad);
        loadAds();
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.e("BDMaxAds", "onAdHidden:" + id);
        statAds(3, ad.getNetworkName(), ad.getRevenue());
        loadAds();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        statAds(4, ad.getNetworkName(), ad.getRevenue());
    }

    private int retryAttempt;

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.e("BDMaxAds", "id:" + adUnitId + " onAdLoadFailed:" + error.toString());
        statAds(7, null, 0, error.getMessage());
        retryAttempt++;
        // Attempt n waits 2^min(6, n) seconds, so 2, 4, 8 and on up to 64; onAdLoaded resets the
        // count, and so does a new init.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        loadAds();
                    }
                },
                delayMillis);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.e("BDMaxAds", "onAdDisplayFailed:" + error.toString());
        statAds(5, ad.getNetworkName(), ad.getRevenue(), error.getMessage());
        loadAds();
    }

    /**
     * Optional placement tag; when null, ad_space is left out of every record.
     */
    public Integer adSceneID;

    protected void statAds(Integer step, String channel, double money, String log) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (adSceneID != null) {
                jsonObject.put("ad_space", adSceneID);
            }
            if (channel != null) {
                jsonObject.put("ad_channel", channel);
            }
            jsonObject.put("advert_step", step);
            if (log != null) {
                jsonObject.put("advert_log", log);
            }
            jsonObject.put("ad_revenue", money);
            jsonObject.put("ad_type", getAdsType());
            MyApplication.thinkingInstance.track("t_advert", jsonObject, new Date(), TimeZone.getDefault());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    protected void statAds(Integer step, String channel, double money) {
        statAds(step, channel, money, null);
    }

    protected void statAds(Integer step) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (adSceneID != null) {
                jsonObject.put("ad_space", adSceneID);
            }
            jsonObject.put("advert_step", step);
            jsonObject.put("ad_type", getAdsType());
            MyApplication.thinkingInstance.track("t_advert", jsonObject, new Date(), TimeZone.getDefault());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    protected abstract int getAdsType();
}
