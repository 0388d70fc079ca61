// Stand-in for the IMA SDK v3's Ad: one ad of a response; the stand-in loader never gets one.
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
}
