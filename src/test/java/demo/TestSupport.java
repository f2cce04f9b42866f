/*
 * Helpers that put the app into a freshly launched state for each Robolectric test and then read
 * back what it logged. launch sets three singleton fields to null by reflection and resets two
 * JSBridge statics. It then starts the package's launcher activity through an ActivityController,
 * kept in controller, and drains the main looper. logs collects the messages of one tag from
 * ShadowLog, and replies narrows the LayaAir tag to the callbacks for one JSBridge method. Both
 * read everything ShadowLog holds, including startup messages, unless a test clears it first.
 */
package demo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as Android would and reads what the stand-ins were given. */
public class TestSupport {
    /**
     * Pairs of class name and static field name. launch sets each field to null so that a
     * singleton left by an earlier test in the same JVM is not reused.
     */
    private static final String[][] SINGLETONS = {
            {"obtavia.maxAds.AdsManager", "singleton"},
            {"obtavia.billing.GPPayManager", "singleton"},
            {"obtavia.billing.BillingDataSource", "sInstance"}};
    /** The last started MainActivity's lifecycle, to pause or resume it as Android would. */
    public static ActivityController<? extends MainActivity> controller;

    public static MainActivity launch() {
        try {
            for (String[] s : SINGLETONS) {
                // A wrong class or field name throws ReflectiveOperationException, which the catch
                // turns into a test failure.
                Field f = Class.forName(s[0]).getDeclaredField(s[1]);
                f.setAccessible(true);
                // Passing null as the target works only because these fields are static.
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // JSBridge statics also outlive a test, so isAds goes back to true and userInfo to null
        // before each launch.
        JSBridge.isAds = true;
        JSBridge.userInfo = null;
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The launch intent names the launcher activity declared in the manifest, as a tap on the
        // home screen would.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            // setup runs create, start, postCreate, resume and visible. asSubclass throws
            // ClassCastException if the launcher class is not a MainActivity.
            controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class), intent)
                    .setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // Runs the tasks the activity posted during setup, so launch returns only after they have
        // run.
        idle();
        return controller.get();
    }

    public static void idle() {
        // Runs every task that is due now on the paused main looper without moving its clock, so
        // delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    /** The values JSBridge sent to JS for that method, in order. */
    public static List<String> replies(String method) {
        // Example: for getSaveData, the message "CallBackToJS JSBridge.getSaveData {..}" gives
        // "{..}", and a bare prefix gives "". The trailing space stops a longer method name such
        // as getSaveDataX from matching.
        String prefix = "CallBackToJS JSBridge." + method + " ";
        List<String> out = new ArrayList<>();
        for (String msg : logs("LayaAir")) {
            if (msg.startsWith(prefix)) {
                out.add(msg.substring(prefix.length()));
            }
        }
        return out;
    }
}
