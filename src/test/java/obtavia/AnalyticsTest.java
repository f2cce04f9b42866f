/*
 * Robolectric tests that make the JSBridge calls the game's JS would make, then compare the
 * ThinkingData events and JS replies found in the log. One further test checks that CsvCreator
 * reads an asset file. Each test starts from a fresh launch with the log cleared, so only events
 * caused by the test itself are compared.
 */
package obtavia;

import static org.junit.Assert.assertEquals;

import android.content.ContextWrapper;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import demo.JSBridge;
import demo.TestSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import obtavia.utils.CsvCreator;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void start() {
        TestSupport.launch();
        // Clearing after launch keeps startup events out of sent() and replies().
        ShadowLog.clear();
    }

    // ThinkingData events without their time
    private static List<String> sent() {
        List<String> out = new ArrayList<>();
        for (String m : TestSupport.logs("ThinkingData")) {
            // A track line carries the event time after its JSON. Cutting at the last '}' drops
            // that time, and substring(6) drops "track ". Example: "track t_login {"user_level":1}
            // <time>" becomes "t_login {"user_level":1}". Lines such as user_set are kept whole.
            out.add(m.startsWith("track ") ? m.substring(6, m.lastIndexOf('}') + 1) : m);
        }
        return out;
    }

    private static void stat(String id, String query) {
        // Example: stat("minigame", ""level":3") sends {"id":"minigame","query":{"level":3}}.
        JSBridge.stat("{\"id\":\"" + id + "\",\"query\":{" + query + "}}");
    }

    @Test
    public void getSaveDataTracksLogin() {
        JSBridge.getSaveData();
        TestSupport.idle();
        String save = "{\"gameDate\":{\"_day\":7}}";
        JSBridge.saveData(save);
        JSBridge.getSaveData();
        TestSupport.idle();
        // Before any save the reply is empty text, and after saveData the same JSON comes back.
        // The tracked user_level follows gameDate._day (1 without a save, 7 after), with a
        // user_set expected only the second time.
        assertEquals(List.of("", save), TestSupport.replies("getSaveData"));
        assertEquals(List.of("t_login {\"user_level\":1}", "t_login {\"user_level\":7}",
                "user_set {\"user_level\":7}"), sent());
    }

    @Test
    public void gameEventsTracked() {
        stat("guide", "\"step\":\"cook_dish\"");
        // An unknown step is expected to send nothing, which is why the expected list holds only
        // one t_novice_step.
        stat("guide", "\"step\":\"no_such_step\"");
        stat("match_rank_star", "\"star\":12");
        stat("minigame", "\"level\":3");
        JSBridge.propReport("{\"goods_id\":5,\"num\":2}");
        JSBridge.loginOut("{\"coin\":42}");
        // Moves the session start 5.5 s back, so the first logout reports duration 5 in whole
        // seconds. The second call, made right after, expects 0, as if timing restarted at the
        // first.
        MyApplication.onlineTime = System.currentTimeMillis() - 5500;
        JSBridge.loginOutUp();
        JSBridge.loginOutUp();
        assertEquals(List.of("t_novice_step {\"novice_step\":2}",
                "t_activity {\"activity_name\":1,\"activity_step\":12}",
                "t_activity {\"activity_name\":2,\"activity_step\":3}",
                "t_goods_flow {\"goods_id\":5,\"num\":2}",
                "t_logout {\"duration\":5,\"parts_total\":42}",
                "t_logout {\"duration\":0,\"parts_total\":42}"), sent());
    }

    @Test
    public void csvSkipsLinesWithoutComma() throws Exception {
        // Writes a zip with an assets/ entry and opens it as an APK, so the AssetManager serves
        // steps.csv without the app's own assets.
        File apk = tmp.newFile("assets.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/steps.csv"));
            // "note" has no comma and the blank lines are empty, so only cook_dish and serve_guest
            // are expected in the map, with their values kept as text.
            zip.write("cook_dish,2\nnote\n\nserve_guest,3\n\n".getBytes());
        }
        AssetManager assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
        // Only getAssets is overridden; every other Context call goes to the application.
        ContextWrapper context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            public AssetManager getAssets() { return assets; }
        };
        assertEquals(Map.of("cook_dish", "2", "serve_guest", "3"), CsvCreator.createMap(context, "steps.csv"));
    }
}
