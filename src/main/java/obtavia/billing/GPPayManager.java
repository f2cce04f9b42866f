/*
 * Wraps a BillingDataSource: init builds it from the configured SKU lists, registers four LiveData
 * observers and attaches it to the process lifecycle, and launchBilling then starts a purchase
 * flow for one SKU. Results come back only through those observers. They call the single pending
 * BillingResultListener once and clear it, or hand completed purchases to JSBridge when no
 * listener is set. The five-argument launch keeps the client order id, scene and numeric product
 * id in fields. When the SKU is purchasable it also stores them in SharedPreferences keyed by SKU,
 * so the purchase observer can attach them to the t_pay_flow event. Click, pending, success and
 * failure steps are also logged as t_pay_flow_step through statPayStep.
 */
package obtavia.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ProcessLifecycleOwner;

import obtavia.MyApplication;
import obtavia.ThinkingUtil;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import demo.JSBridge;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that launches Google Play purchases and reports each payment step as an analytics
 * event; init must run before any launchBilling call.
 */
@SuppressWarnings("FieldCanBeLocal")
public class GPPayManager {
    /**
     * Persistent SKU-to-order store: key sku holds the client order id and key sku+"scene" holds
     * the scene; launchBilling writes them and the purchase observer reads them.
     */
    private SharedPreferences orderIDMap;


    private String orderSelfID;
    private String curentOrder;
    public BillingResultListener billingListener;
    public BillingDataSource billingDataSource;


    /**
     * Activity given to init; every launchBillingFlow call uses it.
     */
    private Activity activity;

    /**
     * Numeric product id of the last five-argument launch, taken from the text after the SKU's
     * last dot; the result-code and in-process observers read it.
     */
    private int pid;
    private int scene;

    /**
     * volatile so the double-checked locking in shareManager publishes a fully built instance.
     */
    private static volatile GPPayManager singleton = null;


    /**
     * Per-unit cost in cents by product id, filled in init; reported costs are this value times
     * the quantity, e.g. pid 8 with quantity 2 gives 499*2 = 998.
     */
    private Map<Integer,Integer> centMap = new HashMap<Integer,Integer>();
    /**
     * Must run before launchBilling; until it does, billingDataSource is null and both launch
     * overloads call OnFail(-1, ...) instead of starting a flow.
     */
    public void init(final Activity activity) {
        this.activity = activity;
        BillingIDConfig.init(activity.getApplication());
        billingDataSource = BillingDataSource.getInstance(MyApplication.self,
                BillingIDConfig.convert(BillingConstant.knownInappSkus),
                BillingIDConfig.convert(BillingConstant.knownSubsSkus),
                BillingIDConfig.convert(BillingConstant.consumeSKUs));
        orderIDMap = this.activity.getSharedPreferences("gp_pay_order_map", Context.MODE_PRIVATE);


            centMap.put(1,99);
            centMap.put(2,199);
            centMap.put(3,99);
            centMap.put(4,199);
            centMap.put(5,99);
            centMap.put(6,199);
            centMap.put(7,299);
            centMap.put(8,499);
            centMap.put(9,99);
            centMap.put(10,199);
            centMap.put(11,299);
            centMap.put(12,499);
            centMap.put(13,199);
            centMap.put(14,299);
            centMap.put(15,499);
        // Observers are attached only after billingDataSource is assigned, because
        // setupMediatorLiveEvent does nothing while it is null.
        setupMediatorLiveEvent();

        // Lets billingDataSource receive the app process's lifecycle events.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(billingDataSource);
    }

    /**
     * Only replaces the pending listener and starts the flow; no step is logged and no order id is
     * cached.
     */
    public void launchBilling(final BillingResultListener billingListener, String id, String... otherSkus) {
        if (null == billingDataSource) {
            billingListener.OnFail(-1, "没有初始化");
        }else {
            this.billingListener = billingListener;
            billingDataSource.launchBillingFlow(activity, id, otherSkus);
        }

    }

    /**
     * Logs the UserClick step and launches the flow, then caches orderSelfID and scene under id so
     * the purchase observer can find them by SKU.
     */
    public void launchBilling(final BillingResultListener billingListener, String id, String orderSelfID,int scene,int gear) {
        if (null == billingDataSource) {
            billingListener.OnFail(-1, "没有初始化");
        }else {
            this.billingListener = billingListener;
            this.scene = scene;
            this.orderSelfID = orderSelfID;
            String str[] = id.split("\\.");
            // Example: an id ending in ".12" gives pid 12; a last segment that is not an integer
            // makes parseInt throw NumberFormatException.
            pid = Integer.parseInt(str[str.length-1]);
            SkuDetails detail = billingDataSource.getSkuDetail(id);
            // Purchasability is read before the flow starts; caching happens only when the SKU
            // detail is loaded and canPurchase reports true.
            int canPurchase = 0;
            if(detail!=null){
                if(billingDataSource.canPurchase(id).getValue()){
                    canPurchase = 1;
                }
            }

            // No backend order id exists at click time, so order is null and the count is 1.
            statPayStep(PayStep.UserClick,this.orderSelfID,pid,null,1, PayReason.Success);
            billingDataSource.launchBillingFlow(activity, id);

            if(canPurchase==1){
                //缓存this.orderSelfID
                SharedPreferences.Editor editor = orderIDMap.edit();
                editor.putString(id,orderSelfID);
                editor.putInt(id+"scene",scene);
                // commit writes synchronously, so the entry exists before a purchase callback
                // reads it; a later launch of the same SKU overwrites it.
                editor.commit();
            }
        }

    }
    public void consumeInappPurchase(String sku) {
        if (null == billingDataSource) {
            return;
        }
        billingDataSource.consumeInappPurchase(sku);
    }
    private void setupMediatorLiveEvent() {

        if ( null != billingDataSource ) {

            billingDataSource.observeNewPurchases().observeForever(new Observer<Purchase>(){
                @Override
                public void onChanged(Purchase purchase) {
                    for(String id : purchase.getSkus()) {
                        String orderID = purchase.getOrderId();
                        // An order id without the GPA. prefix returns from onChanged, so no SKU of
                        // that purchase is reported.
                        if(!orderID.startsWith("GPA.")){
                            // 非 Google Play 订单，不再处理
                            return;
                        }else{
                            // The pending listener is told once and then cleared; with no listener
                            // set, the SKU goes to JSBridge instead.
                            if(null != billingListener){
                                billingListener.OnSuccess(id);
                                billingListener = null;
                            }else{
                                JSBridge.bd_google_payNew(id);
                            }
                            SkuDetails skuDetail = billingDataSource.getSkuDetail(id);

                            Map<String, Object> params = new HashMap<>();
                            long amount = skuDetail.getPriceAmountMicros()/1000000;
                            String str[] = id.split("\\.");
                            int pid = Integer.parseInt(str[str.length-1]);

                            // Order id and scene come from the launch-time cache and default to an
                            // empty string and scene 1 when the SKU was never cached.
                            String orderSelf = orderIDMap.getString(id,"");
                            int scene = orderIDMap.getInt(id+"scene",1);

                            //后台购买已完成订单id
                            statPayStep(PayStep.PaySuccess,orderSelf,pid,orderID,purchase.getQuantity(),PayReason.Success);


                            JSONObject t_pay_flow = new JSONObject();
                            try {
                                t_pay_flow.put("order_id", orderID);
                                t_pay_flow.put("order_id_self", orderSelf);
                                t_pay_flow.put("pay_type_id", 0);
                                t_pay_flow.put("partner", 0);
                                t_pay_flow.put("scene_id", scene);
                                t_pay_flow.put("product_id", pid);
                                t_pay_flow.put("product_cnt", purchase.getQuantity());
                                t_pay_flow.put("gear", 0);
                                t_pay_flow.put("cost", centMap.get(pid)*purchase.getQuantity());//花费 单位：分

                                MyApplication.thinkingInstance.track("t_pay_flow", t_pay_flow);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONObject properties = new JSONObject();
                                // Times are Unix seconds; first_pay_time goes through user_setOnce
                                // and last_pay_time through user_set on every purchase.
                                properties.put("first_pay_time", System.currentTimeMillis()/1000);
                                ThinkingUtil.thinkingInstance.user_setOnce(properties);


                                JSONObject update = new JSONObject();
                                update.put("last_pay_time", System.currentTimeMillis()/1000);
                                ThinkingUtil.thinkingInstance.user_set(update);

                                JSONObject payProp = new JSONObject();
                                // user_add receives pay_cnt 1 for each SKU of a purchase,
                                // regardless of quantity, and pay_amt as the cost in cents.
                                payProp.put("pay_cnt", 1);
                                payProp.put("pay_amt", centMap.get(pid)*purchase.getQuantity());
                                ThinkingUtil.thinkingInstance.user_add(payProp);
                            } catch (JSONException e){
                                e.printStackTrace();
                            }

                        }
                    }
                }
            });

            // Each failed SKU reports CheckFail, but the listener is cleared after the first, so a
            // pending launch gets at most one OnFail here.
            billingDataSource.observeFailedPurchases().observeForever(new Observer<List<String>>(){
                @Override
                public void onChanged(List<String> inappSkuDetailsList) {
                    for (String skuDetail:inappSkuDetailsList) {
                        if (null != billingListener) {
                            billingListener.OnFail(JSPayErrorCode.CheckFail,"消耗失败");
                        }
                        billingListener = null;
                    }
                }
            });
            billingDataSource.observeBillingResultCode().observeForever(new Observer<Integer>(){
                @Override
                public void onChanged(Integer code) {
                    // Any code not matched below keeps this Error value.
                    int errorCode = JSPayErrorCode.Error;

                    switch (code) {
                        case BillingClient.BillingResponseCode.OK:
                            // OK is not passed to the listener here; the purchase observer reports
                            // success.
                            errorCode = 0;

                            break;
                        // These stats use orderSelfID and pid from the last five-argument
                        // launchBilling, because the varargs overload does not set them.
                        case BillingClient.BillingResponseCode.USER_CANCELED:
                            errorCode = JSPayErrorCode.Cancel;
                            statPayStep(PayStep.PayFail,orderSelfID,pid,null,1, PayReason.Cancel);
                            break;
                        case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                            // Already-owned results notify the listener with Owned but log no
                            // step.
                            errorCode = JSPayErrorCode.Owned;
                            break;
                        default:
                            statPayStep(PayStep.PayFail,orderSelfID,pid,null,1, PayReason.PayFail);
                            break;
                    }

                    // Only the first failure after a launch reaches the listener, because it is
                    // cleared afterwards.
                    if (errorCode != 0) {
                        if (null != billingListener) {
                            billingListener.OnFail(errorCode,"");
                            billingListener = null;
                        }
                    }
                }
            });

            billingDataSource.getBillingFlowInProcess().observeForever(new Observer<Boolean>(){
                @Override
                public void onChanged(Boolean bool) {
                    // A true value logs PayPending with the last launch's order id and pid; false
                    // is ignored.
                    if(bool.booleanValue()){
                        statPayStep(PayStep.PayPending,orderSelfID,pid,null,1, PayReason.Success);
                    }
                }
            });
        }
    }

    /**
     *
     * @param step: 订单所处状态
     * @param orderSelf: 客户端订单号
     * @param pid: 产品id
     * @param order: 后台订单号
     * @param cnt: 购买数量
     * @param reason: 原因
     */
    private void statPayStep(PayStep step, String orderSelf, int pid, String order, int cnt,PayReason reason){
        JSONObject t_pay_flow_step = new JSONObject();
        try {
            t_pay_flow_step.put("order_id", order);
            t_pay_flow_step.put("order_id_self", orderSelf);
            t_pay_flow_step.put("product_id", pid);
            t_pay_flow_step.put("product_cnt", cnt);
            // Enum ordinals are sent as pay_setp and reason, so reordering PayStep or PayReason
            // changes the reported values.
            t_pay_flow_step.put("pay_setp", step.ordinal());
            t_pay_flow_step.put("reason", reason.ordinal());
            t_pay_flow_step.put("cost", centMap.get(pid)*cnt);//花费 单位：分
            // Tracked with the current time and the device's default time zone.
            MyApplication.thinkingInstance. track("t_pay_flow_step", t_pay_flow_step,new Date(), TimeZone.getDefault());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static GPPayManager shareManager() {
        if (null == singleton) {
            synchronized (GPPayManager.class) {
                if (null == singleton) {
                    singleton = new GPPayManager();
                }
            }
        }

        return singleton;
    }

    /**
     * OnSuccess receives the purchased SKU string, not the numeric product id.
     */
    public interface BillingResultListener{
        void OnSuccess(String pid);
        void OnFail(int errCode,String errMsg);
    }


    /**
     * 产品付费步骤
     */
    private enum PayStep{
        Popup,        //弹出支付界面
        UserClick,    //用户触发点击事件
        PayPending,   //支付中
        PaySuccess,   //支付成功
        PayFail,      //支付失败
    }
    /**
     * Ordinal 0 marks success; PayFail and Cancel separate a failed flow from a user cancellation.
     */
    private enum PayReason{
        Success,      //成功
        PayFail,      //支付流程失败
        Cancel,       //用户取消
    }
}
