// Stand-in for the Google Maps SDK class of this name: the map's gesture settings. The stand-in
// map has no rotate gesture, so the flag is only kept.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean rotateGesturesEnabled = true;

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
