/*
 * Shows a full-screen dialog that the back key cannot cancel, with a rotating tip line, a percent
 * label and color setters. setTips shows the first tip and, when there are two or more, schedules
 * nextTip on the main-thread handler. nextTip advances the index with wraparound and reschedules
 * itself. setTips and dismissSplash first remove any pending nextTip, so setTips never starts a
 * second rotation and none stays queued after dismissal.
 */
package demo;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.kgjoys.lddpd.R;

/**
 * Full-screen loading dialog shown over the game until JS calls hideSplash. Tips rotate while it
 * is shown.
 */
public class SplashDialog extends Dialog {
    /**
     * Delay between tips in milliseconds, as postDelayed takes it.
     */
    private static final long TIP_INTERVAL = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View root;
    private final View textInfo;
    private final TextView tipsView;
    private final TextView percentView;
    private String[] tips = new String[0];
    private int tipIndex = 0;

    private final Runnable nextTip = new Runnable() {
        public void run() {
            // Guards the modulo below against a zero length.
            if (tips.length == 0) {
                return;
            }
            // With three tips the index runs 0, 1, 2, 0 and so on.
            tipIndex = (tipIndex + 1) % tips.length;
            tipsView.setText(tips[tipIndex]);
            handler.postDelayed(this, TIP_INTERVAL);
        }
    };

    public SplashDialog(Context context) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        setContentView(R.layout.splash_dialog);
        setCancelable(false);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        root = findViewById(R.id.splash_root);
        textInfo = findViewById(R.id.splash_text);
        tipsView = findViewById(R.id.splash_tips);
        percentView = findViewById(R.id.splash_percent);
    }

    public void showSplash() {
        show();
    }

    public void dismissSplash() {
        handler.removeCallbacks(nextTip);
        dismiss();
    }

    public void setFontColor(int color) {
        tipsView.setTextColor(color);
        percentView.setTextColor(color);
    }

    public void setTips(String[] texts) {
        handler.removeCallbacks(nextTip);
        tips = texts;
        tipIndex = 0;
        // An empty array clears the tip text; a single tip is shown without rotation.
        tipsView.setText(tips.length > 0 ? tips[0] : "");
        if (tips.length > 1) {
            handler.postDelayed(nextTip, TIP_INTERVAL);
        }
    }

    public void setBackgroundColor(int color) {
        root.setBackgroundColor(color);
    }

    public void setPercent(int percent) {
        percentView.setText(percent + "%");
    }

    public void showTextInfo(boolean isShow) {
        // INVISIBLE hides the text but keeps its layout space.
        textInfo.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }
}
