// Stand-in for the Google Maps SDK class of this name. The stand-in map needs no services, so
// initializing only checks that a context is given.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static synchronized int initialize(Context context) {
        if (context == null) throw new NullPointerException("context");
        return 0;
    }
}
