/*
 * Checks the ad mediation adapters around the Verve SDK. The MoPub interstitial adapter and the
 * DFP banner event validate their partner keyword and context, and report failures through their
 * listeners. DFP extras must survive a parcel round trip, and resize bounds must reject malformed
 * JSON. Some failures are reported at once and others are posted to the main looper, so tests
 * assert both before and after idling it.
 */
package com.garrotor.advert.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.garrotor.advert.Category;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.internal.ValidationException;
import com.garrotor.advert.internal.validation.InvalidValueException;
import com.garrotor.advert.vrvtypes.ResizeBounds;
import com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;
import com.mopub.mobileads.MoPubErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VerveMediationTest {

    @Test
    public void moPubAdapterReadsTheKeywordInAnyCaseAndReportsNoFill() {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK is initialised with the application before each adapter runs.
        VerveAdSDK.initialize(app, "app");
        Listener listener = new Listener();
        // The keyword's key is upper case and its value padded, and the adapter still accepts it;
        // the no-fill answer is posted, so the listener holds no error until the main looper is
        // drained.
        new VWMoPubCustomEventInterstitial_Android().loadInterstitial(app, listener, new HashMap<String, Object>(),
                Collections.singletonMap("PARTNERKEYWORD", " news "));
        assertNull(listener.error);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MoPubErrorCode.NETWORK_NO_FILL, listener.error);

        // A keyword made only of a space fails at once with a configuration error, even with null
        // local extras.
        new VWMoPubCustomEventInterstitial_Android().loadInterstitial(app, listener, null,
                Collections.singletonMap("partnerKeyword", " "));
        assertEquals(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, listener.error);
    }

    /**
     * Keeps the last error code reported; every other callback is ignored.
     */
    private static class Listener implements CustomEventInterstitialListener {
        MoPubErrorCode error;

        @Override public void onInterstitialLoaded() { }
        @Override public void onInterstitialFailed(MoPubErrorCode errorCode) { error = errorCode; }
        @Override public void onInterstitialShown() { }
        @Override public void onInterstitialDismissed() { }
        @Override public void onLeaveApplication() { }
    }

    @Test
    public void dfpBannerNeedsAnActivityAndReportsNoFill() {
        VerveAdSDK.initialize(RuntimeEnvironment.getApplication(), "app");
        BannerListener listener = new BannerListener();
        // Given the application instead of an activity, the banner request fails synchronously
        // with code 1.
        new VerveCustomEventBanner().requestBannerAd(RuntimeEnvironment.getApplication(), listener, "news", null, null, null);
        assertEquals(Integer.valueOf(1), listener.error);

        // Cleared so the next assertion sees only the second request's answer.
        listener.error = null;
        new VerveCustomEventBanner().requestBannerAd(Robolectric.setupActivity(Activity.class), listener, "news", null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // With an activity the request proceeds, and its failure, code 3, arrives only after the
        // main looper is drained.
        assertEquals(Integer.valueOf(3), listener.error);
    }

    private static class BannerListener implements CustomEventBannerListener {
        Integer error;

        @Override public void onAdLoaded(View view) { }
        @Override public void onAdFailedToLoad(int errorCode) { error = errorCode; }
        @Override public void onAdOpened() { }
        @Override public void onAdClicked() { }
        @Override public void onAdClosed() { }
        @Override public void onAdLeftApplication() { }
    }

    @Test
    public void dfpExtrasCarryTheKeywordThroughAParcelledBundle() {
        DFPExtras extras = new DFPExtras();
        extras.setPartnerKeyword("news");
        // Writing the bundle to a parcel and reading it back from position 0 checks that the
        // extras survive marshalling as a plain Bundle.
        Parcel parcel = Parcel.obtain();
        extras.toBundle().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle bundle = Bundle.CREATOR.createFromParcel(parcel);

        VerveDFPCustomEvent event = new VerveDFPCustomEvent();
        Application app = RuntimeEnvironment.getApplication();
        DFPExtras read = event.getAndValidateExtras(app, "T", false, bundle);
        // Only the partner keyword was set, yet the category comes back as NEWS_AND_INFORMATION.
        assertEquals(Category.NEWS_AND_INFORMATION, read.getCategory());
        // With an empty third argument, the keyword is taken from the extras.
        assertEquals("news", event.getAndValidatePartnerKeyword(app, "T", "", read));
        // Extras read from a null bundle with the flag true, together with a null third argument,
        // give no keyword.
        assertNull(event.getAndValidatePartnerKeyword(app, "T", null, event.getAndValidateExtras(app, "T", true, null)));
    }

    @Test
    public void resizeBoundsRejectMissingAndMistypedFields() throws Exception {
        // A missing height fails validation; a string y and a fractional x are invalid values.
        expect(ValidationException.class, "{\"x\":1,\"y\":2,\"width\":3}");
        expect(InvalidValueException.class, "{\"x\":1,\"y\":\"2\",\"width\":3,\"height\":4}");
        expect(InvalidValueException.class, "{\"x\":1.5,\"y\":2,\"width\":3,\"height\":4}");
    }

    /**
     * Compares the exact exception class, so a subclass fails; the AssertionError from fail is an
     * Error, not an Exception, so the catch does not swallow it.
     */
    private static void expect(Class<? extends Exception> type, String json) throws Exception {
        try {
            new ResizeBounds().parseFromJson(json);
            fail(json);
        } catch (Exception e) {
            assertEquals(type, e.getClass());
        }
    }
}
