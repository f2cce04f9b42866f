// Stand-in for Google Play Billing (a billing service, not served here): only what the project calls.
// Made from a JSON text with productId, price, price_amount_micros, title, description.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String json;
    private final JSONObject o;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        this.o = new JSONObject(json);
    }

    public String getSku() {
        return o.optString("productId");
    }

    public String getPrice() {
        return o.optString("price");
    }

    public long getPriceAmountMicros() {
        return o.optLong("price_amount_micros");
    }

    public String getTitle() {
        return o.optString("title");
    }

    public String getDescription() {
        return o.optString("description");
    }

    public String getOriginalJson() {
        return json;
    }
}
