/*
 * Keeps one Play Billing client per process and turns its callbacks into LiveData the game
 * observes. The constructor connects; once setup succeeds it loads product details and owned
 * purchases, and onResume re-reads purchases after that. Purchases from a billing flow and from a
 * query both go through processPurchaseList, then handleVerifiedPurchase, which records ownership
 * in ownedMap and canPurchaseMap and uses seenTokens to let each token through once. Query results
 * wait in waitingPurchases until setClientReady. Consuming, automatic for autoConsumeSkus or
 * through consumeInappPurchase, drops the ownership and turns canPurchase back to true.
 */
package obtavia.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's billing logic over the Play Billing client. It loads the product details, keeps the
 * owned purchases, checks each purchase's signature with Security and hands every verified
 * purchase once to observeNewPurchases. Everything runs on the main thread: the client answers
 * there and the callers call from there.
 */
public class BillingDataSource implements DefaultLifecycleObserver, PurchasesUpdatedListener {
    private static final String TAG = "BillingDataSource";
    /**
     * Volatile so that getInstance's unlocked first check never sees a half-built instance.
     */
    private static volatile BillingDataSource sInstance;

    private final BillingClient billingClient;
    private final List<String> inappSkus;
    private final List<String> subsSkus;
    private final List<String> autoConsumeSkus;
    /**
     * Filled by querySkuDetails answers, keyed by SKU; launchBillingFlow can only start for a SKU
     * found here.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * SKU to the last verified purchase holding it; consume removes the entry on success.
     */
    private final Map<String, Purchase> ownedMap = new HashMap<>();
    /**
     * One LiveData per SKU given to getInstance, all created in the constructor; no entry is ever
     * added later.
     */
    private final Map<String, MutableLiveData<Boolean>> canPurchaseMap = new HashMap<>();
    /** Tokens of the purchases already delivered or waiting, so each goes out once. */
    private final Set<String> seenTokens = new HashSet<>();
    /** Owned purchases found before the game's JS is ready; setClientReady sends them. */
    private final List<Purchase> waitingPurchases = new ArrayList<>();
    /**
     * LiveData keeps only the latest value, so an observer that is inactive while two purchases
     * are delivered sees just the second.
     */
    private final MutableLiveData<Purchase> newPurchases = new MutableLiveData<>();
    private final MutableLiveData<List<String>> failedPurchases = new MutableLiveData<>();
    /**
     * Gets the code of every flow result, a launch failure, or ITEM_UNAVAILABLE when the SKU has
     * no details.
     */
    private final MutableLiveData<Integer> billingResultCode = new MutableLiveData<>();
    private final MutableLiveData<Boolean> billingFlowInProcess = new MutableLiveData<>(false);
    /**
     * Set only after a successful setup; until then onResume does not query.
     */
    private boolean setupDone;
    private boolean queryReady;
    private boolean clientReady;
    /**
     * Detail queries sent but not answered yet; queryReady follows it.
     */
    private int detailQueries;

    /**
     * Only the first call's arrays are used; later calls return the existing instance and ignore
     * their arguments.
     */
    public static BillingDataSource getInstance(Application application, String[] inappSkus,
                                                String[] subsSkus, String[] autoConsumeSkus) {
        // Double-checked locking: the lock is taken only while no instance exists yet.
        if (null == sInstance) {
            synchronized (BillingDataSource.class) {
                if (null == sInstance) {
                    sInstance = new BillingDataSource(application, inappSkus, subsSkus, autoConsumeSkus);
                }
            }
        }
        return sInstance;
    }

    private BillingDataSource(Application application, String[] inappSkus, String[] subsSkus,
                              String[] autoConsumeSkus) {
        this.inappSkus = Arrays.asList(inappSkus);
        this.subsSkus = Arrays.asList(subsSkus);
        this.autoConsumeSkus = Arrays.asList(autoConsumeSkus);
        // Every in-app and subscription SKU starts as purchasable.
        for (String sku : allSkus()) {
            canPurchaseMap.put(sku, new MutableLiveData<>(true));
        }
        // Registers this object as the PurchasesUpdatedListener, so flow outcomes arrive at
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(application).setListener(this)
                .enablePendingPurchases().build();
        // Connecting is asynchronous; nothing is queried until onBillingSetupFinished.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // On failure it only logs: setupDone stays false, so neither these queries nor
                // onResume's refresh run.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "Billing setup failed: " + result.getResponseCode());
                    return;
                }
                setupDone = true;
                // With an empty list the call returns before counting, so only non-empty lists
                // hold queryReady back.
                querySkuDetails(BillingClient.SkuType.INAPP, BillingDataSource.this.inappSkus);
                querySkuDetails(BillingClient.SkuType.SUBS, BillingDataSource.this.subsSkus);
                // Owned purchases are read after the detail queries are sent, but their answers
                // may come in either order.
                refreshPurchases();
            }
        });
    }

    /**
     * In-app SKUs first, then subscriptions; skuDetailsData keeps this order.
     */
    private List<String> allSkus() {
        List<String> skus = new ArrayList<>(inappSkus);
        skus.addAll(subsSkus);
        return skus;
    }

    /**
     * isQueryReady turns true once every details query has been answered.
     */
    private void querySkuDetails(String type, List<String> skus) {
        // If both lists are empty no query runs, detailQueries stays 0 and queryReady stays false.
        if (skus.isEmpty()) {
            return;
        }
        // Counted before the async call so the count covers the query the moment it is sent.
        detailQueries++;
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                // A null list with OK is treated like a failure and only logged.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && null != details) {
                    for (SkuDetails detail : details) {
                        skuDetailsMap.put(detail.getSku(), detail);
                    }
                } else {
                    Log.e(TAG, "SkuDetails query failed: " + result.getResponseCode());
                }
                // Each answer counts, failed ones too: with two queries the first answer gives 1
                // and false, the second 0 and true. So queryReady can be true while some details
                // are missing.
                queryReady = --detailQueries == 0;
            }
        });
    }

    private void refreshPurchases() {
        queryPurchases(BillingClient.SkuType.INAPP, inappSkus);
        queryPurchases(BillingClient.SkuType.SUBS, subsSkus);
    }

    private void queryPurchases(String type, List<String> skus) {
        if (skus.isEmpty()) {
            return;
        }
        // A non-OK answer is dropped without a log; the next onResume queries again.
        billingClient.queryPurchasesAsync(type, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // false: purchases found here are held until setClientReady.
                    processPurchaseList(purchases, false);
                }
            }
        });
    }

    /**
     * Called when the observed lifecycle resumes; it picks up purchases finished while the app was
     * away, such as pending ones that are now purchased, and seenTokens keeps known ones from
     * going out again.
     */
    @Override
    public void onResume(LifecycleOwner owner) {
        if (setupDone) {
            refreshPurchases();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // The flow is over whatever the result, so the in-process flag clears first.
        billingFlowInProcess.setValue(false);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && null != purchases) {
            processPurchaseList(purchases, true);
        }
        // Set after processing, so newPurchases observers get the purchase before the result code.
        billingResultCode.setValue(result.getResponseCode());
    }

    /**
     * Pending purchases are skipped until a later refresh finds them purchased. Purchases whose
     * signature fails are reported together through observeFailedPurchases.
     */
    private void processPurchaseList(List<Purchase> purchases, boolean fromFlow) {
        List<String> failed = new ArrayList<>();
        for (Purchase purchase : purchases) {
            // Pending purchases are not added to seenTokens, so a later refresh can still deliver
            // them.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            if (Security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                handleVerifiedPurchase(purchase, fromFlow);
            } else {
                Log.e(TAG, "Signature check failed: " + purchase.getSkus());
                // SKUs of every failed purchase in this batch collect into one list.
                failed.addAll(purchase.getSkus());
            }
        }
        if (!failed.isEmpty()) {
            failedPurchases.setValue(failed);
        }
    }

    /**
     * Runs only for a purchase whose signature has been verified. A purchase from a flow goes out
     * at once; one found by a query (JSPayErrorCode.Reissue: not yet reported) waits for
     * setClientReady.
     */
    void handleVerifiedPurchase(Purchase purchase, boolean fromFlow) {
        // Ownership is updated on every sighting, even for a token already delivered.
        for (String sku : purchase.getSkus()) {
            ownedMap.put(sku, purchase);
            setCanPurchase(sku, false);
        }
        // Set.add returns false for a known token; a purchase seen by the flow and again by a
        // query goes out once. Tokens are never removed, even after consuming.
        if (!seenTokens.add(purchase.getPurchaseToken())) {
            return;
        }
        // A flow purchase goes out even before setClientReady, since the game started that flow.
        if (fromFlow || clientReady) {
            deliver(purchase);
        } else {
            waitingPurchases.add(purchase);
        }
    }

    private void deliver(Purchase purchase) {
        newPurchases.setValue(purchase);
        for (String sku : purchase.getSkus()) {
            // One auto-consumed SKU is enough to consume the whole purchase; break keeps a
            // multi-SKU purchase from being consumed twice.
            if (autoConsumeSkus.contains(sku)) {
                consume(purchase);
                break;
            }
        }
    }

    /**
     * Calling it again is harmless: the list is already empty and later purchases go out directly.
     */
    public void setClientReady() {
        clientReady = true;
        // The list is copied and cleared before delivering, so a purchase is never sent twice from
        // it.
        List<Purchase> waiting = new ArrayList<>(waitingPurchases);
        waitingPurchases.clear();
        for (Purchase purchase : waiting) {
            deliver(purchase);
        }
    }

    /**
     * SKUs not given to getInstance have no LiveData and are ignored.
     */
    private void setCanPurchase(String sku, boolean can) {
        MutableLiveData<Boolean> data = canPurchaseMap.get(sku);
        if (null != data) {
            data.setValue(can);
        }
    }

    /**
     * otherSkus are unused: they would name subscriptions to replace, and the game sells none.
     */
    public void launchBillingFlow(Activity activity, String sku, String... otherSkus) {
        // Details arrive asynchronously after setup, so a call before the query answers lands
        // here.
        SkuDetails detail = skuDetailsMap.get(sku);
        if (null == detail) {
            Log.e(TAG, "No SkuDetails for " + sku);
            billingResultCode.setValue(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(detail).build();
        // The result only says whether the purchase screen opened; the outcome comes later to
        // onPurchasesUpdated.
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Stays true until onPurchasesUpdated resets it.
            billingFlowInProcess.setValue(true);
        } else {
            billingResultCode.setValue(result.getResponseCode());
        }
    }

    /**
     * Works only for a SKU held by a verified purchase in ownedMap.
     */
    public void consumeInappPurchase(String sku) {
        Purchase purchase = ownedMap.get(sku);
        if (null == purchase) {
            Log.e(TAG, "Not owned: " + sku);
            return;
        }
        consume(purchase);
    }

    /**
     * If the consume fails, ownership and canPurchase stay as they are.
     */
    private void consume(final Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "Consume failed: " + result.getResponseCode());
                    return;
                }
                // Uses the captured purchase's SKUs, so every SKU of that purchase is freed.
                for (String sku : purchase.getSkus()) {
                    ownedMap.remove(sku);
                    setCanPurchase(sku, true);
                }
            }
        });
    }

    public SkuDetails getSkuDetail(String sku) {
        // null until the details query for this SKU has answered.
        return skuDetailsMap.get(sku);
    }

    /**
     * The value is there at once: false while the SKU is owned, and false for an unknown SKU.
     */
    public LiveData<Boolean> canPurchase(String sku) {
        MutableLiveData<Boolean> data = canPurchaseMap.get(sku);
        // An unknown SKU gets a fresh LiveData each call that never changes.
        return null != data ? data : new MutableLiveData<>(false);
    }

    public boolean isQueryReady() {
        return queryReady;
    }

    /**
     * The loaded details, in the order of the SKUs given to getInstance.
     */
    public ArrayList<SkuDetails> skuDetailsData() {
        // SKUs with no loaded details are left out, so the list can be shorter than the SKU list.
        ArrayList<SkuDetails> list = new ArrayList<>();
        for (String sku : allSkus()) {
            SkuDetails detail = skuDetailsMap.get(sku);
            if (null != detail) {
                list.add(detail);
            }
        }
        return list;
    }

    public LiveData<Purchase> observeNewPurchases() {
        return newPurchases;
    }

    public LiveData<List<String>> observeFailedPurchases() {
        return failedPurchases;
    }

    public LiveData<Integer> observeBillingResultCode() {
        return billingResultCode;
    }

    public LiveData<Boolean> getBillingFlowInProcess() {
        return billingFlowInProcess;
    }
}
