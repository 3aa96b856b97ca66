// Stand-in for Google Play services maps (not in the build: it needs the Play services app).
// Nothing has to be loaded here; it only keeps the application context for the map stand-ins.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    static Context appContext;

    private MapsInitializer() {
    }

    public static synchronized void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
