// Stand-in for the Google Maps SDK class of this name: where the camera looks (target), its zoom
// and its bearing (degrees clockwise from north, kept in [0, 360)).
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float bearing;

    private CameraPosition(LatLng target, float zoom, float bearing) {
        if (target == null) throw new NullPointerException("camera target");
        this.target = target;
        this.zoom = zoom;
        this.bearing = (bearing % 360 + 360) % 360;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom, bearing;

        public Builder target(LatLng target) { this.target = target; return this; }
        public Builder zoom(float zoom) { this.zoom = zoom; return this; }
        public Builder bearing(float bearing) { this.bearing = bearing; return this; }
        public CameraPosition build() { return new CameraPosition(target, zoom, bearing); }
    }
}
