// Stand-in for Google Mobile Ads' NativeAd: the stand-in loader never delivers a native ad, so this only names the types.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
