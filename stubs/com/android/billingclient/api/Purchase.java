// Stand-in for Google Play Billing (a billing service, not served here): only what the project calls.
// Made from a JSON text with orderId, productId, purchaseToken, quantity (default 1) and
// purchaseState (a PurchaseState value, default PURCHASED), and the signature of that text.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String json;
    private final String signature;
    private final JSONObject o;

    public Purchase(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.o = new JSONObject(json);
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(o.optString("productId")));
    }

    public String getOrderId() {
        return o.optString("orderId");
    }

    public String getPurchaseToken() {
        return o.optString("purchaseToken");
    }

    public int getQuantity() {
        return o.optInt("quantity", 1);
    }

    public int getPurchaseState() {
        return o.optInt("purchaseState", PurchaseState.PURCHASED);
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }
}
