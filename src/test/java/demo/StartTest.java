/*
 * Launches MainActivity through TestSupport and checks the state a start leaves behind: the bridge
 * points at the activity, the splash dialog is showing, and the application's analytics and the
 * billing manager are set up. The splash test drives the dialog through JSBridge calls and
 * advances the main looper to see colors, tips, percent and hiding take effect. The last test runs
 * the application's onCreate again with network permission and offline mode, then reads Adjust's
 * internal handler by reflection to check that its foreground state follows pause and resume.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.adjust.sdk.ActivityHandler;
import com.adjust.sdk.Adjust;
import com.kgjoys.lddpd.R;

import obtavia.MyApplication;
import obtavia.billing.GPPayManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start: MainActivity launched from the manifest, with its splash, ads, billing and analytics. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchesWithSplashAndServices() {
        MainActivity activity = TestSupport.launch();
        assertSame(activity, JSBridge.mMainActivity);
        // The splash is the newest dialog shown.
        assertSame(MainActivity.mSplashDialog, ShadowDialog.getLatestDialog());
        assertTrue(MainActivity.mSplashDialog.isShowing());
        assertNotNull(MyApplication.thinkingInstance);
        assertNotNull(MyApplication.self.mFirebaseAnalytics);
        assertNotNull(GPPayManager.shareManager().billingDataSource);
    }

    @Test
    public void splashFollowsJs() throws Exception {
        TestSupport.launch();
        SplashDialog splash = MainActivity.mSplashDialog;
        JSBridge.setFontColor("#FF112233");
        JSBridge.setTips(new JSONArray("[\"first\", 2]"));
        JSBridge.bgColor("#FF445566");
        // The percent text drops the fraction, so 99.9 shows as 99%.
        JSBridge.loading(99.9);
        JSBridge.showTextInfo(false);
        // Runs the UI work posted by the bridge calls.
        TestSupport.idle();
        TextView tips = splash.findViewById(R.id.splash_tips);
        TextView percent = splash.findViewById(R.id.splash_percent);
        assertEquals("first", tips.getText().toString());
        assertEquals(0xFF112233, percent.getCurrentTextColor());
        assertEquals("99%", percent.getText().toString());
        assertEquals(0xFF445566, ((ColorDrawable) splash.findViewById(R.id.splash_root).getBackground()).getColor());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.splash_text).getVisibility());
        // After three seconds the next tip shows, and the number 2 is shown as text.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals("2", tips.getText().toString());
        JSBridge.hideSplash();
        TestSupport.idle();
        assertTrue(!splash.isShowing());
    }

    @Test
    public void adjustFollowsTheForeground() throws Exception {
        // INTERNET as a device grants it at install, offline so that nothing is sent; then the app's start again
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Adjust.setOfflineMode(true);
        // Runs onCreate again so Adjust starts with the permission and offline mode above.
        MyApplication.self.onCreate();
        // The handler is a private field, so it is read by reflection.
        java.lang.reflect.Field handler = Adjust.getDefaultInstance().getClass().getDeclaredField("activityHandler");
        handler.setAccessible(true);
        try {
            TestSupport.launch();
            ActivityHandler adjust = (ActivityHandler) handler.get(Adjust.getDefaultInstance());
            assertTrue(adjust.getInternalState().isInForeground());
            // Pausing the activity puts Adjust in the background; resuming brings it back.
            TestSupport.controller.pause();
            assertTrue(adjust.getInternalState().isInBackground());
            TestSupport.controller.resume();
            assertTrue(adjust.getInternalState().isInForeground());
        } finally {
            // Teardown runs even after a failure, so the Adjust instance does not carry over into
            // other tests.
            Adjust.getDefaultInstance().teardown();
        }
    }
}
