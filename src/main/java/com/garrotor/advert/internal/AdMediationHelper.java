package com.garrotor.advert.internal;

import android.content.Context;
import android.text.TextUtils;

import com.garrotor.advert.Category;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveLogger;
import com.garrotor.advert.mediation.DFPExtras;
import com.garrotor.advert.mediation.VerveExtras;

import java.util.Map;
import java.util.TreeMap;

/**
 * What the mediation adapters share: server extras, Verve extras, the partner keyword and the
 * device class.
 */
public final class AdMediationHelper {

    /** The server extras key, in any case, that carries the partner keyword. */
    private static final String PARTNER_KEYWORD = "partnerKeyword";

    private AdMediationHelper() { }

    /**
     * Copies the server extras into a map whose keys match in any case, with keys and values
     * trimmed and null entries dropped.
     */
    public static Map<String, String> convertServerExtras(Map<String, String> serverExtras) {
        Map<String, String> converted = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, String> entry : serverExtras.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                converted.put(entry.getKey().trim(), entry.getValue().trim());
            }
        }
        return converted;
    }

    /**
     * The VerveExtras the publisher put in the local extras under "Verve Ad Network", or default
     * ones; either way with a category.
     */
    public static VerveExtras createExtras(Context context, String className, Map<String, Object> localExtras) {
        Object given = localExtras != null ? localExtras.get("Verve Ad Network") : null;
        VerveExtras extras;
        if (given instanceof VerveExtras) {
            extras = (VerveExtras) given;
        } else {
            VerveLogger.info(context.getString(R.string.info_mediation_extrasVerveMissing, className));
            extras = new VerveExtras();
        }

        if (extras.getCategory() == null) {
            extras.setCategory(Category.NEWS_AND_INFORMATION);
            VerveLogger.info(context.getString(R.string.info_mediation_categoryNotSet, className));
        }
        return extras;
    }

    /**
     * The server extras' partner keyword, else the one of the Verve extras; null when neither
     * has one.
     */
    public static String getPartnerKeyword(Context context, String className, Map<String, String> serverExtras, VerveExtras verveExtras) {
        String keyword = serverExtras.get(PARTNER_KEYWORD);
        if (TextUtils.isEmpty(keyword)) {
            keyword = verveExtras.getPartnerKeyword();
        }
        return TextUtils.isEmpty(keyword) ? null : keyword;
    }

    /**
     * The partner keyword of the DFP extras; null when there is none.
     */
    public static String getPartnerKeyword(Context context, String className, DFPExtras dfpExtras) {
        String keyword = dfpExtras != null ? dfpExtras.getPartnerKeyword() : null;
        return TextUtils.isEmpty(keyword) ? null : keyword;
    }

    /** Tablets are devices whose smallest screen width is at least 600dp. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
