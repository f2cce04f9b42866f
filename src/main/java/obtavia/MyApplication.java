package obtavia;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.google.firebase.analytics.FirebaseAnalytics;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;
import obtavia.maxAds.TaichiHelper;

/**
 * Sets up analytics and attribution once per process, before any activity starts.
 */
public class MyApplication extends Application {
    public static MyApplication self;
    public static ThinkingAnalyticsSDK thinkingInstance;
    /**
     * When this session started; loginOutUp measures the online duration from it.
     */
    public static long onlineTime;
    public FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        self = this;
        onlineTime = System.currentTimeMillis();

        ThinkingUtil.init(this);
        thinkingInstance = ThinkingUtil.thinkingInstance;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        TaichiHelper.init(this);

        Adjust.onCreate(new AdjustConfig(this, AdsConfig.AdjustToken, AdjustConfig.ENVIRONMENT_PRODUCTION));
    }
}
