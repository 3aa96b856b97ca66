// Stand-in for Google Play services geofencing (not in the build: it needs the Play services app):
// reads the transition from the proximity alert that the GeofencingClient stand-in set up.
// A proximity alert does not say which geofence fired, so the triggering geofences are those
// registered at the time (the app registers one).
package com.google.android.gms.location;

import android.content.Intent;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
    private final int transition;
    private final List<Geofence> triggering = new ArrayList<>();

    private GeofencingEvent(int transition) {
        this.transition = transition;
        synchronized (GeofencingClient.REGISTERED) {
            for (List<Geofence> list : GeofencingClient.REGISTERED.values())
                for (Geofence g : list) if ((g.transitionTypes & transition) != 0) triggering.add(g);
        }
    }

    /** Null when the intent did not come from a proximity alert. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(LocationManager.KEY_PROXIMITY_ENTERING)) return null;
        return new GeofencingEvent(intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)
                ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT);
    }

    /** A proximity alert carries no error. */
    public boolean hasError() {
        return false;
    }

    /** -1, the code of an event without error. */
    public int getErrorCode() {
        return -1;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggering;
    }
}
