// Stand-in for the Verve ad SDK's banner click listener.
package com.garrotor.advert;

import android.net.Uri;

public interface AdClickedListener {
    boolean onAdClicked(Ad ad, Uri uri);
}
