/*
 * Base RecyclerView adapter that fills rows of view type 100 with native ads taken from
 * NativeAdManager. Each ad is cached by adapter position, so rebinding the same position shows the
 * same ad. onCreateViewHolder inflates the native ad layout only for type 100 and returns null for
 * every other type. destroyAds destroys and clears every cached ad. applyStyle casts its holder to
 * NativeAdViewHolder, so it suits ad rows only.
 */
package com.sydania.news.widget.feed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydania.news.R;
import com.sydania.news.ads.nativeads.NativeAdManager;
import com.sydania.news.widget.nativead.NativeAdViewHolder;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public abstract class NativeAdAdapter extends RecyclerView.Adapter {

    /**
     * Keys are adapter positions. An entry is stored only when the manager returns a non-null ad,
     * so an empty position asks the manager again on its next bind.
     */
    private SparseArray<Object> adsByPosition = new SparseArray<>();
    private LayoutInflater inflater;
    protected int viewType;

    public NativeAdAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void destroyAds() {
        for(int i = 0; i < adsByPosition.size(); i++) {
            Object ad = adsByPosition.valueAt(i);
            // Any cached value that is not a template ad is cast to UnifiedNativeAd.
            if(ad instanceof NativeCustomTemplateAd) {
                ((NativeCustomTemplateAd)ad).destroy();
            } else {
                ((UnifiedNativeAd)ad).destroy();
            }
        }

        // Clearing after destroying makes later binds fetch fresh ads instead of reusing destroyed
        // ones.
        adsByPosition.clear();
    }

    protected void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if(viewType == 100) {
            View view = inflater.inflate(R.layout.frn_list_item_native_ad, parent, false);
            holder = new NativeAdViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 100) {
            NativeAdViewHolder nativeAdHolder = (NativeAdViewHolder)holder;
            // A cached ad wins; otherwise the next ad from the shared manager is taken and cached
            // for this position.
            Object ad = adsByPosition.get(position);
            if (ad == null) {
                ad = NativeAdManager.getInstance().nextAd();
                if (ad != null) {
                    adsByPosition.put(position, ad);
                }
            } else {
                Log.i("NativeAdEnabledAdapter", "Loading pre-fetched ad from SparseArray for position " + position);
            }
            // Template ads call show() after binding; unified ads are bound without touching row
            // visibility; a null ad hides the row with zero height.
            if (ad instanceof NativeCustomTemplateAd) {
                nativeAdHolder.bindTemplateAd((NativeCustomTemplateAd) ad);
                nativeAdHolder.show();
            } else if(ad instanceof UnifiedNativeAd) {
                nativeAdHolder.bindUnifiedAd((UnifiedNativeAd)ad);
            } else {
                nativeAdHolder.hide();
            }
        }
    }

    protected void applyStyle(RecyclerView.ViewHolder holder, Integer textColor, Integer backgroundColor) {
        // backgroundColor may be null (the holder falls back to white), but textColor is unboxed
        // into setTextColor(int), so it must be non-null.
        NativeAdViewHolder adViewHolder = (NativeAdViewHolder)holder;
        adViewHolder.setBackground(backgroundColor);
        adViewHolder.setTextColor(textColor);
    }

}
