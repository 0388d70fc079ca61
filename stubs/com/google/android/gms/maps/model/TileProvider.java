// Stand-in for Google Play services maps' TileProvider: where a tile overlay's tiles come from.
package com.google.android.gms.maps.model;

public interface TileProvider {
}
