package obtavia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the game's review page on the TapTap store.
 */
public class TapReviewUtil {
    // The game's review page on the store
    public static String REVIEW_URL = "https://www.taptap.cn/app/000000/review";

    public static void show(Activity activity) {
        Uri uri = Uri.parse(REVIEW_URL);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
