package demo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;

import com.adjust.sdk.Adjust;

import java.util.UUID;

import obtavia.billing.GPPayManager;
import obtavia.maxAds.AdsManager;

/**
 * Hosts the game. Shows the loading splash, then sets up ads and billing for JSBridge.
 */
public class MainActivity extends Activity {
    public static SplashDialog mSplashDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSBridge.mMainActivity = this;

        // The app's user id that getAppUID reads: made on the first start, kept after that.
        SharedPreferences user_info = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (!user_info.contains("uuid")) {
            user_info.edit().putString("uuid", UUID.randomUUID().toString()).apply();
        }

        mSplashDialog = new SplashDialog(this);
        mSplashDialog.showSplash();

        AdsManager.shareManager().init(this);
        GPPayManager.shareManager().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    public void vibrateShort() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(15);
    }
}
