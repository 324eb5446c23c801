// Stand-in for the Google Maps SDK class of this name: a camera change for moveCamera and
// animateCamera, either a whole position or a new target keeping zoom and bearing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;

    CameraUpdate(CameraPosition position, LatLng target) {
        this.position = position;
        this.target = target;
    }

    CameraPosition apply(CameraPosition current) {
        if (position != null) return position;
        return new CameraPosition.Builder().target(target).zoom(current.zoom).bearing(current.bearing).build();
    }
}
