/*
 * Two platform values, Android and Fire TV, carrying no further data.
 */
package com.sydania.news.core.model;

public enum  Platform
{
    ANDROID,
    FIRE_TV
}
