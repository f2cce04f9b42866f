// Stand-in for Google Play Billing (a billing service, not served here): only what the project calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
