/*
 * Answers an Ad Manager banner request with a Verve AdView. It registers itself, then checks the
 * context, the SDK switch and the partner keyword, and reports any failure at once as an invalid
 * request. After that it builds the view and forwards Verve's load, no-fill, error and click
 * callbacks to the Ad Manager listener. The view is kept in a field so the pause and resume
 * callbacks can reach it.
 */
package com.garrotor.advert.mediation;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.garrotor.advert.Ad;
import com.garrotor.advert.AdClickedListener;
import com.garrotor.advert.AdError;
import com.garrotor.advert.AdListener;
import com.garrotor.advert.AdResponse;
import com.garrotor.advert.AdView;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.VerveLogger;
import com.garrotor.advert.internal.AdMediationHelper;

/**
 * Ad Manager custom event that fills a banner slot with a Verve banner. The server parameter is
 * the partner keyword; without one, the keyword of the DFPExtras is used.
 */
@Keep
public class VerveCustomEventBanner extends VerveDFPCustomEvent implements CustomEventBanner {

    /**
     * Passed to the log messages so they name this adapter.
     */
    private static final String TAG = "VerveCustomEventBanner";
    // Ad Manager's error codes
    private static final int ERROR_CODE_INTERNAL_ERROR = 0;
    /**
     * Used for every setup failure: a failed context check, SDK off, or no keyword.
     */
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Null before a request reaches the build step and after onDestroy.
     */
    private AdView adView;

    @Override
    public void requestBannerAd(Context context, final CustomEventBannerListener listener, String serverParameter, AdSize size, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        // Runs before any check, so rejected requests are registered as well.
        AdapterRegistry.register(context, getClass());

        try {
            // The IllegalArgumentException's message is logged, and the request fails as invalid
            // without building a view.
            validateActivity(context);
        } catch (IllegalArgumentException e) {
            VerveLogger.error(e.getMessage());
            listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            return;
        }

        if (!VerveAdSDK.isOn(context)) {
            VerveLogger.error(context.getString(R.string.error_mediation_sdkOff, TAG));
            listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            return;
        }

        // The extras are used both for the keyword lookup and for the ad request.
        DFPExtras extras = getAndValidateExtras(context, TAG, true, customEventExtras);
        String keyword = getAndValidatePartnerKeyword(context, TAG, serverParameter, extras);
        // Null means no usable keyword was found, so no ad is requested.
        if (keyword == null) {
            VerveLogger.error(context.getString(R.string.error_mediation_partnerKeywordEmpty, TAG));
            listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            return;
        }
        VerveLogger.info(context.getString(R.string.info_mediation_partnerKeyword, TAG, keyword));

        adView = new AdView(context);
        adView.setAdKeyword(keyword);
        // Devices whose smallest width is at least 600dp get the tablet banner.
        adView.setAdSize(AdMediationHelper.isTablet(context) ? com.garrotor.advert.AdSize.TABLET_BANNER : com.garrotor.advert.AdSize.BANNER);
        adView.setAdClickedListener(new AdClickedListener() {
            @Override
            public boolean onAdClicked(Ad ad, Uri uri) {
                // Clicks are reported to Ad Manager.
                listener.onAdClicked();
                return false;
            }
        });
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(AdResponse adResponse) {
                // The view itself is handed over as the loaded banner.
                listener.onAdLoaded(adView);
            }

            @Override
            public void onNoAdReturned(AdResponse adResponse) {
                // An empty answer maps to no fill (3), and a Verve error maps to an internal error
                // (0).
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }

            @Override
            public void onAdPageFinished() {
            }

            @Override
            public void onAdError(AdError adError) {
                listener.onAdFailedToLoad(ERROR_CODE_INTERNAL_ERROR);
            }
        });
        // The load is asynchronous, and its outcome arrives through the AdListener above.
        adView.requestAd(extras.createAdRequest());
    }

    @Override
    public void onDestroy() {
        // Only drops the reference, so any later pause or resume does nothing.
        adView = null;
    }

    @Override
    public void onPause() {
        // The field is null when the request failed early or the adapter was destroyed.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }
}
