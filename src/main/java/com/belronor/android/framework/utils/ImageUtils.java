package com.belronor.android.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * An image from the app's assets, or null when it is missing.
     */
    public static Bitmap loadAsset(String name) {
        try (InputStream in = ContextUtils.getContext().getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Without a bitmap the drawable resource defaultResId is used, or null for -1.
     */
    public static Drawable toDrawable(Bitmap bitmap, Context context, int defaultResId) {
        if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        return defaultResId == -1 ? null : ContextCompat.getDrawable(context, defaultResId);
    }
}
