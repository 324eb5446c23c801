// Stand-in for the Google Maps SDK class of this name: a drawn stretch of a pattern, in pixels.
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {
    public final float length;

    public Dash(float length) {
        this.length = Math.max(0, length);
    }
}
