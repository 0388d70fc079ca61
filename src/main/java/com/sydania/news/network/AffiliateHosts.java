/*
 * Builds the affiliate host name from the current app config and adds a region suffix to URLs.
 */
package com.sydania.news.network;

import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.model.config.Customer;

public final class AffiliateHosts {

    // Fills the customer's affiliate id into the host template
    public static String getAffiliateHost() {
        Customer customer = AppConfigManager.getInstance().getCurrentConfig().customer;
        String host = "affiliateId.platform.news.example";
        if (customer != null) {
            String affiliateId = customer.getAffiliateId();
            if (affiliateId != null) {
                // Example: affiliate id "abc" gives "abc.platform.news.example". A missing
                // customer or id returns the template unchanged.
                host = "affiliateId.platform.news.example".replace("affiliateId", affiliateId);
            }
        }
        return host;
    }

    /**
     * Example: "x.example" becomes "x.example:US".
     */
    public static String withRegion(String url) {
        return url + ":US";
    }
}
