/*
 * Static entry points that the game's JavaScript layer calls by name. Each call becomes Android
 * work, and where a reply is expected it answers through ExportJavaFunction.CallBackToJS, using
 * this class and the same method name as the key. Splash, storage, ad and billing work is posted
 * to m_Handler, which runs on the main looper, so those calls return at once and the work runs
 * later on the UI thread. Region, language, logout, report, intent and clipboard calls run on the
 * caller's thread. mMainActivity and MainActivity.mSplashDialog are shared statics that must be
 * set before any method that touches them runs. isAds gates the ad calls, userInfo carries the
 * last loginOut payload into loginOutUp, and the billing calls depend on the billing data source's
 * query-ready state.
 */
package demo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import obtavia.AdsConfig;
import obtavia.MyApplication;
import obtavia.TapReviewUtil;
import obtavia.ThinkingUtil;
import obtavia.billing.BillingConstant;
import obtavia.billing.BillingIDConfig;
import obtavia.billing.GPPayManager;
import obtavia.maxAds.AdsManager;
import obtavia.utils.JsonLoader;
import obtavia.utils.StringUtil;

import com.android.billingclient.api.SkuDetails;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSBridge {
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread in posting
     * order; regetDataAfterWait also reuses it for its one-second retry.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());
    /**
     * Must be assigned before any method that uses it for preferences, intents, vibration, review,
     * sharing or the clipboard runs.
     */
    public static MainActivity mMainActivity = null;

    /**
     * The splash setters below all read MainActivity.mSplashDialog when the posted task runs, not
     * when it is posted, so the dialog must exist by then.
     */
    public static void hideSplash(){
        m_Handler.post(new Runnable() {
            public void run() {
                MainActivity.mSplashDialog.dismissSplash();
            }
        });
    }

    /**
     * Color.parseColor runs inside the task, so a malformed value such as "red1" throws on the UI
     * thread rather than in the caller.
     */
    public static void setFontColor(String font) {
        m_Handler.post(new Runnable() {
            public void run() {
                MainActivity.mSplashDialog.setFontColor(Color.parseColor(font));
            }
        });
    }

    /**
     * Copies the JSON array into a String[] of the same length, in order; a JSONException on any
     * entry drops the whole update, so the dialog keeps its previous tips.
     */
    public static void setTips(JSONArray tips) {
        m_Handler.post(new Runnable() {
            public void run() {
                try {
                    String[] texts = new String[tips.length()];
                    for (int i = 0; i < tips.length(); ++i) {
                        texts[i] = tips.getString(i);
                    }
                    MainActivity.mSplashDialog.setTips(texts);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same parsing rule as setFontColor, applied to the splash background.
     */
    public static void bgColor(String src) {
        m_Handler.post(new Runnable() {
            public void run() {
                MainActivity.mSplashDialog.setBackgroundColor(Color.parseColor(src));
            }
        });
    }

    /**
     * The int cast truncates toward zero, so 99.9 becomes 99 and -0.5 becomes 0; no clamping
     * happens here.
     */
    public static void loading(double progress) {
        m_Handler.post(new Runnable() {
            public void run() {
                MainActivity.mSplashDialog.setPercent((int) progress);
            }
        });
    }

    public static void showTextInfo(boolean isShow) {
        m_Handler.post(new Runnable() {
            public void run() {
                MainActivity.mSplashDialog.showTextInfo(isShow);
            }
        });
    }


    /**
     * Overwrites the single "data" key in the private "game_data" preferences, and commit writes
     * synchronously on the UI thread. getSaveData reads the same key, and because both go through
     * m_Handler, a save posted before a read is seen by that read.
     */
    public static void saveData(String str) {
        m_Handler.post(new Runnable() {
            public void run() {
                SharedPreferences gameData = mMainActivity.getSharedPreferences("game_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = gameData.edit();
                edit.putString("data", str);
                edit.commit();
            }
        });
    }

    /**
     * Replies only when AdsConfig.isRealName is false; otherwise the JS side gets no callback at
     * all. The reply is sent before the analytics work, so a parse failure below still leaves JS
     * with the raw saved string.
     */
    public static void getSaveData() {
        m_Handler.post(new Runnable() {
            public void run() {
                SharedPreferences gameData = mMainActivity.getSharedPreferences("game_data", Context.MODE_PRIVATE);

                if(!AdsConfig.isRealName) {
                    String data = gameData.getString("data", "");
                    ExportJavaFunction.CallBackToJS(JSBridge.class, "getSaveData", data);

                    // An empty string means nothing has been saved yet, so the login event reports
                    // level 1.
                    if(data.isEmpty()){
                        try {
                            JSONObject eventData = new JSONObject();
                            eventData.put("user_level", 1);
                            MyApplication.thinkingInstance.track("t_login", eventData, new Date(),
                                    TimeZone.getDefault());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        try {
                            // Expects {"gameDate":{"_day":n,...}}. For {"gameDate":{"_day":7}},
                            // both the login event and the user property get user_level 7. A
                            // missing key throws and skips both, after the reply was already sent.
                            JSONObject jsonObject = new JSONObject(data);
                            JSONObject gameDate = jsonObject.getJSONObject("gameDate");
                            JSONObject eventData = new JSONObject();
                            eventData.put("user_level", gameDate.getInt("_day"));
                            MyApplication.thinkingInstance.track("t_login", eventData, new Date(),
                                    TimeZone.getDefault());

                            JSONObject tdProperties2 = new JSONObject();
                            tdProperties2.put("user_level", gameDate.getInt("_day"));
                            ThinkingUtil.thinkingInstance.user_set(tdProperties2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * When false, rewarded videos count as watched immediately, and interstitial and banner show
     * requests are dropped.
     */
    public static boolean isAds = true;
    /**
     * Replies under "showAdVideo" with {"success":1} or {"success":0}. The isAds shortcut replies
     * synchronously on the caller's thread, while the real path replies later from the ad
     * listener.
     */
    public static void showAdVideo(){
        if(!isAds){
            JSONObject JO = new JSONObject();
            try {
                JO.put("success", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ExportJavaFunction.CallBackToJS(JSBridge.class, "showAdVideo", JO.toString());
            return;
        }

        Log.d("视频广告", "showAdVideo");
        m_Handler.post(new Runnable() {
            public void run() {
                // OnFail and OnSuccess build the same reply shape and differ only in the success
                // flag.
                AdsManager.shareManager().showRewardVideo(new AdsManager.AdResultListener() {
                    @Override
                    public void OnFail(String msg) {
                        JSONObject JO = new JSONObject();
                        try {
                            JO.put("success", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ExportJavaFunction.CallBackToJS(JSBridge.class, "showAdVideo", JO.toString());
                    }

                    @Override
                    public void OnSuccess() {
                        JSONObject JO = new JSONObject();
                        try {
                            JO.put("success", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ExportJavaFunction.CallBackToJS(JSBridge.class, "showAdVideo", JO.toString());
                    }
                });
            }
        });
    }

    /**
     * No reply is sent either way, so the caller cannot tell a skipped interstitial from a shown
     * one.
     */
    public static void showInsertVideo(){
        if(!isAds){
            return;
        }
        m_Handler.post(new Runnable() {
            public void run() {
                AdsManager.shareManager().showInter();
            }
        });
    }

    /**
     * Parses an event such as {"id":"minigame","query":{"level":5}}, which tracks t_activity with
     * activity_name 2 and activity_step 5. Events without a query object are only logged, as are
     * unknown ids.
     */
    public static void stat(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            if(jsonObject.has("query")) {
                JSONObject query = jsonObject.getJSONObject("query");
                // The step string is looked up in ThinkingUtil.guideStep. Steps missing from that
                // map send nothing, and Integer.valueOf needs the mapped value to be a decimal
                // integer string.
                if(jsonObject.getString("id").equals("guide")){

                    String step = query.getString("step");
                    if(ThinkingUtil.guideStep.containsKey(step)){
                        try {
                            JSONObject eventData = new JSONObject();
                            eventData.put("novice_step", Integer.valueOf(ThinkingUtil.guideStep.get(step)));
                            MyApplication.thinkingInstance.track("t_novice_step", eventData, new Date(),
                                    TimeZone.getDefault());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else if(jsonObject.getString("id").equals("match_rank_star")){
                    try {
                        JSONObject eventData = new JSONObject();
                        eventData.put("activity_name", 1);
                        eventData.put("activity_step", query.getInt("star"));
                        MyApplication.thinkingInstance.track("t_activity", eventData, new Date(),
                                TimeZone.getDefault());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(jsonObject.getString("id").equals("minigame")){
                    try {
                        JSONObject eventData = new JSONObject();
                        eventData.put("activity_name", 2);
                        eventData.put("activity_step", query.getInt("level"));
                        MyApplication.thinkingInstance.track("t_activity", eventData, new Date(),
                                TimeZone.getDefault());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached only if reading the id succeeds; a payload without one goes to the catch and
            // logs nothing.
            Log.d("Stat", jsonObject.getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Last payload handed to loginOut. It stays null until one parses, and a later unparsable
     * payload leaves the previous value in place.
     */
    public static JSONObject userInfo;

    /**
     * Only stores the payload; the logout event itself is sent by loginOutUp.
     */
    public static void loginOut(String str) {
        Log.d("MyApp", "bdApp_loginOut: ");

        try {
            userInfo = new JSONObject(str);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until loginOut has stored a userInfo.
     */
    public static void loginOutUp(){
        try {
            if(userInfo != null){
                JSONObject eventData = new JSONObject();
                // The millisecond difference is divided as a long, which already drops the
                // fraction, so Math.floor only converts it to double: 65,999 ms elapsed gives 65,
                // then 65.0.
                eventData.put("duration", Math.floor((System.currentTimeMillis() - MyApplication.onlineTime) / 1000));
                // userInfo needs a "coin" field. Without it the JSONException skips the event and
                // the onlineTime reset below.
                eventData.put("parts_total", userInfo.getLong("coin"));
                MyApplication.thinkingInstance.track("t_logout", eventData, new Date(),
                        TimeZone.getDefault());
                // Resetting the start time makes the next duration count from this logout, so
                // repeated calls do not report the same time twice.
                MyApplication.onlineTime = System.currentTimeMillis();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the ad scene on AdsManager; scenes missing from ThinkingUtil.adsMap get id 0. A
     * non-numeric mapped value is swallowed by the catch, leaving adSceneID at its previous value
     * while adScene is already updated.
     */
    public static void videoClick(String scene) {
        AdsManager.shareManager().adScene = scene;
        try {
            if(ThinkingUtil.adsMap.containsKey(scene)){
                AdsManager.shareManager().adSceneID = Integer.valueOf(ThinkingUtil.adsMap.get(scene));
            }else{
                AdsManager.shareManager().adSceneID = 0;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Flattens one level of a JSONObject into strings. getString coerces other types, so
     * {"a":1,"b":true} becomes a→"1" and b→"true", and a nested object comes back as its JSON
     * text.
     */
    private static Map<String,String> parseJsonMap(JSONObject jsonObject) throws JSONException {
        Map<String,String> map = new HashMap<String,String>();
        Iterator<String> keys = jsonObject.keys();
        while(keys.hasNext()){
            String key = keys.next();
            map.put(key, jsonObject.getString(key));
        }
        return map;
    }

    public static void jsError(String param1) {
        m_Handler.post(new Runnable() {
            public void run() {

            }
        });
    }


    /**
     * captureScreen runs before the isAds check, so the capture happens even when banners are
     * disabled; the overload that takes a placement does no capture.
     */
    public static void showBannerSea() {
        ExportJavaFunction.captureScreen();
        if(!isAds){
            return;
        }
        m_Handler.post(new Runnable() {
            public void run() {
                AdsManager.shareManager().showBanner();
            }
        });
    }

    /**
     * Not gated by isAds, so a banner can still be hidden after ads are turned off.
     */
    public static void hideBannerSea() {
        m_Handler.post(new Runnable() {
            public void run() {
                AdsManager.shareManager().hideBanner();
            }
        });
    }

    /**
     * Requests the same banner as the no-argument form, but without the screen capture.
     */
    public static void showBannerSea(String placement) {
        if(!isAds){
            return;
        }
        m_Handler.post(new Runnable() {
            public void run() {
                AdsManager.shareManager().showBanner();
            }
        });
    }



    public static void hideBannerSea(String placement) {
        m_Handler.post(new Runnable() {
            public void run() {
                AdsManager.shareManager().hideBanner();
            }
        });
    }

    public static void showNative233() {
        m_Handler.post(new Runnable() {
            public void run() {

            }
        });
    }

    /**
     * Delegates to the activity on the UI thread.
     */
    public static void vibrateShort() {
        m_Handler.post(new Runnable() {
            public void run() {
                mMainActivity.vibrateShort();

            }
        });
    }

    /**
     * Opens the in-app review only when AdsConfig.PLAT equals the one platform string checked
     * here; for any other value the call does nothing.
     */
    public static void storeReview() {
        m_Handler.post(new Runnable() {
            public void run() {
               if("taptap".equals(AdsConfig.PLAT)){
                   TapReviewUtil.show(mMainActivity);
               }
            }
        });
    }

    /**
     * Runs on the caller's thread rather than through m_Handler and opens the fixed policy page
     * with whatever app handles ACTION_VIEW for that link.
     */
    public static void showPrivacy() {
        Uri uri = Uri.parse("https://www.studio.example/privacy-policy.html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mMainActivity.startActivity(intent);
    }

    /**
     * Same flow as showPrivacy, for the terms page.
     */
    public static void showTOS() {
        Uri uri = Uri.parse("https://www.studio.example/terms.html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mMainActivity.startActivity(intent);
    }

    /**
     * Forwards the caller's JSON object unchanged as the properties of a t_goods_flow event;
     * invalid JSON sends nothing.
     */
    public static void propReport(String str) {
        try {
            JSONObject eventData = new JSONObject(str);
            MyApplication.thinkingInstance.track("t_goods_flow", eventData, new Date(),
                    TimeZone.getDefault());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the image at filePath into the MediaStore and shares the returned content URI through
     * a chooser. The image name joins the current time's text form with a random 0–999 suffix so
     * repeated shares get distinct names. Every exception, including a missing file or a null
     * result from insertImage, is caught here, so nothing is shown and nothing is thrown to the
     * caller.
     */
    public static void share(String filePath) throws FileNotFoundException {
        try {
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
            share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Random random = new Random();
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(mMainActivity.getContentResolver(),filePath, "IMG"+ Calendar.getInstance().getTime()+random.nextInt(1000),null));
            share_intent.setType("image/*");  //设置分享内容的类型
            share_intent.putExtra(Intent.EXTRA_STREAM, uri);//添加分享内容
            share_intent.putExtra(Intent.EXTRA_TEXT, "说明");
            share_intent.putExtra(Intent.EXTRA_SUBJECT, "老爹大排档");
            share_intent = Intent.createChooser(share_intent, "Share");
            mMainActivity.startActivity(share_intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers "true" for the four country codes tested below, th among them, and "false"
     * otherwise. The code comes from the default locale, so a locale with no country gives "" and
     * "false".
     */
    public static void isTwHkMo() {
        String country = Locale.getDefault().getCountry().toLowerCase();
        if(country.equals("hk") || country.equals("mo") || country.equals("tw") || country.equals("th") )
        {
            ExportJavaFunction.CallBackToJS(JSBridge.class, "isTwHkMo", "true");
        }else{
            ExportJavaFunction.CallBackToJS(JSBridge.class, "isTwHkMo", "false");
        }
    }

    /**
     * Same reply shape, using the ten codes in spe_list; th is in this list too, so a th locale
     * answers "true" here and in isTwHkMo.
     */
    public static void brokeGiftJudge() {
        String country = Locale.getDefault().getCountry().toLowerCase();
        List<String> spe_list =  new ArrayList<String>(Arrays.asList("bn", "kh", "id", "la", "my", "mm", "ph", "sg", "th", "vn"));

        if(spe_list.contains(country))
        {
            ExportJavaFunction.CallBackToJS(JSBridge.class, "brokeGiftJudge", "true");
        }else{
            ExportJavaFunction.CallBackToJS(JSBridge.class, "brokeGiftJudge", "false");
        }
    }

    /**
     * Order matters: th is also in spe_list, so it must be tested first to get "3" instead of "2".
     * hk, mo and tw give "1", the rest of spe_list gives "2", and any other or empty country gives
     * "4"; for example vn → "2".
     */
    public static void speArea() {
        List<String> spe_list =  new ArrayList<String>(Arrays.asList("bn", "kh", "id", "la", "my", "mm", "ph", "sg", "th", "vn"));

        String country = Locale.getDefault().getCountry().toLowerCase();
        if(country.equals("th")) {
            ExportJavaFunction.CallBackToJS(JSBridge.class, "speArea", "3");
        }else if(country.equals("hk") || country.equals("mo") || country.equals("tw") )
        {
            ExportJavaFunction.CallBackToJS(JSBridge.class, "speArea", "1");
        }else if(spe_list.contains(country)){
            ExportJavaFunction.CallBackToJS(JSBridge.class, "speArea", "2");
        }else{
            ExportJavaFunction.CallBackToJS(JSBridge.class, "speArea", "4");
        }
    }

    /**
     * Decides by language first: th→"3", en→"2", zh with one of the listed countries→"1", zh
     * anywhere else (for example zh with sg)→"0", and every other language→"1".
     */
    public static void getAppLang() {
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        String country = Locale.getDefault().getCountry().toLowerCase();
        Log.d("Lang", lang + "-" + country);
        if(lang.equals("th")){
            ExportJavaFunction.CallBackToJS(JSBridge.class, "getAppLang", "3");
        }
        else if(lang.equals("en")){
            ExportJavaFunction.CallBackToJS(JSBridge.class, "getAppLang", "2");
        }else if(lang.equals("zh")){
            if(country.equals("hk") || country.equals("mo") || country.equals("tw") || country.equals("cht") || country.equals("cn")){
                ExportJavaFunction.CallBackToJS(JSBridge.class, "getAppLang", "1");
            }else{
                ExportJavaFunction.CallBackToJS(JSBridge.class, "getAppLang", "0");
            }
        }else{
            ExportJavaFunction.CallBackToJS(JSBridge.class, "getAppLang", "1");
        }
    }

    /**
     * Joins language and country with an underscore, for example "en_us"; with no country the
     * result ends in "_".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage().toLowerCase() + "_" +Locale.getDefault().getCountry().toLowerCase();
    }

    /**
     * Only th and tw have link maps. str selects a link kind ("fb", "fbGroup" or "line") within
     * the region, and a kind not in the map opens nothing.
     */
    public static void joinSocial(String str) {
        String country = Locale.getDefault().getCountry().toLowerCase();
        Map<String, Map<String, String>> socials = new HashMap<String, Map<String, String>>();
        socials.put("th", new HashMap<String, String>());
        socials.put("tw", new HashMap<String, String>());
        socials.get("th").put("fb", "https://www.facebook.com/example-game-page");
        socials.get("th").put("fbGroup", "https://www.facebook.com/groups/example-group-th");
        socials.get("th").put("line", "https://line.me/ti/g/example-th");
        socials.get("tw").put("fb", "https://www.facebook.com/example-game-page");
        socials.get("tw").put("fbGroup", "https://www.facebook.com/groups/example-group-tw");
        socials.get("tw").put("line", "https://line.me/ti/g/example-tw");

        // Unknown countries fall back to the "tw" links
        Map<String, String> region = socials.get("tw");
        if(socials.containsKey(country))
            region = socials.get(country);

        if(region.containsKey(str)) {
            Uri uri = Uri.parse(region.get(str));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mMainActivity.startActivity(intent);
        }
    }

    public static void bdAPP_EnterBackground() {

    }

    public static void bdAPP_EnterForeground() {

    }

    public static void bdApp_loginOut() {

    }

    /**
     * Expects {"id":...,"orderID":...,"addition":{"scene":n,"reason":n}}. It returns with no reply
     * while the billing data source is not query-ready, and a missing field throws before launch,
     * also with no reply. Otherwise the listener replies under "BDBuyItem" with success 1 and msg,
     * or with success 0, msg and errorCode.
     */
    public static void BDBuyItem(final String param) {
        m_Handler.post(new Runnable() {
            public void run() {
                try {
                    if (!GPPayManager.shareManager().billingDataSource.isQueryReady())
                        return;
                    JSONObject buyConfig = new JSONObject(param);
                    JSONObject addition = buyConfig.getJSONObject("addition");
                    String orderID = buyConfig.getString("orderID");
                    String id = buyConfig.getString("id");
                    int scene = addition.getInt("scene");
                    int reason = addition.getInt("reason");

                    if(!buyConfig.has("id"))
                        return;

                    GPPayManager.BillingResultListener listener = new GPPayManager.BillingResultListener() {
                        @Override
                        public void OnFail(int errorCode, String msg) {
                            Log.d("Billing", msg);
                            JSONObject JO = new JSONObject();
                            try {
                                JO.put("success", 0);
                                JO.put("msg", msg);
                                JO.put("errorCode", errorCode);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ExportJavaFunction.CallBackToJS(JSBridge.class, "BDBuyItem", JO.toString());
                        }

                        @Override
                        public void OnSuccess(String msg) {
                            JSONObject JO = new JSONObject();
                            try {
                                JO.put("success", 1);
                                JO.put("msg", msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ExportJavaFunction.CallBackToJS(JSBridge.class, "BDBuyItem", JO.toString());
                        }
                    };
                    GPPayManager.shareManager().launchBilling(listener, id, orderID, scene, reason);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * When the source is ready, replies at once and then calls setClientReady. When it is not,
     * hands off to regetDataAfterWait, which replies once the source is ready but does not call
     * setClientReady.
     */
    public static void BDQueryPurchaseData() {
        m_Handler.post(new Runnable() {
            public void run() {
                if (GPPayManager.shareManager().billingDataSource.isQueryReady())
                {
                    responsePurchaseData();
                    GPPayManager.shareManager().billingDataSource.setClientReady();
                }
                else
                {
                    regetDataAfterWait();
                }
            }
        });
    }


    /**
     * Builds one JSON object per SkuDetails: product id, description, title, numeric price and
     * currency symbol split by StringUtil.formatPrice, the raw JSON and the display price. skuList
     * holds every known in-app and subscription SKU and is given to convertSkuIdToMapId to derive
     * the numeric "id"; a null result leaves "id" out. An entry that throws, for example a price
     * part that Double.parseDouble rejects, is skipped, and the rest still reach the array sent
     * under "BDQueryPurchaseData".
     */
    private static void responsePurchaseData()
    {
        ArrayList<String> skuList = new ArrayList<>();
        skuList.addAll( Arrays.asList( BillingConstant.knownInappSkus ));
        skuList.addAll( Arrays.asList( BillingConstant.knownSubsSkus ));
        ArrayList<SkuDetails> skuDetailList = GPPayManager.shareManager().billingDataSource.skuDetailsData();
        JSONArray JSArraySKUDetail = new JSONArray();
        for (SkuDetails skuDetails : skuDetailList) {
            JSONObject JB = new JSONObject();
            try {
                String[] price = StringUtil.formatPrice(skuDetails.getPrice());
                JB.put("productId", skuDetails.getSku());
                JB.put("labelDesc", skuDetails.getDescription());
                JB.put("localeName", skuDetails.getTitle());
                JB.put("price", Double.parseDouble(price[0]));
                JB.put("currencySymbol", price[1]);
                JB.put("detailToJson", skuDetails.getOriginalJson());
                JB.put("localePrice", skuDetails.getPrice());
                String id = BillingIDConfig.convertSkuIdToMapId(skuDetails.getSku(), skuList);
                if (id != null) {
                    JB.put("id", Integer.parseInt(id));
                }
                JSArraySKUDetail.put(JB);

                Log.e("--->skuDetails:", JB.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.e("--->skuDetailList:", JSArraySKUDetail.toString());
        ExportJavaFunction.CallBackToJS(JSBridge.class, "BDQueryPurchaseData", JSArraySKUDetail.toString());
    }


    /**
     * Polls once a second on m_Handler until the source is ready, then replies, with no cap on
     * attempts. Each BDQueryPurchaseData call made while not ready starts its own chain, so two
     * early calls produce two replies.
     */
    private static void regetDataAfterWait()
    {
        if (GPPayManager.shareManager().billingDataSource.isQueryReady())
        {
            responsePurchaseData();
        }
        else{
            m_Handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    regetDataAfterWait();
                }
            }, 1 * 1000);
        }
    }

    /**
     * Expects {"id":"sku"}; a payload without id is ignored, and no reply is sent on either path.
     */
    public static void BDConsumePurchase(final String param) {
        m_Handler.post(new Runnable() {
            public void run() {
                try {
                    JSONObject data = new JSONObject(param);
                    if(!data.has("id"))
                        return;
                    String sku = data.getString("id");
                    GPPayManager.shareManager().consumeInappPurchase(sku);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void bd_google_payNew(final String result) {
        try {
            // Escape for a single-quoted JS string literal
            String escaped = result == null ? null : result.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            // Backslashes are escaped before quotes and line breaks so the added escapes are not
            // doubled, for example it's → it\'s. A null result becomes the text null between the
            // quotes, so JS receives the string "null". The call runs only if
            // window.bd_google_payNew exists.
            ConchJNI.RunJS("if(window.bd_google_payNew)bd_google_payNew('" + escaped + "')");
        } catch (Exception e) {

        }
    }

    /**
     * Starts a fresh task at the package's launch activity, then ends this process with exit(0) so
     * only the new instance remains.
     */
    public static void restartApp() {
        Intent intent = Intent.makeRestartActivityTask(mMainActivity.getPackageManager().getLaunchIntentForPackage(mMainActivity.getPackageName()).getComponent());
        mMainActivity.startActivity(intent);
        Runtime.getRuntime().exit(0);
    }

    /**
     * Puts str on the primary clip with a fixed label; any exception is swallowed, and no reply is
     * sent either way.
     */
    public static void clipboardData(String str){
        try {
            ClipboardManager clipboardManager = (ClipboardManager) mMainActivity.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", str);
            clipboardManager.setPrimaryClip(clipData);
        } catch (Exception e) {

        }
    }

    /**
     * Replies with the "uuid" stored in the private "user_info" preferences, or an empty string if
     * none is stored; nothing in this class writes that key.
     */
    public static void getAppUID() {
        SharedPreferences user_info = mMainActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String uuid = user_info.getString("uuid","");
        ExportJavaFunction.CallBackToJS(JSBridge.class, "getAppUID", uuid);
    }

    /**
     * Public and mutable. It is read when the cdkeyJson task runs, so a change made before then
     * takes effect.
     */
    public static String cdkeyUrl = "https://res.studio.example/game/cdkey.json";

    /**
     * Fetches the JSON at cdkeyUrl through JsonLoader and forwards its text under "cdkeyJson"; on
     * failure no reply is sent, so the caller gets no answer rather than an error.
     */
    public static void cdkeyJson() {
        m_Handler.post(new Runnable() {
            public void run() {
                new JsonLoader().load(cdkeyUrl, new JsonLoader.LoaderResultListener() {
                    @Override
                    public void OnSuccess(JSONObject go) {
                        String data = go.toString();
                        ExportJavaFunction.CallBackToJS(JSBridge.class, "cdkeyJson", data);
                    }
                    @Override
                    public void OnFail(String msg) {

                    }

                });

            }
        });
    }
}
