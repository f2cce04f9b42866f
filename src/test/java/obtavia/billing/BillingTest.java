/*
 * Robolectric tests of the billing path between JSBridge and BillingDataSource, run against a
 * billing client that answers 100 ms after each call and offers products P+1 to P+15. wait1 moves
 * the main looper clock one second so these delayed answers arrive. ds launches and waits, so
 * product details are loaded before a test buys. purchase builds a Purchase whose order id,
 * product and token all end in n, so a test can pass it straight to handleVerifiedPurchase.
 * Results are read from logs: JS replies and bd_google_payNew calls under LayaAir, analytics under
 * ThinkingData.
 */
package obtavia.billing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import demo.JSBridge;
import demo.TestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obtavia.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Products, purchases and consumption as the game's JS asks for them. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Prefix of every product id; product n is P + n, matching the billing client, which names its
     * products after the package name.
     */
    private static final String P = "com.kgjoys.lddpd.";
    /**
     * Optional addition part of a buy request; scene 2 is expected back as scene_id in t_pay_flow.
     */
    private static final String ADD = ",\"addition\":{\"scene\":2,\"reason\":1}";

    private static void wait1() {
        // idleFor moves the paused looper clock forward and runs each task that comes due. This
        // lets the 100 ms billing answers, and anything they post within the second, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static BillingDataSource ds() {
        TestSupport.launch();
        wait1();
        return GPPayManager.shareManager().billingDataSource;
    }

    private static Purchase purchase(int n) throws Exception {
        // The order id GPA.0-n, product P+n and token tn let the assertions tell purchases apart
        // by n.
        return new Purchase("{\"orderId\":\"GPA.0-" + n + "\",\"productId\":\"" + P + n
                + "\",\"purchaseToken\":\"t" + n + "\"}", "c2ln");
    }

    private static void buyItem(int n, String addition) {
        // Example: buyItem(2, ADD) sends
        // {"orderID":"o2","id":"com.kgjoys.lddpd.2","addition":{"scene":2,"reason":1}}. idle runs
        // only tasks due now, so the billing answer due 100 ms later has not arrived yet.
        JSBridge.BDBuyItem("{\"orderID\":\"o" + n + "\",\"id\":\"" + P + n + "\"" + addition + "}");
        TestSupport.idle();
    }

    private static List<JSONObject> events(String prefix) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String m : TestSupport.logs("ThinkingData")) {
            if (m.startsWith(prefix)) {
                // Parses the text between the first '{' and the last '}', dropping the event name
                // before it and the time after it.
                out.add(new JSONObject(m.substring(m.indexOf('{'), m.lastIndexOf('}') + 1)));
            }
        }
        return out;
    }

    private static List<String> payNew() {
        List<String> out = new ArrayList<>();
        for (String m : TestSupport.logs("LayaAir")) {
            if (m.contains("bd_google_payNew('")) {
                // Keeps the text from the last '(' on, e.g. "('com.kgjoys.lddpd.4')".
                out.add(m.substring(m.lastIndexOf('(')));
            }
        }
        return out;
    }

    @Test
    public void productsListedAlsoWhenAskedBeforeDetailsLoad() throws Exception {
        TestSupport.launch();
        // Asked right after launch, before the delayed product details arrive. No reply is
        // expected at once; the full list is expected once wait1 lets the details load.
        JSBridge.BDQueryPurchaseData();
        TestSupport.idle();
        assertTrue(TestSupport.replies("BDQueryPurchaseData").isEmpty());
        wait1();
        JSONArray a = new JSONArray(TestSupport.replies("BDQueryPurchaseData").get(0));
        // Fifteen products in id order. Product 7, at index 6, costs 299 cents in the billing
        // catalog, which shows as 2.99 with the symbol $.
        assertEquals(15, a.length());
        for (int i = 0; i < 15; i++) {
            assertEquals(i + 1, a.getJSONObject(i).getInt("id"));
            assertEquals(P + (i + 1), a.getJSONObject(i).getString("productId"));
        }
        assertEquals(2.99, a.getJSONObject(6).getDouble("price"), 0);
        assertEquals("$", a.getJSONObject(6).getString("currencySymbol"));
    }

    @Test
    public void buyRepliesCancelOrCheckFail() throws Exception {
        ds();
        buyItem(2, ADD);
        wait1();
        buyItem(2, "");
        // testPurchase targets the client built last, so it must come after ds() has launched the
        // app.
        BillingClient.testPurchase(purchase(5));
        buyItem(5, ADD);
        wait1();
        // The three buys are expected to give two replies, in order Cancel then CheckFail.
        List<String> r = TestSupport.replies("BDBuyItem");
        assertEquals(2, r.size());
        int[] codes = {JSPayErrorCode.Cancel, JSPayErrorCode.CheckFail};
        for (int i = 0; i < 2; i++) {
            assertEquals(0, new JSONObject(r.get(i)).getInt("success"));
            assertEquals(codes[i], new JSONObject(r.get(i)).getInt("errorCode"));
        }
    }

    @Test
    public void verifiedPurchaseRepliesSuccessAndTracksPay() throws Exception {
        BillingDataSource ds = ds();
        buyItem(7, ADD);
        // No wait1 follows buyItem, so the billing client's 100 ms answer has not arrived; the
        // success reply comes from this direct call.
        ds.handleVerifiedPurchase(purchase(7), true);
        JSONObject r = new JSONObject(TestSupport.replies("BDBuyItem").get(0));
        assertEquals(1, r.getInt("success"));
        assertEquals(P + 7, r.getString("msg"));
        // The '{' right after the event name keeps t_pay_flow_step lines out of this list.
        JSONObject flow = events("track t_pay_flow {").get(0);
        assertEquals("o7", flow.getString("order_id_self"));
        assertEquals(2, flow.getInt("scene_id"));
        // cost 299 is product 7's price of 2.99 in cents.
        assertEquals(299, flow.getInt("cost"));
        List<JSONObject> steps = events("track t_pay_flow_step ");
        // The third step is expected to carry pay_setp 3 and the Play order id GPA.0-7, while
        // t_pay_flow carries the game's own orderID o7.
        assertEquals(3, steps.size());
        assertEquals(3, steps.get(2).getInt("pay_setp"));
        assertEquals("GPA.0-7", steps.get(2).getString("order_id"));
    }

    @Test
    public void consumeFreesOwnedProduct() throws Exception {
        BillingDataSource ds = ds();
        Purchase p = purchase(3);
        // testPurchase puts p in the client's owned list, so consumeAsync can later find its token
        // t3.
        BillingClient.testPurchase(p);
        ds.handleVerifiedPurchase(p, false);
        assertFalse(ds.canPurchase(P + 3).getValue());
        JSBridge.BDConsumePurchase("{\"id\":\"" + P + 3 + "\"}");
        // The consume answer comes 100 ms later; wait1 lets it through before the check.
        wait1();
        assertTrue(ds.canPurchase(P + 3).getValue());
    }

    @Test
    public void ownedPurchasesReachJsOnceAfterClientReady() throws Exception {
        BillingDataSource ds = ds();
        ds.handleVerifiedPurchase(purchase(4), false);
        ds.handleVerifiedPurchase(purchase(9), false);
        // Two owned purchases handled before JS has asked for products send no payNew yet.
        assertTrue(payNew().isEmpty());
        JSBridge.BDQueryPurchaseData();
        TestSupport.idle();
        ds.handleVerifiedPurchase(purchase(4), false);
        // After BDQueryPurchaseData both reach JS once, and handling product 4 again adds no third
        // call.
        assertEquals(Arrays.asList("('" + P + "4')", "('" + P + "9')"), payNew());
    }

    @Test
    public void idConversions() {
        BillingIDConfig.init(RuntimeEnvironment.getApplication());
        // Short ids "1" and "15" map to P+1 and P+15 and back. P+16, outside the known list, and
        // another app's id both give null.
        assertArrayEquals(new String[]{P + 1, P + 15}, BillingIDConfig.convert(new String[]{"1", "15"}));
        List<String> ids = Arrays.asList(BillingConstant.knownInappSkus);
        assertEquals("15", BillingIDConfig.convertSkuIdToMapId(P + 15, ids));
        assertEquals("1", BillingIDConfig.convertSkuIdToMapId(P + 1, ids));
        assertNull(BillingIDConfig.convertSkuIdToMapId(P + 16, ids));
        assertNull(BillingIDConfig.convertSkuIdToMapId("other.app.1", ids));
    }

    @Test
    public void formatPriceSplitsNumberAndSymbol() {
        // Each case holds the input, the expected number with grouping removed and '.' as the
        // decimal point, and the expected symbol. Symbols appear before and after the number, and
        // both comma and dot are used as decimal separator, e.g. "1.234,50 zł" gives 1234.50.
        String[][] cases = {{"$0.99", "0.99", "$"}, {"NT$1,090.00", "1090.00", "NT$"},
                {"฿35.00", "35.00", "฿"}, {"0,99 €", "0.99", "€"}, {"¥1,090", "1090", "¥"},
                {"1.234,50 zł", "1234.50", "zł"}};
        for (String[] c : cases) {
            // Passing c[0] as the message names the input that failed.
            assertArrayEquals(c[0], new String[]{c[1], c[2]}, StringUtil.formatPrice(c[0]));
        }
    }
}
