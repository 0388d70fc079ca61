package com.garrotor.advert.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.garrotor.advert.Category;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveLogger;
import com.garrotor.advert.internal.AdMediationHelper;

@Keep
class VerveDFPCustomEvent {
	
	/**
	 * Validates that we were given the Activity Context we need for an Ad View.
	 * @param context An Android {@link Context}
	 * @throws IllegalArgumentException When the provided {@link Context} is not an Activity.
	 */
	protected void validateActivity(Context context) {
		// Fail if we were not given an Activity Context.
		if (!(context instanceof Activity)) {
			// Throws instead of returning a flag, so callers must treat a non-Activity context as
			// a load failure.
			throw new IllegalArgumentException("The PublisherAdView must use the context of the Activity!");
		}
	}

    /**
     * Grabs the DFPExtras (if they exist) from the provided {@link Bundle}. If they were
     * not provided a default DFPExtras will be used instead. The category will also be set if not
     * provided. 
     * 
     * @param context A valid Context to use.
     * @param className Name of the using class to used in messages and log statements.
     * @param isMediationLoad When true, no message is logged for missing extras.
     * @param customEventExtras A Bundle of extras.
     * 
     * @return Valid DFPExtras
     */
    protected DFPExtras getAndValidateExtras(Context context, String className, boolean isMediationLoad, Bundle customEventExtras) {

    	// The result is never null. Missing extras are replaced by a default DFPExtras.
    	DFPExtras extras = null;
        if (customEventExtras != null) {
            // The Bundle needs this class loader to unmarshal the DFPExtras Parcelable stored
            // under "Verve Ad Network".
            customEventExtras.setClassLoader(DFPExtras.class.getClassLoader());
            extras = (DFPExtras)customEventExtras.getParcelable("Verve Ad Network");
        }
        
        // No DFPExtras instance was found on the bundle
        if (extras == null) {
        	// isMediationLoad only silences this message. The category-not-set message below is
        	// still logged.
        	if (!isMediationLoad) {
                final String msg = context.getString(R.string.info_mediation_extrasVerveMissing, className);
                VerveLogger.info(msg);
        	}

        	extras = new DFPExtras();
        }        
        
        // Whenever category is not provided, it is set with news category.
        if (extras.getCategory() == null) {
            // Applies to both supplied and default extras, so the returned extras always carry a
            // category.
            extras.setCategory(Category.NEWS_AND_INFORMATION);

            final String message = context.getString(R.string.info_mediation_categoryNotSet, className);
            VerveLogger.info(message);
        }
        
        return extras;
    }
    
    /**
     * Get/Validate the partner keyword.
     * 
     * @param context A valid Context to use.
     * @param className Name of the using class to used in messages and log statements.
     * @param keyword The partner keyword as given. May be blank/null.
     * @param dfpExtras DFPExtras provided
     * 
     * @return Fully validated partner keyword, or null if none could be found.
     */
    protected String getAndValidatePartnerKeyword(Context context, String className, String keyword, DFPExtras dfpExtras) {
        // A non-empty keyword is returned unchanged and the extras are not consulted.
        if (TextUtils.isEmpty(keyword)) {
            final String message = context.getString(R.string.info_dfp_partnerKeywordEmpty, className);
            VerveLogger.info(message);
            
            keyword = AdMediationHelper.getPartnerKeyword(context, className, dfpExtras);
            // Returns null rather than an empty string, so callers only need a null check.
            if (TextUtils.isEmpty(keyword))
            	return null;
        }
        
    	return keyword;
    }
}
