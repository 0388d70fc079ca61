package com.garrotor.advert;

import android.net.Uri;

/** Stand-in for the Verve ad SDK's banner click listener. */
public interface AdClickedListener {
    boolean onAdClicked(Ad ad, Uri uri);
}
