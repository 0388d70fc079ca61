// Stand-in for Google Mobile Ads' MediationAdRequest: the request a custom event gets. The stand-in SDK never
// mediates (every request ends in "no fill"), so no custom event is ever called and the request carries nothing.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
