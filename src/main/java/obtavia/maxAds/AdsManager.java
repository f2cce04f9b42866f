/*
 * Drives the rewarded video through AppLovin MAX, with this object as the single listener, and
 * forwards banner and interstitial calls to helper objects built in init. showRewardVideo records
 * analytics, then either shows a ready ad or reports failure to the caller's AdResultListener. MAX
 * then calls back into this object, which records each stage to the tracking instance, pays out
 * the reward through the stored listener and reloads after a hide or a display failure. Load
 * failures retry with a doubling delay. maxAd_reward and retryAttempt are the state these
 * callbacks share.
 */
package obtavia.maxAds;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import obtavia.AdsConfig;
import obtavia.MyApplication;
import obtavia.ThinkingUtil;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.kgjoys.lddpd.R;

import demo.MainActivity;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsManager implements MaxRewardedAdListener {


    private static final String TAG = "max";
    private static volatile AdsManager singleton = null;

    public AdsManager() {
    }

    /**
     * Double-checked locking: the volatile field makes the second null check inside the lock see a
     * fully built instance, so concurrent first calls create only one AdsManager.
     */
    public static AdsManager shareManager() {
        if (singleton == null) {
            synchronized (AdsManager.class) {
                if (singleton == null) {
                    singleton = new AdsManager();
                }
            }
        }
        return singleton;
    }

    /**
     * adSceneID is written into every t_advert record below as ad_space, so callers set it before
     * showing to tag the placement.
     */
    public String adScene = "";
    public Integer adSceneID = 0;

    /**
     * Must run before showRewardVideo or the banner calls. The rewarded ad is created and first
     * loaded only once, while the banner and the interstitial are built on every call.
     */
    public void init(MainActivity activity) {
        this.activity = activity;

        //激励
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(AdsConfig.rewardId, this.activity);
            rewardedAd.setListener(this);
            rewardedAd.loadAd();
        }
        bdMaxBannerAd = new BDMaxBannerAd().init(AdsConfig.bannerId, this.activity);
        bdMaxInterstitialAd = new BDMaxInterstitialAd().init(AdsConfig.interId, this.activity);
    }

    private MainActivity activity;

    public AdResultListener rewardListener;
    private MaxRewardedAd rewardedAd;
    private BDMaxBannerAd bdMaxBannerAd;
    private BDMaxInterstitialAd bdMaxInterstitialAd;

    public void hideBanner() {
        bdMaxBannerAd.hide();
    }

    public void showBanner() {
        bdMaxBannerAd.show();
    }

    public void showInter() {
        bdMaxInterstitialAd.show();
    }

    /**
     * Holds the last loaded rewarded ad until it is displayed, so the show-request record can
     * carry its network and revenue; null means nothing has loaded since the last display.
     */
    private MaxAd maxAd_reward;

    public void showRewardVideo(AdResultListener listener) {
        Adjust.trackEvent(new AdjustEvent(AdsConfig.Adjust3));
        MyApplication.self.mFirebaseAnalytics.logEvent("ad_tap", null);
        // Step 1 is the show request; it is recorded before readiness is checked, so it is logged
        // even when nothing is shown.
        if (maxAd_reward == null) {
            statAds(1, 1);
        } else {
            statAds(1, 1, maxAd_reward.getNetworkName(), maxAd_reward.getRevenue());
        }
        // The listener is kept after this call so onUserRewarded and onAdDisplayFailed can report
        // back to it; a later call replaces it.
        rewardListener = listener;
        if (rewardedAd.isReady()) {
            rewardedAd.showAd();
        } else {
            if (rewardListener != null) {
                rewardListener.OnFail("视频加载中，请稍侯再试");
            }
            Toast.makeText(activity, R.string.reward_load_fail, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        statAds(2, 1, ad.getNetworkName(), ad.getRevenue());
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        Adjust.trackEvent(new AdjustEvent(AdsConfig.Adjust4));
        MyApplication.self.mFirebaseAnalytics.logEvent("ad_complete", null);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ads_cnt", 1);
            ThinkingUtil.thinkingInstance.user_add(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        statAds(3, 1, ad.getNetworkName(), ad.getRevenue());
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        //激励到达
        if (rewardListener != null) {
            rewardListener.OnSuccess();
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        maxAd_reward = ad;
        retryAttempt = 0;
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        TaichiHelper.onAdRevenuePaid(ad);
        maxAd_reward = null;
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // Each shown ad is used up, so a new one is requested as soon as the previous one closes.
        rewardedAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        statAds(4, 1, ad.getNetworkName(), ad.getRevenue());
    }

    private int retryAttempt;

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // Only failures of the rewarded unit are recorded, as step 7 with the error message, but
        // the retry below runs for any unit id.
        if (adUnitId.equals(AdsConfig.rewardId)) {
            statAds(7, 1, null, 0, error.getMessage());
        }
        retryAttempt++;
        // Backoff doubles with each consecutive failure and caps at 2^6: attempts 1, 2 and 3 wait
        // 2, 4 and 8 seconds, and attempt 6 or later waits 64 seconds; onAdLoaded resets the
        // count.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

        Log.e(TAG, "onAdLoadFailed:" + error.toString());
        // Handler() binds to the calling thread's Looper, so the reload is posted back to the
        // thread that delivered the failure.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        rewardedAd.loadAd();
                    }
                },
                delayMillis);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        statAds(5, 1, ad.getNetworkName(), ad.getRevenue(), error.getMessage());
        // Reloads at once, since a failed display leaves no ad ready, then tells the waiting
        // caller that the show failed.
        rewardedAd.loadAd();
        Log.e(TAG, "onAdDisplayFailed:" + error.toString());
        if (rewardListener != null) {
            rewardListener.OnFail(error.toString());
        }
    }

    /**
     * Builds one t_advert event: ad_space, step, revenue and type always, channel and log only
     * when non-null. On a JSON error the trace is printed and the event is dropped.
     */
    private void statAds(Integer step, Integer type, String channel, double money, String log) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ad_space", adSceneID);
            if (channel != null) {
                jsonObject.put("ad_channel", channel);
            }
            jsonObject.put("advert_step", step);
            if (log != null) {
                jsonObject.put("advert_log", log);
            }
            jsonObject.put("ad_revenue", money);
            jsonObject.put("ad_type", type);
            MyApplication.thinkingInstance.track("t_advert", jsonObject, new Date(), TimeZone.getDefault());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void statAds(Integer step, Integer type, String channel, double money) {
        statAds(step, type, channel, money, null);
    }

    /**
     * Used when no ad is loaded, so no channel, log or revenue fields are sent.
     */
    private void statAds(Integer step, Integer type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ad_space", adSceneID);
            jsonObject.put("advert_step", step);
            jsonObject.put("ad_type", type);
            MyApplication.thinkingInstance.track("t_advert", jsonObject, new Date(), TimeZone.getDefault());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface AdResultListener {
        void OnSuccess();

        void OnFail(String errorString);
    }

}
