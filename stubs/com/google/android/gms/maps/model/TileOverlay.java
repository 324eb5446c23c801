// Stand-in for the Google Maps SDK class of this name: a tile layer on the map; remove takes it
// off, so its provider is asked for no more tiles.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class TileOverlay {
    private final Collection<TileOverlay> map;

    /** Made by GoogleMap.addTileOverlay; map is the map's collection of overlays. */
    public TileOverlay(Collection<TileOverlay> map) {
        this.map = map;
    }

    public void remove() { map.remove(this); }
}
