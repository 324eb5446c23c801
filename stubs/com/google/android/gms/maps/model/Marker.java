// Stand-in for the Google Maps SDK class of this name: a marker on the map; remove takes it off.
// Its icon is not drawn, so only the position counts for taps.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> map;
    private LatLng position;
    private float rotation, zIndex;

    /** Made by GoogleMap.addMarker; map is the map's list of markers. */
    public Marker(MarkerOptions options, Collection<Marker> map) {
        if (options.position == null) throw new IllegalArgumentException("no position");
        this.map = map;
        position = options.position;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }
    public void remove() { map.remove(this); }
}
