/*
 * Answers an Ad Manager interstitial request with a Verve InterstitialAd. It registers itself,
 * then checks the SDK switch and the partner keyword, and reports failures as invalid requests.
 * Unlike the banner, no context check runs. It then builds the ad with the phone or tablet size
 * and maps each Verve callback to the Ad Manager listener. The ad and the listener are kept in
 * fields because showInterstitial runs later and must display the ad and report it as opened.
 */
package com.garrotor.advert.mediation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.garrotor.advert.AdError;
import com.garrotor.advert.FullscreenAdSize;
import com.garrotor.advert.InterstitialAd;
import com.garrotor.advert.InterstitialAdListener;
import com.garrotor.advert.OnLeaveApplicationListener;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.VerveLogger;
import com.garrotor.advert.internal.AdMediationHelper;

/**
 * Ad Manager custom event that shows a Verve interstitial. The server parameter is the partner
 * keyword; without one, the keyword of the DFPExtras is used.
 */
@Keep
public class VerveCustomEventInterstitial extends VerveDFPCustomEvent implements CustomEventInterstitial {

    private static final String TAG = "VerveCustomEventInterstitial";
    // Ad Manager's error codes
    private static final int ERROR_CODE_INTERNAL_ERROR = 0;
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final int ERROR_CODE_NO_FILL = 3;

    private InterstitialAd interstitialAd;
    /**
     * Kept for showInterstitial, which reports the opening outside the request call.
     */
    private CustomEventInterstitialListener listener;

    @Override
    public void requestInterstitialAd(Context context, final CustomEventInterstitialListener listener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        // Runs before any check, so rejected requests are registered as well.
        AdapterRegistry.register(context, getClass());

        if (!VerveAdSDK.isOn(context)) {
            VerveLogger.error(context.getString(R.string.error_mediation_sdkOff, TAG));
            // An SDK that is switched off fails as an invalid request, before any extras are read.
            listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            return;
        }

        DFPExtras extras = getAndValidateExtras(context, TAG, true, customEventExtras);
        String keyword = getAndValidatePartnerKeyword(context, TAG, serverParameter, extras);
        // Null means neither source had a keyword, so no ad is requested.
        if (keyword == null) {
            VerveLogger.error(context.getString(R.string.error_mediation_partnerKeywordEmpty, TAG));
            listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            return;
        }
        VerveLogger.info(context.getString(R.string.info_mediation_partnerKeyword, TAG, keyword));

        // Set only once every check has passed, together with the ad below.
        this.listener = listener;
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdKeyword(keyword);
        // Devices whose smallest width is at least 600dp get the tablet fullscreen size.
        interstitialAd.setInterstitialAdSize(AdMediationHelper.isTablet(context) ? FullscreenAdSize.TABLET : FullscreenAdSize.PHONE);
        interstitialAd.setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onAdReady() {
                listener.onAdLoaded();
            }

            @Override
            public void onAdFailed(AdError error) {
                // A Verve failure maps to Ad Manager's internal error (0), and an empty answer
                // maps to no fill (3).
                listener.onAdFailedToLoad(ERROR_CODE_INTERNAL_ERROR);
            }

            @Override
            public void onNoAdReturned() {
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }

            @Override
            public void onAdClosed() {
                // Closing the ad is reported to Ad Manager.
                listener.onAdClosed();
            }
        });
        interstitialAd.setOnLeaveAppListener(new OnLeaveApplicationListener() {
            @Override
            public void onLeaveApplication() {
                // Leaving the app through the ad is reported as onAdLeftApplication.
                listener.onAdLeftApplication();
            }
        });
        // The load is asynchronous, and onAdReady signals that showInterstitial can display the
        // ad.
        interstitialAd.requestAd(extras.createAdRequest());
    }

    /** Does nothing unless the ad has loaded. */
    @Override
    public void showInterstitial() {
        // The field is null when the request failed early or after onDestroy, so those cases show
        // nothing.
        if (interstitialAd != null && interstitialAd.isAdReady()) {
            interstitialAd.display();
            // Reported only after display was called, so Ad Manager never hears of an ad that was
            // not shown.
            listener.onAdOpened();
        }
    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            // Cleans up, then clears the field so a second onDestroy or a later show does nothing.
            interstitialAd.cleanUp();
            interstitialAd = null;
        }
    }

    /**
     * An interstitial has no view state to pause or resume, so both lifecycle calls are empty.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
