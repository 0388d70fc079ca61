/*
 * Base class for banner adapters. attachTo records the container, takes any earlier ad view out of
 * it, clears its background and starts loadAd. Each subclass calls attachView from its load
 * callback, so the view is added only once an ad has arrived.
 */
package com.sydania.news.ads.banner;

import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sydania.news.R;

public abstract class BannerAd {

    /**
     * Optional location. Subclasses add it to their ad request only when it is non-null.
     */
    protected Location location;

    private ViewGroup container;


    /**
     * The parent check stops a repeated load callback from adding the same view twice. The ad
     * background appears only together with a shown view.
     */
    protected void attachView() {
        if (getView().getParent() == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            container.addView(getView(), lp);
            container.setBackgroundResource(R.drawable.ad_background);
        }
    }


    public void attachTo(ViewGroup container) {
        this.container = container;
        container.removeView(getView());
        container.setBackgroundResource(0);
        loadAd();
    }

    public final void setLocation(Location location) {
        this.location = location;
    }

    protected abstract View getView();

    public abstract void loadAd();

    public abstract void pause();

    public abstract void resume();

    public abstract void destroy();

}
