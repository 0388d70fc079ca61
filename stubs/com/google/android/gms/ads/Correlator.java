// Stand-in for Google Mobile Ads' Correlator: ties requests together on the ad server, which is not reachable here.
package com.google.android.gms.ads;

public final class Correlator {
}
