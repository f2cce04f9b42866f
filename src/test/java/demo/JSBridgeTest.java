/*
 * Calls the JSBridge methods the game's JS calls and checks what they reply and what they start:
 * region and language answers for several default locales, the pages and social groups they open,
 * and device features such as vibration, clipboard, a lasting user id, restarting, and sharing an
 * image. Locale.setDefault changes the whole JVM, so the locale from before each test is put back
 * afterwards. TestSupport.launch starts MainActivity first where a call needs it; the started
 * intents are read back from the application's shadow.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVibrator;

/** Region and language, links and device calls, as the game's JS makes them. */
@RunWith(RobolectricTestRunner.class)
public class JSBridgeTest {
    /**
     * Read when the test object is built, before any test changes the locale.
     */
    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    /**
     * Each call's answer is read back through TestSupport.replies; the four first replies and
     * getLanguage are joined into one string.
     */
    private static String region() {
        JSBridge.isTwHkMo();
        JSBridge.brokeGiftJudge();
        JSBridge.speArea();
        JSBridge.getAppLang();
        return TestSupport.replies("isTwHkMo").get(0) + TestSupport.replies("brokeGiftJudge").get(0)
                + TestSupport.replies("speArea").get(0) + TestSupport.replies("getAppLang").get(0)
                + JSBridge.getLanguage();
    }

    @Test
    public void regionAndLanguage() {
        // Each row holds language, country and the expected joined string; for th, TH that is
        // true, true, 33 and th_th.
        List<String[]> cases = Arrays.asList(
                new String[]{"th", "TH", "truetrue33th_th"},
                new String[]{"zh", "TW", "truefalse11zh_tw"},
                new String[]{"zh", "SG", "falsetrue20zh_sg"},
                new String[]{"en", "US", "falsefalse42en_us"},
                new String[]{"fr", "", "falsefalse41fr_"});
        for (String[] c : cases) {
            // region reads only the first recorded reply of each call, so every case starts from
            // an empty log.
            org.robolectric.shadows.ShadowLog.reset();
            Locale.setDefault(new Locale(c[0], c[1]));
            // The language and country name the failing row in the message.
            assertEquals(c[0] + c[1], c[2], region());
        }
    }

    private static Intent nextStarted() {
        // Takes the oldest intent not yet read; null when nothing more was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void linksOpenTheirPages() {
        TestSupport.launch();
        // The region decides which group the line link opens.
        Locale.setDefault(new Locale("th", "TH"));
        JSBridge.showPrivacy();
        assertEquals("https://www.studio.example/privacy-policy.html", nextStarted().getDataString());
        JSBridge.showTOS();
        assertEquals("https://www.studio.example/terms.html", nextStarted().getDataString());
        JSBridge.joinSocial("line");
        assertEquals("https://line.me/ti/g/example-th", nextStarted().getDataString());
        // Under the US locale, fbGroup opens a group page with ACTION_VIEW.
        Locale.setDefault(Locale.US);
        JSBridge.joinSocial("fbGroup");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.facebook.com/groups/example-group-tw", intent.getDataString());
        JSBridge.joinSocial("other");
        // An unknown social key starts nothing.
        assertNull(nextStarted());
    }

    @Test
    public void deviceCalls() {
        MainActivity activity = TestSupport.launch();
        JSBridge.vibrateShort();
        // Runs the posted work so that the vibration has happened.
        TestSupport.idle();
        ShadowVibrator vibrator = shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        assertEquals(15, vibrator.getMilliseconds());

        JSBridge.clipboardData("code-123");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Two calls, a new launch and a third call must all give the same 36-character id.
        JSBridge.getAppUID();
        JSBridge.getAppUID();
        TestSupport.launch();
        JSBridge.getAppUID();
        List<String> uids = TestSupport.replies("getAppUID");
        assertEquals(36, uids.get(0).length());
        assertEquals(Arrays.asList(uids.get(0), uids.get(0), uids.get(0)), uids);

        // checkExit turns System.exit into an exception, so restartApp cannot end the test JVM;
        // the empty checkPermission lets every other check pass.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission perm) { }
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            JSBridge.restartApp();
            throw new AssertionError("restartApp did not end the process");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed even when the assertions fail, so later tests can exit normally.
            System.setSecurityManager(null);
        }
        // restartApp starts MainActivity again in a cleared task before it exits.
        Intent restart = nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharesAnImage() throws Exception {
        MainActivity activity = TestSupport.launch();
        // Registered under the "media" authority, so the media store calls made while sharing
        // reach MediaProvider.
        org.robolectric.Robolectric.buildContentProvider(MediaProvider.class).create("media");
        java.io.File image = new java.io.File(activity.getCacheDir(), "shot.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        JSBridge.share(image.getPath());
        // The send intent comes wrapped in a chooser, with an image type and a stream extra.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    /** The device's media store, as far as insertImage uses it. */
    public static class MediaProvider extends android.content.ContentProvider {
        /**
         * The answers insertImage needs: insert returns the given URI with 1 appended, and
         * openFile opens a new temporary file for reading and writing.
         */
        public boolean onCreate() { return true; }
        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(android.net.Uri u) { return "image/jpeg"; }
        public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return android.net.Uri.withAppendedPath(u, "1"); }
        public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 1; }
        public android.os.ParcelFileDescriptor openFile(android.net.Uri u, String mode) throws java.io.FileNotFoundException {
            try {
                return android.os.ParcelFileDescriptor.open(java.io.File.createTempFile("media", ".jpg"),
                        android.os.ParcelFileDescriptor.MODE_READ_WRITE);
            } catch (java.io.IOException e) {
                // The IOException is wrapped because openFile may only throw
                // FileNotFoundException.
                throw new java.io.FileNotFoundException(e.getMessage());
            }
        }
    }
}
