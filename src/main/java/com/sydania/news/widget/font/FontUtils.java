/*
 * Resolves Typefaces from the app's font assets and applies them to text views. apply picks a font
 * from a view's XML attributes: either a brand font named in the app config or a fixed index. Both
 * lookups go through static caches, so each key's asset is read only once. TypefaceSpan applies a
 * chosen Typeface to a span of text.
 */
package com.sydania.news.widget.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.sydania.news.R;
import com.sydania.news.App;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.model.config.BrandCustomization;

import java.util.HashMap;

public class FontUtils {

    private static final String FONTS_DIR_NAME = "fonts";

    /**
     * One slot for each index 0 to 4 handled by createTypefaceByIndex. Slots are filled lazily on
     * first request.
     */
    private static final Typeface[] typefaceCache = new Typeface[5];
    /**
     * Keyed by the requested name, including unknown names, which map to the Averta-Regular
     * fallback.
     */
    private static final HashMap<String, Typeface> typefaceByName = new HashMap<>();

    public static void apply(TextView view, Context context, AttributeSet attrs) {
        // Light (index 0) is used when no attribute is set or the app config has no brand
        // customization.
        Typeface typeface = getTypefaceByIndex(0);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            // The brand font attribute wins over typeface. A value of 0 picks the primary brand
            // font, and any other value picks the secondary one.
            if (ta.hasValue(R.styleable.CustomTextView_brandCustomizationFont)) {
                int index = ta.getInt(R.styleable.CustomTextView_brandCustomizationFont, 1);
                BrandCustomization branding = AppConfigManager.getInstance().getAppConfig().brandCustomization;
                if (branding != null) {
                    typeface = getTypeface(index == 0 ? branding.primaryFont : branding.secondaryFont);
                }
            } else if (ta.hasValue(R.styleable.CustomTextView_typeface)) {
                int fontValue = ta.getInt(R.styleable.CustomTextView_typeface, 0);
                typeface = getTypefaceByIndex(fontValue);
            }
            // A TypedArray must be recycled once its values have been read.
            ta.recycle();
        }

        // Subpixel positioning is ORed into the existing flags rather than replacing them.
        view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        view.setTypeface(typeface);
    }

    /**
     * A miss builds the typeface and caches it under the name. fontName must not be null, because
     * the String switch in createTypefaceByName throws NullPointerException on null.
     */
    public static Typeface getTypeface(String fontName) {
        Typeface typeface = typefaceByName.get(fontName);
        if (typeface == null) {
            typeface = createTypefaceByName(fontName);
            typefaceByName.put(fontName, typeface);
        }
        return typeface;
    }

    /**
     * Averta names map to .otf files and Merriweather names to .ttf files under the fonts asset
     * directory; for example, "Merriweather-Light" gives fonts/Merriweather-Light.ttf. Any other
     * name is logged and falls back to Averta-Regular.
     */
    private static Typeface createTypefaceByName(String fontName) {
        String fontFilename;
        switch (fontName) {
            case "Averta-Bold":
            case "Averta-BoldItalic":
            case "Averta-Light":
            case "Averta-LightItalic":
            case "Averta-Regular":
            case "Averta-RegularItalic":
                fontFilename = FONTS_DIR_NAME + "/" + fontName + ".otf";
                break;
            case "Merriweather-Bold":
            case "Merriweather-BoldItalic":
            case "Merriweather-Italic":
            case "Merriweather-Light":
            case "Merriweather-LightItalic":
            case "Merriweather-Regular":
            case "Merriweather-HeavyItalic":
                fontFilename = FONTS_DIR_NAME + "/" + fontName + ".ttf";
                break;
            default:
                Log.e("FontUtils", "Unknown 'typefaceValue' attribute value " + fontName);
                fontFilename = FONTS_DIR_NAME + "/" + "Averta-Regular.otf";
                break;
        }
        return Typeface.createFromAsset(App.getAppContext().getAssets(), fontFilename);
    }


    /**
     * Valid indices are 0 to 4. Other values throw, since the cache array has only five slots.
     */
    public static Typeface getTypefaceByIndex(int index) {
        Typeface typeface = typefaceCache[index];
        if (typeface == null) {
            typeface = createTypefaceByIndex(index);
            typefaceCache[index] = typeface;
        }
        return typeface;
    }

    private static Typeface createTypefaceByIndex(int index) throws IllegalArgumentException {
        String fontFilename;
        switch (index) {
            case 0: // light
                fontFilename = FONTS_DIR_NAME + "/" + "Averta-Light.otf";
                break;
            case 1: // regular
                fontFilename = FONTS_DIR_NAME + "/" + "Averta-Regular.otf";
                break;
            case 2: // bold
                fontFilename = FONTS_DIR_NAME + "/" + "Averta-Bold.otf";
                break;
            case 3: // merriweather bold
                fontFilename = FONTS_DIR_NAME + "/" + "Merriweather-Bold.ttf";
                break;
            case 4: // merriweather light
                fontFilename = FONTS_DIR_NAME + "/" + "Merriweather-Light.ttf";
                break;
            default:
                throw new IllegalArgumentException("Unknown 'typefaceValue' attribute value " + index);
        }
        return Typeface.createFromAsset(App.getAppContext().getAssets(), fontFilename);
    }

    /**
     * Setting the typeface in both the measure and the draw state keeps the measured width of the
     * span consistent with how it is drawn.
     */
    public static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        public TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateMeasureState(TextPaint p) {
            p.setTypeface(typeface);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setTypeface(typeface);
        }
    }
}
