// Stand-in for Google Play services maps' TileOverlay: a layer of tiles the map holds until it is removed.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class TileOverlay {
    private final TileProvider tileProvider;
    private final float zIndex;
    private final float transparency;
    private final Collection<TileOverlay> map;

    public TileOverlay(TileOverlayOptions options, Collection<TileOverlay> map) {
        tileProvider = options.tileProvider;
        zIndex = options.zIndex;
        transparency = options.transparency;
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}
