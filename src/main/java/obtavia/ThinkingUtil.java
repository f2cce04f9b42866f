package obtavia;

import android.content.Context;

import java.util.HashMap;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;
import obtavia.utils.CsvCreator;

/**
 * ThinkingData set-up and the name-to-number tables read from assets. init must run before the
 * static fields are used.
 */
public class ThinkingUtil {
    // ThinkingData app id and receiver address
    public static String TA_APP_ID = "thinking_app_id";
    public static String TA_SERVER_URL = "https://receiver.studio.example";

    public static ThinkingAnalyticsSDK thinkingInstance;
    // Read from assets, one "name,number" a line. Guide step name -> novice_step number
    public static HashMap<String, String> guideStep;
    // Ad scene name -> ad_space number
    public static HashMap<String, String> adsMap;

    public static void init(Context context) {
        thinkingInstance = ThinkingAnalyticsSDK.sharedInstance(context, TA_APP_ID, TA_SERVER_URL);
        guideStep = CsvCreator.createMap(context, "guide_step.csv");
        adsMap = CsvCreator.createMap(context, "ads_scene.csv");
    }
}
