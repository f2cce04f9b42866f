// Stand-in for Google Play Billing (a billing service, not served here): only what the project calls.
// It answers unpaid: a purchase flow ends with USER_CANCELED unless a test has called testPurchase.
// Its catalog holds the 15 in-app products "<package name>.N" (N = 1..15) priced in US dollars.
// Every answer is posted on the main looper 100 ms later; what it is asked is logged under "Billing".
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final String TAG = "Billing";
    private static final int[] CENTS = {99, 199, 99, 199, 99, 199, 299, 499, 99, 199, 299, 499, 199, 299, 499};
    private static BillingClient last;

    private final String packageName;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Purchase> owned = new ArrayList<>();
    private Purchase next;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.listener = listener;
    }

    /** For tests only: the user pays for p, so the client built last holds it and its next flow for p's product ends with it. */
    public static void testPurchase(Purchase p) {
        last.owned.add(p);
        last.next = p;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Unlike the Play Billing library, whose build throws when pending purchases were not
         * enabled, this build checks nothing, so enablePendingPurchases has no effect here.
         */
        public BillingClient build() {
            return last = new BillingClient(context, listener);
        }
    }

    private void answer(Runnable r) {
        handler.postDelayed(r, 100);
    }

    /**
     * Setup always finishes with OK here, while the real client can report failures such as an
     * unavailable billing service.
     */
    public void startConnection(final BillingClientStateListener l) {
        Log.i(TAG, "startConnection");
        answer(() -> l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /**
     * Details come from the fixed 15-product dollar catalog, not from Google Play, and a subs
     * query always answers empty.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        Log.i(TAG, "querySkuDetails " + params.type + " " + params.skus);
        final List<SkuDetails> list = new ArrayList<>();
        for (int n = 1; n <= CENTS.length; n++) {
            String id = packageName + "." + n;
            if (!SkuType.INAPP.equals(params.type) || !params.skus.contains(id)) {
                continue;
            }
            try {
                JSONObject o = new JSONObject().put("productId", id).put("type", SkuType.INAPP)
                        .put("price", String.format(Locale.US, "$%d.%02d", CENTS[n - 1] / 100, CENTS[n - 1] % 100))
                        .put("price_amount_micros", CENTS[n - 1] * 10000L).put("price_currency_code", "USD")
                        .put("title", "Item " + n).put("description", "Game item " + n);
                list.add(new SkuDetails(o.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        answer(() -> l.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public void queryPurchasesAsync(String type, final PurchasesResponseListener l) {
        Log.i(TAG, "queryPurchases " + type);
        final List<Purchase> list = SkuType.INAPP.equals(type) ? new ArrayList<>(owned) : new ArrayList<Purchase>();
        answer(() -> l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    /**
     * No purchase screen opens and the Activity is ignored; the outcome depends only on
     * testPurchase and the owned list.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        final Purchase p = next != null && next.getSkus().contains(sku) ? next : null;
        int code = BillingResponseCode.USER_CANCELED;
        if (p != null) {
            next = null;
            code = BillingResponseCode.OK;
        } else {
            for (Purchase o : owned) {
                if (o.getSkus().contains(sku)) {
                    code = BillingResponseCode.ITEM_ALREADY_OWNED;
                }
            }
        }
        Log.i(TAG, "launchBillingFlow " + sku + " -> " + code);
        final BillingResult result = new BillingResult(code);
        answer(() -> listener.onPurchasesUpdated(result, p == null ? null : Collections.singletonList(p)));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase o : new ArrayList<>(owned)) {
            if (o.getPurchaseToken().equals(params.purchaseToken)) {
                owned.remove(o);
                code = BillingResponseCode.OK;
            }
        }
        Log.i(TAG, "consume " + params.purchaseToken + " -> " + code);
        final BillingResult result = new BillingResult(code);
        answer(() -> l.onConsumeResponse(result, params.purchaseToken));
    }
}
