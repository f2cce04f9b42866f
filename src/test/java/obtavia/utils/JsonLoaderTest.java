/*
 * Tests JsonLoader against a local MockWebServer, both through JSBridge.cdkeyJson and directly.
 * The response arrives on another thread, so waitFor polls a condition every 50 ms for up to 5 s.
 * On timeout it returns silently and leaves the asserts to fail.
 */
package obtavia.utils;

import static org.junit.Assert.assertEquals;

import demo.JSBridge;
import demo.TestSupport;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonLoaderTest {
    private final MockWebServer server = new MockWebServer();
    private static final String JSON = "{\"code\":\"A1\"}";

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void cdkeyJsonRepliesServedJsonOnly() throws Exception {
        TestSupport.launch();
        // Responses are served in queue order: the first request gets HTML and the second the
        // JSON. Only the JSON is expected as a reply.
        server.enqueue(new MockResponse().setBody("<html>not json</html>"));
        server.enqueue(new MockResponse().setBody(JSON));
        JSBridge.cdkeyUrl = server.url("/cdkey.json").toString();
        JSBridge.cdkeyJson();
        TestSupport.idle();
        // Waits until the first request has reached the server, so each call gets its queued
        // response in order.
        server.takeRequest(5, TimeUnit.SECONDS);
        JSBridge.cdkeyJson();
        TestSupport.idle();
        waitFor(() -> !TestSupport.replies("cdkeyJson").isEmpty());
        assertEquals(List.of(JSON), TestSupport.replies("cdkeyJson"));
    }

    @Test
    public void loadWithoutListenerKeepsJson() throws Exception {
        server.enqueue(new MockResponse().setBody(JSON));
        JsonLoader loader = new JsonLoader();
        // Before load, getValue returns the given default.
        assertEquals("none", loader.getValue("code", "none"));
        loader.load(server.url("/").toString());
        // Polls until load has set json.
        waitFor(() -> loader.json != null);
        assertEquals("A1", loader.getValue("code", "none"));
        // A key missing from the loaded JSON also gives the default.
        assertEquals("none", loader.getValue("gift", "none"));
    }
}
