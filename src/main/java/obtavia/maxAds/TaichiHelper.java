/*
 * Reports each ad's revenue to Firebase Analytics as impression events and keeps a running revenue
 * total in private preferences. Once the total reaches 0.01 it emits total_ads_001 and resets the
 * total. init must run first, since onAdRevenuePaid uses the statics it sets.
 */
package obtavia.maxAds;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.google.firebase.analytics.FirebaseAnalytics;

public class TaichiHelper {
    private static Application application;
    private static SharedPreferences taichiPref;
    private static SharedPreferences.Editor taichiSharedPreferencesEditor;
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void init(Application application) {
        taichiPref = application.getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE);
        taichiSharedPreferencesEditor = taichiPref.edit();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
    }

    public static void onAdRevenuePaid(MaxAd maxAd) {

        Bundle params = new Bundle();
        double troas = maxAd.getRevenue();
        params.putString("ad_platform", "appLovin");
        params.putString("ad_source", maxAd.getNetworkName());
        params.putString("ad_format", maxAd.getFormat().getLabel());
        params.putString("ad_unit_name", maxAd.getAdUnitId());
        params.putDouble(FirebaseAnalytics.Param.VALUE, troas);
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        mFirebaseAnalytics.logEvent("ad_impression", params);
        mFirebaseAnalytics.logEvent("ad_impression_revenue", params);
        // Accumulated revenue is kept with float precision, as stored in the preferences
        troas = (float) (taichiPref.getFloat("TaichiTroasCache", 0) + troas);
        // Example: a cached 0.004 plus revenue 0.007 gives 0.011, which is logged and resets the
        // cache to 0; revenue 0.003 instead leaves 0.007 stored for the next call.
        if (troas >= 0.01) {
            Bundle bundle = new Bundle();
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, troas);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
            mFirebaseAnalytics.logEvent("total_ads_001", bundle);
            taichiSharedPreferencesEditor.putFloat("TaichiTroasCache", 0);
        } else {
            taichiSharedPreferencesEditor.putFloat("TaichiTroasCache", (float) troas);
        }
        // commit writes synchronously, so the updated total is on disk before the method returns.
        taichiSharedPreferencesEditor.commit();
    }
}
