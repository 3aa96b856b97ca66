// Stand-in for Google Play services geofencing (not in the build: it needs the Play services app).
// It keeps the geofences added and removed per PendingIntent, and has Android's LocationManager
// watch each one as a proximity alert that fires that PendingIntent on entry and exit; see
// GeofencingEvent.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    /** The geofences registered on this device, by the PendingIntent they report to. */
    static final Map<PendingIntent, List<Geofence>> REGISTERED = new LinkedHashMap<>();

    private final LocationManager manager;

    GeofencingClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        try {
            for (Geofence g : request.geofences)
                manager.addProximityAlert(g.latitude, g.longitude, g.radius, g.expiration, pendingIntent);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        synchronized (REGISTERED) {
            List<Geofence> list = REGISTERED.get(pendingIntent);
            if (list == null) REGISTERED.put(pendingIntent, list = new ArrayList<>());
            for (Geofence g : request.geofences) {
                for (int i = list.size() - 1; i >= 0; i--)
                    if (list.get(i).requestId.equals(g.requestId)) list.remove(i);
                list.add(g);
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (REGISTERED) {
            REGISTERED.remove(pendingIntent);
        }
        manager.removeProximityAlert(pendingIntent);
        return Tasks.forResult(null);
    }
}
