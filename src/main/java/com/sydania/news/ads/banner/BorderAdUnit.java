/*
 * A FrameLayout that holds at most one banner at a time, with a capped height. Callers set the
 * behaviour, target and content URL first. loadAd then destroys any current banner, picks a
 * keyword and has BannerFactory build a new banner that attaches itself to this layout. pauseAd,
 * resumeAd and destroyAd pass the lifecycle on to that banner.
 */
package com.sydania.news.ads.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.sydania.news.R;
import com.sydania.news.model.config.Advertising;

public class BorderAdUnit extends FrameLayout {

    private Advertising.AdTarget adTarget;
    private String adContentUrl;
    private Advertising adBehavior;
    private BannerAd bannerAd;

    /**
     * Height cap in pixels. When the view is built from code, 90 is used as raw pixels. From XML
     * the attribute is converted to pixels, with the same 90 as the fallback.
     */
    private int maxHeight = 90;


    public BorderAdUnit(Context context) {
        super(context);
    }

    public BorderAdUnit(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        applyAttributes(context, attrs);
    }

    public BorderAdUnit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (context == null || attrs == null) return;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BorderAdUnit, 0, 0);
        maxHeight = a.getDimensionPixelSize(R.styleable.BorderAdUnit_maxHeight, 90);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST lets the content make the layout shorter but never taller than maxHeight,
        // whatever height the parent offers.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
    }

    public void loadAd() {
        destroyAd();

        // Without a behaviour, or when hasBannerAd is false, the layout stays empty after
        // destroyAd.
        if (adBehavior != null && adBehavior.hasBannerAd()) {
            String keyword = null;
            // An explicit target wins. Otherwise the first configured target is used, and with no
            // targets the keyword is the empty string, which makes the factory drop the
            // placeholder segment.
            if (adTarget != null && !TextUtils.isEmpty(adTarget.target)) {
                keyword = adTarget.target;
            } else {
                keyword = adBehavior.adTargets.size() > 0 ? adBehavior.adTargets.get(0).target : "";
            }

            bannerAd = BannerFactory.create(getContext(), keyword, false, null, adContentUrl);
            bannerAd.attachTo(this);
        }
    }

    public void setAdTarget(Advertising.AdTarget adTarget) {
        this.adTarget = adTarget;
    }

    public void setAdContentUrl(String adContentUrl) {
        this.adContentUrl = adContentUrl;
    }

    /**
     * A reload happens only when a banner currently exists. The orientation value itself is only
     * logged.
     */
    public void setOrientation(int orientation) {
        if (bannerAd != null) loadAd();
        Log.d("BorderAdUnit", "New ad orientation: " + orientation);
    }

    public void setAdBehavior(Advertising adBehavior) {
        this.adBehavior = adBehavior;
    }

    public void pauseAd() {
        if (bannerAd != null)
            bannerAd.pause();
    }

    public void resumeAd() {
        if (bannerAd != null)
            bannerAd.resume();
    }

    /**
     * The views are removed before the banner is destroyed. Setting bannerAd to null turns later
     * pause, resume and orientation calls into no-ops.
     */
    public void destroyAd() {
        removeAllViews();
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }

}
