package com.garrotor.advert;

/** Stand-in for the Verve ad SDK's content categories of an ad request. */
public enum Category {
    NEWS_AND_INFORMATION, HOME_PAGE
}
