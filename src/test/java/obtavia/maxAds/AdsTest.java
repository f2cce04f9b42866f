/*
 * Robolectric tests of rewarded, interstitial and banner ads as JSBridge drives them, plus load
 * retry timing and ad revenue reporting. Results are read from logs: ThinkingData t_advert events,
 * which advert reduces to step:ad_space, along with Firebase events, AppLovin loadAd lines and JS
 * replies. Tests that wait use idleMs to move the main looper clock. The interstitial test instead
 * sets an interval of 1 and sleeps in real time to get past it. inter reads the interstitial
 * object that AdsManager keeps in a private field, so tests can set its interval or feed it load
 * failures.
 */
package obtavia.maxAds;

import static demo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.kgjoys.lddpd.R;

import demo.JSBridge;
import demo.MainActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import obtavia.AdsConfig;
import obtavia.ThinkingUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    static final String OK = "{\"success\":1}", FAIL = "{\"success\":0}";

    // "step:ad_space" of the t_advert events of one ad_type
    static List<String> advert(int type) throws Exception {
        List<String> out = new ArrayList<>();
        for (String m : logs("ThinkingData")) {
            if (!m.startsWith("track t_advert ")) continue;
            // 15 is the length of "track t_advert ". An event without ad_space gives -1, so a
            // banner event reads e.g. "2:-1".
            JSONObject o = new JSONObject(m.substring(15, m.lastIndexOf('}') + 1));
            if (o.getInt("ad_type") == type) out.add(o.getInt("advert_step") + ":" + o.optInt("ad_space", -1));
        }
        return out;
    }

    static long count(String tag, String prefix) {
        return logs(tag).stream().filter(m -> m.startsWith(prefix)).count();
    }

    static void idleMs(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static BDMaxInterstitialAd inter() throws Exception {
        Field f = AdsManager.class.getDeclaredField("bdMaxInterstitialAd");
        f.setAccessible(true);
        // Reflection is needed because the field is private; the cast fails if its type changes.
        return (BDMaxInterstitialAd) f.get(AdsManager.shareManager());
    }

    @Test
    public void rewardedVideoRunsThroughForKnownAndUnknownScene() throws Exception {
        launch();
        // Takes any one entry of ThinkingUtil.adsMap: a scene name and its ad_space as text.
        // "no_such_scene" is expected to report ad_space 0.
        Map.Entry<String, String> scene = ThinkingUtil.adsMap.entrySet().iterator().next();
        JSBridge.videoClick(scene.getKey());
        JSBridge.showAdVideo();
        idle();
        JSBridge.videoClick("no_such_scene");
        JSBridge.showAdVideo();
        idle();
        // Parsing the map value gives the same int text that advert prints from optInt.
        String s = ":" + Integer.valueOf(scene.getValue());
        assertEquals(Arrays.asList(OK, OK), replies("showAdVideo"));
        // Steps 1, 2, 3 are expected for each show: first with the scene's space, then with 0 for
        // the unknown scene.
        assertEquals(Arrays.asList("1" + s, "2" + s, "3" + s, "1:0", "2:0", "3:0"), advert(1));
        // The space and brace after ad_impression keep ad_impression_revenue lines out of this
        // count.
        assertEquals(2, count("Firebase", "ad_impression {ad_format=REWARDED"));
        assertEquals(2, count("Firebase", "ad_impression_revenue {ad_format=REWARDED"));
        assertEquals(2, count("Firebase", "ad_complete"));
    }

    @Test
    public void noAdReadyFailsWithToastAndAdsOffGrantsAtOnce() {
        launch();
        JSBridge.showAdVideo();
        JSBridge.showAdVideo();
        idle();
        // The first call finds no ad ready, gets FAIL and shows the reward_load_fail toast.
        assertEquals(FAIL, replies("showAdVideo").get(0));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reward_load_fail),
                ShadowToast.getTextOfLatestToast());
        JSBridge.isAds = false;
        JSBridge.showAdVideo();
        // Expected replies are FAIL, OK, OK. The third, made with isAds false, is already logged
        // without an idle.
        assertEquals(Arrays.asList(FAIL, OK, OK), replies("showAdVideo"));
    }

    @Test
    public void bannerShowsAndHidesItsContainer() throws Exception {
        MainActivity a = launch();
        ViewGroup root = a.findViewById(android.R.id.content);
        View c = null;
        // The banner container is the content child whose first child is a MaxAdView. If none
        // matches, c stays null and the next assert throws.
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof ViewGroup && ((ViewGroup) v).getChildAt(0) instanceof MaxAdView) c = v;
        }
        // Hidden right after launch. Both the no-argument and the one-argument show and hide calls
        // toggle it.
        assertEquals(View.INVISIBLE, c.getVisibility());
        JSBridge.showBannerSea();
        idle();
        assertEquals(View.VISIBLE, c.getVisibility());
        JSBridge.hideBannerSea();
        idle();
        assertEquals(View.INVISIBLE, c.getVisibility());
        JSBridge.showBannerSea("p");
        idle();
        assertEquals(View.VISIBLE, c.getVisibility());
        JSBridge.hideBannerSea("p");
        idle();
        assertEquals(View.INVISIBLE, c.getVisibility());
        // Banner t_advert steps are expected as one 2 then two 1s, none with ad_space. Only one
        // BANNER impression is expected although the banner was shown twice.
        assertEquals(Arrays.asList("2:-1", "1:-1", "1:-1"), advert(3));
        assertEquals(1, count("Firebase", "ad_impression {ad_format=BANNER"));
    }

    @Test
    public void insertVideoShowsAndHoldsBackWithinInterval() throws Exception {
        launch();
        inter().interval = 1;
        JSBridge.showInsertVideo();
        idle();
        JSBridge.showInsertVideo();
        idle();
        // The second call within the interval is expected to log only step 1 and show nothing.
        assertEquals(Arrays.asList("1:-1", "2:-1", "3:-1", "1:-1"), advert(2));
        Thread.sleep(1100);
        JSBridge.showInsertVideo();
        idle();
        JSBridge.isAds = false;
        JSBridge.showInsertVideo();
        idle();
        // After the sleep a full 1, 2, 3 show follows. With isAds false nothing more is logged, so
        // impressions total 2.
        assertEquals(Arrays.asList("1:-1", "2:-1", "3:-1", "1:-1", "1:-1", "2:-1", "3:-1"), advert(2));
        assertEquals(2, count("Firebase", "ad_impression {ad_format=INTERSTITIAL"));
    }

    @Test
    public void failedLoadsRetryAfterDoublingDelayCappedAt64s() throws Exception {
        launch();
        BDMaxInterstitialAd in = inter();
        // Seven failures in a row for each unit. The expected retry delays from time 0 are 2, 4,
        // 8, 16 and 32 s, then 64 s for both the sixth and the seventh, so two loads are due at
        // 64000.
        for (int i = 0; i < 7; i++) {
            AdsManager.shareManager().onAdLoadFailed(AdsConfig.rewardId, new MaxError(-1, "no fill"));
            in.onAdLoadFailed(AdsConfig.interId, new MaxError(-1, "no fill"));
        }
        // Baselines, so loads logged during launch are not counted.
        long r = count("AppLovin", "loadAd " + AdsConfig.rewardId), n = count("AppLovin", "loadAd " + AdsConfig.interId);
        long t = 0, done = 0;
        for (long at : new long[]{2000, 4000, 8000, 16000, 32000, 64000}) {
            // Moves to 1 ms before the next due time and expects no new load, then 1 ms more and
            // expects it. t keeps the time already idled; the first pass idles 1999 ms, then 1.
            idleMs(at - 1 - t);
            assertEquals(done, count("AppLovin", "loadAd " + AdsConfig.rewardId) - r);
            assertEquals(done, count("AppLovin", "loadAd " + AdsConfig.interId) - n);
            idleMs(1);
            t = at;
            done += at == 64000 ? 2 : 1;
            assertEquals(done, count("AppLovin", "loadAd " + AdsConfig.rewardId) - r);
            assertEquals(done, count("AppLovin", "loadAd " + AdsConfig.interId) - n);
        }
        // Each failure is expected to log t_advert step 7, with ad_space 0 for rewarded ads and
        // none for interstitials.
        assertEquals(7, advert(1).stream().filter("7:0"::equals).count());
        assertEquals(7, advert(2).stream().filter("7:-1"::equals).count());
    }

    @Test
    public void revenueAddsUpUntilOneCentThenSendsTotal() {
        launch();
        // Clears the stored running total, so revenue from earlier tests is not carried in.
        RuntimeEnvironment.getApplication().getSharedPreferences("TaichiTroasCache", 0).edit().clear().commit();
        // Three revenues of 0.006 USD. After two, the sum 0.012 reaches one cent and total_ads_001
        // reports it; the third starts a new total of 0.006, which stays stored.
        for (int i = 0; i < 3; i++) {
            TaichiHelper.onAdRevenuePaid(new MaxAd("u", MaxAdFormat.BANNER, "n", 0.006));
        }
        assertEquals(1, count("Firebase", "total_ads_001 {currency=USD, value=0.012"));
        // A delta of 0 requires the stored float to equal 0.006f exactly.
        assertEquals(0.006f, RuntimeEnvironment.getApplication()
                .getSharedPreferences("TaichiTroasCache", 0).getFloat("TaichiTroasCache", 0), 0);
    }
}
