// Stand-in for the Google Maps SDK class of this name: one piece of a polyline's stroke pattern.
package com.google.android.gms.maps.model;

public class PatternItem {
    PatternItem() {
    }
}
