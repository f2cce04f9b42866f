package demo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;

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

        mSplashDialog = new SplashDialog(this);
        mSplashDialog.showSplash();

        AdsManager.shareManager().init(this);
        GPPayManager.shareManager().init(this);
    }

    public void vibrateShort() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(15);
    }
}
