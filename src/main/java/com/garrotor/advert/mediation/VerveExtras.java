package com.garrotor.advert.mediation;

import com.garrotor.advert.AdRequest;
import com.garrotor.advert.Category;

/**
 * Extras a publisher hands to the MoPub adapter in its local extras, under "Verve Ad Network".
 */
public class VerveExtras {
    private String partnerKeyword;
    private Category category;

    public String getPartnerKeyword() {
        return partnerKeyword;
    }

    public void setPartnerKeyword(String partnerKeyword) {
        this.partnerKeyword = partnerKeyword;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    /** An ad request for these extras' category. */
    public AdRequest createAdRequest() {
        AdRequest request = new AdRequest();
        request.setCategory(category);
        return request;
    }
}
