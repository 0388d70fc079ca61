/*
 * Holds brand colours and fonts from the config; applyColors() turns the hex strings into colour
 * ints and must run before foregroundColor or backgroundColor are read, as AppConfig.initialize()
 * and refresh() do.
 */
package com.sydania.news.model.config;

import android.graphics.Color;

import com.sydania.news.App;
import com.sydania.news.util.ColorUtils;
import com.google.gson.annotations.SerializedName;
import com.sydania.news.R;

/**
 * Brand specific UI customizations
 */
public final class BrandCustomization  {

    @SerializedName("primaryForegroundColor")
    private String primaryForegroundColorHex;
    @SerializedName("primaryBackgroundColor")
    private String primaryBackgroundColorHex;

    @SerializedName("primaryFont")
    public String primaryFont = "merriweather_bold";

    @SerializedName("secondaryFont")
    public String secondaryFont = "averta_regular";

    @SerializedName("showCategoryPager")
    public boolean showCategoryPager = true;

    @SerializedName("displayMode")
    public int displayMode;

    // computed from the hex colors
    public Integer foregroundColor;
    public Integer backgroundColor;

    /**
     * An unset foreground becomes -1, which as an ARGB int is 0xFFFFFFFF; an unset background
     * takes the app's primary colour resource. Color.parseColor throws IllegalArgumentException
     * for text it cannot parse.
     */
    public void applyColors() {
        foregroundColor = primaryForegroundColorHex != null ?
                Color.parseColor(ColorUtils.ensureHashPrefix(primaryForegroundColorHex)) : -1;

        backgroundColor = primaryBackgroundColorHex != null ?
                Color.parseColor(ColorUtils.ensureHashPrefix(primaryBackgroundColorHex))
                : App.getAppContext().getResources().getColor(R.color.frn_color_primary);
    }
}
