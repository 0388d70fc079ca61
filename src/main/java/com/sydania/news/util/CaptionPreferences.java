/*
 * Reads and writes the caption settings in the default shared preferences and turns them into an
 * ExoPlayer CaptionStyleCompat and a text size. Numbers are stored as strings and parsed on each
 * read, and colors as strings that Color.parseColor accepts. Opacities in percent become the alpha
 * byte of the matching color. Every getter rereads the preferences, so a change takes effect on
 * the next call.
 */
package com.sydania.news.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.sydania.news.R;
import com.google.android.exoplayer2.text.CaptionStyleCompat;

public class CaptionPreferences {
    public static boolean isCaptionEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.setting_key_enable_caption), false);
    }

    public static void setCaptionEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferencesEditor.putBoolean(context.getString(R.string.setting_key_enable_caption), enabled);
        sharedPreferencesEditor.apply();
    }

    /**
     * Parse failures are not caught: a stored color that Color.parseColor rejects throws
     * IllegalArgumentException, and a non-numeric number throws NumberFormatException. Missing
     * keys fall back to opaque white text on opaque black, a white edge color, sans serif and
     * normal style.
     */
    public static CaptionStyleCompat getCaptionStyle(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String textColorStr = sharedPreferences.getString(
                context.getString(R.string.setting_key_caption_text_color), "#FFFFFF");
        int textOpacity = getIntPreference(context, sharedPreferences,
                R.string.setting_key_caption_text_opacity, 100);
        int textColor = Color.parseColor(textColorStr);
        // Converts percent to an alpha byte with integer division: 100 gives 255, and 50 gives
        // 12750 / 100 = 127.
        textColor = withAlpha(textOpacity * 255 / 100, textColor);

        String backgroundColorStr = sharedPreferences.getString(
                context.getString(R.string.setting_key_caption_background_color), "#000000");
        int backgroundOpacity = getIntPreference(context, sharedPreferences,
                R.string.setting_key_caption_background_opacity, 100);
        int backgroundColor = Color.parseColor(backgroundColorStr);
        backgroundColor = withAlpha(backgroundOpacity * 255 / 100, backgroundColor);

        String edgeColorStr = sharedPreferences.getString(
                context.getString(R.string.setting_key_caption_edge_color), "#FFFFFF");
        int edgeColor = Color.parseColor(edgeColorStr);

        int fontTypeCode = getIntPreference(context, sharedPreferences,
                R.string.setting_key_caption_font_type, 1);
        int textStyle = getIntPreference(context, sharedPreferences,
                R.string.setting_key_caption_text_style, 0);
        Typeface typeface;
        switch (fontTypeCode) {
            case 0:
                typeface = Typeface.MONOSPACE;
                break;
            case 1:
                typeface = Typeface.SANS_SERIF;
                break;
            case 2:
                typeface = Typeface.SERIF;
                break;
            default:
                typeface = Typeface.SANS_SERIF;
        }
        // textStyle is passed as the Typeface style, so 0 is normal, 1 bold, 2 italic and 3 bold
        // italic.
        typeface = Typeface.create(typeface, textStyle);

        return new CaptionStyleCompat(textColor, backgroundColor,
                Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, edgeColor, typeface);
    }

    /**
     * Reads an int kept as a string. The default is turned into a string, so a missing key parses
     * back to defaultValue.
     */
    private static int getIntPreference(Context context, SharedPreferences sharedPreferences, int prefKey, int defaultValue) {
        String s = sharedPreferences.getString(context.getString(prefKey), Integer.toString(defaultValue));
        return Integer.parseInt(s);
    }

    public static float getCaptionTextSize(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int settingTextSize = getIntPreference(context, sharedPreferences, R.string.setting_key_caption_text_size, 15);
        // Scales linearly from 0.0533 at the default setting of 15: a setting of 30 gives 0.1066,
        // and 10 gives about 0.0355.
        return 0.0533f * (float) settingTextSize / 15.0f;
    }

    private static int withAlpha(int alpha, int color) {
        // Keeps only the low byte of alpha and the RGB bits of color, so any alpha the color had
        // is replaced: alpha 127 on 0xFFFFFFFF gives 0x7FFFFFFF.
        alpha &= 0xFF;
        color &= 0x00FFFFFF;
        color |= alpha << 24;
        return color;
    }
}
