// Stand-in for the Verve ad SDK's content categories of an ad request.
package com.garrotor.advert;

public enum Category {
    NEWS_AND_INFORMATION, HOME_PAGE
}
