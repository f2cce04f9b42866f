/*
 * Shows a MAX banner fixed to the bottom of the screen, inside a full-screen container laid over
 * the activity's content. It is shown and hidden by changing the container's visibility rather
 * than by reloading.
 */
package obtavia.maxAds;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.kgjoys.lddpd.R;

public class BDMaxBannerAd extends BDMaxAds<BDMaxBannerAd> implements MaxAdViewAdListener {

    private MaxAdView adView;
    private FrameLayout mBannerContainer;
    /**
     * True while showAds was the last call with no hideAds after it; onAdDisplayed uses it to keep
     * a banner nobody asked for invisible.
     */
    private Boolean isShow = false;

    public BDMaxBannerAd() {
    }


    @Override
    protected void createAds() {
        FrameLayout.LayoutParams adViewLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mBannerContainer = new FrameLayout(activity);
        activity.addContentView(mBannerContainer, adViewLayout);

        adView = new MaxAdView(id, activity);
        adView.setListener(this);

        adView.setBackgroundColor(0xffffff);
        // Height comes from a dimension resource, and gravity BOTTOM pins the view to the
        // container's lower edge.
        int heightPx = activity.getResources().getDimensionPixelSize(R.dimen.banner_height);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx);
        params.gravity = Gravity.BOTTOM;
        adView.setLayoutParams(params);

        mBannerContainer.addView(adView);
        adView.loadAd();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        super.onAdDisplayed(ad);

        // A banner can display before anyone asked for it, because createAds loads it at once;
        // this hides the container unless show was requested.
        if (!isShow && mBannerContainer.getVisibility() != View.INVISIBLE)
            mBannerContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
    }

    /**
     * Empty, so the base class's reload and retry calls do nothing for the banner; only the loadAd
     * in createAds requests an ad.
     */
    @Override
    protected void loadAds() {
    }

    @Override
    protected void showAds() {
        isShow = true;
        mBannerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideAds() {
        isShow = false;
        if (mBannerContainer.getVisibility() != View.INVISIBLE)
            mBannerContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getAdsType() {
        return 3;
    }
}
