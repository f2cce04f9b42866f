/*
 * Checks that JSBridge.storeReview, after a launch and a looper drain, starts an ACTION_VIEW
 * intent for TapReviewUtil.REVIEW_URL with only FLAG_ACTIVITY_NEW_TASK set.
 */
package obtavia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import demo.JSBridge;
import demo.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapReviewUtilTest {
    @Test
    public void storeReviewOpensReviewPage() {
        TestSupport.launch();
        JSBridge.storeReview();
        TestSupport.idle();
        Intent i = shadowOf(JSBridge.mMainActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(TapReviewUtil.REVIEW_URL, i.getDataString());
        // assertEquals on getFlags requires exactly this flag, not merely that it is present.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
    }
}
