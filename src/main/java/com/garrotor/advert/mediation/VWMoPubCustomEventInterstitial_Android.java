/*
 * Adapts the ad SDK's InterstitialAd to the mediation framework's CustomEventInterstitial
 * contract. loadInterstitial checks that the SDK is on, that server extras exist and that a
 * partner keyword can be resolved, and otherwise fails through the framework listener with a
 * configuration error. When every check passes, it builds and requests an ad sized for phone or
 * tablet, with this object as the ad's listener. The ad's callbacks are forwarded to the stored
 * framework listener, with errors and empty responses both reported as no fill. onInvalidate,
 * destroy and a closed ad all release the ad and clear the listener, after which any later
 * callbacks are ignored.
 */
package com.garrotor.advert.mediation;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.garrotor.advert.AdError;
import com.garrotor.advert.FullscreenAdSize;
import com.garrotor.advert.InterstitialAd;
import com.garrotor.advert.InterstitialAdListener;
import com.garrotor.advert.OnLeaveApplicationListener;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.VerveLogger;
import com.garrotor.advert.analytics.AnalyticsTracker;
import com.garrotor.advert.internal.AdMediationHelper;

import java.util.Map;

@Keep
public class VWMoPubCustomEventInterstitial_Android extends CustomEventInterstitial implements InterstitialAdListener, OnLeaveApplicationListener {

    private static final String TAG = "VWMoPubCustomEventInterstitial_Android";
    /**
     * Set only after every check passes, so early failures are reported through the listener
     * argument instead.
     */
    private CustomEventInterstitial.CustomEventInterstitialListener eventListener;
    private InterstitialAd interstitialAd;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> rawServerExtras) {

        // Register the adapter with AdapterRegistry
        AdapterRegistry.register(context, this.getClass());

        // Each early return reports failure only when a listener is given, and leaves both fields
        // unset.
        if (!VerveAdSDK.isOn(context)) {
            final String message = context.getString(R.string.error_mediation_sdkOff, TAG);
            VerveLogger.error(message);

            if (customEventInterstitialListener != null) {
                customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }

            return;
        }

        // Check for parameters in server extras
        if (rawServerExtras == null) {
            final String message2 = context.getString(R.string.error_moPub_serverExtrasNull, TAG);
            VerveLogger.error(message2);

            if (customEventInterstitialListener != null) {
                customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }

            return;
        }

        Map<String, String> serverExtras = AdMediationHelper.convertServerExtras(rawServerExtras);
        VerveExtras verveExtras = AdMediationHelper.createExtras(context, TAG, localExtras);

        // Resolved from the converted server extras together with extras built from the local
        // extras.
        String partnerKeyword = AdMediationHelper.getPartnerKeyword(context, TAG, serverExtras, verveExtras);

        if (TextUtils.isEmpty(partnerKeyword)) {
            final String message = context.getString(R.string.error_mediation_partnerKeywordEmpty, TAG);
            VerveLogger.error(message);
        }

        final String partnerKeywordMsg = context.getString(R.string.info_mediation_partnerKeyword, TAG, partnerKeyword);
        VerveLogger.info(partnerKeywordMsg);

        // The info message above is logged even when the keyword is empty, so the log shows the
        // empty value before the load fails.
        if (TextUtils.isEmpty(partnerKeyword)) {
            if (customEventInterstitialListener != null) {
                customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }

            return;
        }

        // Send analytics data
        AnalyticsTracker.getInstance().track(context, VWMoPubCustomEventInterstitial_Android.class.getSimpleName(), serverExtras, "N/A");

        // Tablets get the tablet fullscreen size, and every other device the phone size.
        boolean isTablet = AdMediationHelper.isTablet(context);
        final FullscreenAdSize adSize = isTablet ? FullscreenAdSize.TABLET : FullscreenAdSize.PHONE;
        // Stored before the request so that callbacks arising from requestAd find the listener.
        eventListener = customEventInterstitialListener;

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdKeyword(partnerKeyword);
        interstitialAd.setInterstitialAdSize(adSize);
        interstitialAd.setInterstitialAdListener(this);
        interstitialAd.setOnLeaveAppListener(this);
        // The outcome arrives later through onAdReady, onAdFailed or onNoAdReturned.
        interstitialAd.requestAd(verveExtras.createAdRequest());
    }

    @Override
    protected void showInterstitial() {
        // If the ad is not loaded yet or was already cleaned up, this returns without notifying
        // the framework.
        if (interstitialAd != null && interstitialAd.isAdReady()) {

            if (interstitialAd.getContext() != null)
                VerveLogger.info(interstitialAd.getContext().getString(R.string.info_moPub_interstitialAdShow, TAG));

            interstitialAd.display();
            if (eventListener != null)
                eventListener.onInterstitialShown();
        }
    }

    /**
     * Cleans up the resources associated with this custom event.
     */
    @Override
    protected void onInvalidate() {
        // Releases the ad and clears the listener, so callbacks after this point are dropped.
        if (interstitialAd != null) {
            interstitialAd.cleanUp();
            interstitialAd = null;
        }

        eventListener = null;
    }


    /******************************* InterstitialAd Listeners ************************************/

    @Override
    public void onAdReady() {
        if (eventListener != null) {

            if (interstitialAd != null && interstitialAd.getContext() != null)
                VerveLogger.info(interstitialAd.getContext().getString(R.string.info_moPub_interstitialAdLoaded, TAG));

            eventListener.onInterstitialLoaded();
        }
    }

    @Override
    public void onAdFailed(AdError error) {
        // The error's cause message is logged, but the framework only sees no fill, the same code
        // as an empty response.
        if (eventListener != null) {

            if (interstitialAd != null && interstitialAd.getContext() != null)
                VerveLogger.error(interstitialAd.getContext().getString(R.string.error_moPub_interstitialAdError, TAG, error.getCause().getMessage()));

            eventListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public void onNoAdReturned() {
        if (eventListener != null) {

            if (interstitialAd != null && interstitialAd.getContext() != null)
                VerveLogger.info(interstitialAd.getContext().getString(R.string.info_moPub_interstitialNoAdReturned, TAG));

            eventListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public void onAdClosed() {
        if (eventListener != null) {

            if (interstitialAd != null && interstitialAd.getContext() != null)
                VerveLogger.info(interstitialAd.getContext().getString(R.string.info_moPub_interstitialAdClosed, TAG));

            eventListener.onInterstitialDismissed();
        }

        // InterstitialAd has been closed by the user. We can clean up now.
        this.destroy();
    }

    @Override
    public void onLeaveApplication() {
        if (eventListener != null) {

            if (interstitialAd != null && interstitialAd.getContext() != null)
                VerveLogger.info(interstitialAd.getContext().getString(R.string.info_moPub_interstitialAdApplicationLeave, TAG));

            eventListener.onLeaveApplication();
        }
    }

    /**************************************** Destroy ********************************************/

    public void destroy() {
        // Does the same release as onInvalidate, plus a debug log; a repeat call finds both fields
        // already null and only logs.
        VerveLogger.debug("VWMoPubCustomEventInterstitial_Android: destroy interstitial ad");
        if (interstitialAd != null) {
            interstitialAd.cleanUp();
            interstitialAd = null;
        }

        eventListener = null;
    }

}
