/*
 * Color arithmetic on packed ARGB ints, plus helpers that apply the app's brand colors. The
 * branding getters read brandCustomization from the current app config on each call and fall back
 * to fixed defaults when it is null. The OrDefault setters use the passed color when it is not
 * null, and otherwise one of those getters.
 */
package com.sydania.news.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.model.config.BrandCustomization;

public class ColorUtils {

    /**
     * Scales only the HSV value and leaves hue, saturation and alpha alone. A value of 0.8 with
     * factor 0.5 becomes 0.4; factors above 1 lighten, capped at a value of 1.
     */
    public static int darken(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.min(hsv[2] * factor, 1);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Multiplies red, green and blue by factor and truncates toward zero, keeping alpha. Results
     * below 0 are raised to 0; for example, red 200 at factor 0.5 becomes 100.
     */
    public static int scaleRgb(int color, float factor) {
        int a, r, g, b;
        a = Color.alpha(color);
        r = Color.red(color);
        g = Color.green(color);
        b = Color.blue(color);
        return Color.argb(a, Math.max((int) (r * factor), 0), Math.max((int) (g * factor), 0), Math.max((int) (b * factor), 0));
    }

    /**
     * Rounds the scaled alpha: 255 at factor 0.5 is 127.5, which rounds to 128. RGB is unchanged.
     */
    public static int scaleAlpha(int color, float factor) {
        int a, r, g, b;
        a = Color.alpha(color);
        r = Color.red(color);
        g = Color.green(color);
        b = Color.blue(color);
        return Color.argb(Math.round(a * factor), r, g, b);
    }

    /**
     * Maps the enabled, disabled, unchecked and pressed states all to the same color, so the list
     * resolves to that color in every state.
     */
    public static ColorStateList getStateColorList(int color) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_pressed}
        };
        int[] colors = new int[]{
                color,
                color,
                color,
                color
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Makes the same choice as getPrimaryColor: the brand background color when branding is set,
     * else the frn_color_primary resource.
     */
    public static void setBackgroundToPrimaryColor(View view) {
        BrandCustomization branding = AppConfigManager.getInstance().getCurrentConfig().brandCustomization;
        if (branding != null) {
            view.setBackgroundColor(branding.backgroundColor);
        } else {
            view.setBackgroundColor(App.getAppContext().getResources().getColor(R.color.frn_color_primary));
        }
    }

    public static void setBackgroundColorOrDefault(View view, Integer color) {
        if (color != null) {
            view.setBackgroundColor(color);
        } else {
            view.setBackgroundColor(getPrimaryColor());
        }
    }


    public static void setTextColorOrDefault(TextView view, Integer color) {
        if (color != null) {
            view.setTextColor(color);
        } else {
            view.setTextColor(getTextColor());
        }
    }

    public static void setTintOrDefault(Drawable drawable, Integer color) {
        if (color != null) {
            drawable.setTint(color);
        } else {
            drawable.setTint(getTextColor());
        }
    }

    public static int getPrimaryColor() {
        BrandCustomization branding = AppConfigManager.getInstance().getCurrentConfig().brandCustomization;
        if (branding != null) {
            return branding.backgroundColor;
        } else {
            return App.getAppContext().getResources().getColor(R.color.frn_color_primary);
        }
    }

    /**
     * Returns the brand foreground color, or white without branding. It is also the default tint
     * in setTintOrDefault.
     */
    public static int getTextColor() {
        BrandCustomization branding = AppConfigManager.getInstance().getCurrentConfig().brandCustomization;
        if (branding != null) {
            return branding.foregroundColor;
        } else {
            return Color.WHITE;
        }
    }

    /**
     * Unlike getPrimaryColor, falls back to black rather than the primary color resource when
     * there is no branding.
     */
    public static int getFallbackColor() {
        BrandCustomization branding = AppConfigManager.getInstance().getCurrentConfig().brandCustomization;
        if (branding != null) {
            return branding.backgroundColor;
        } else {
            return Color.BLACK;
        }
    }

    /**
     * Prepends '#' only when it is missing, so "FF0000" becomes "#FF0000" and "#FF0000" is
     * returned as is. A null argument throws NullPointerException.
     */
    public static String ensureHashPrefix(String colorCode) {
        if (!colorCode.startsWith("#")) {
            colorCode = "#" + colorCode;
        }
        return colorCode;
    }
}
