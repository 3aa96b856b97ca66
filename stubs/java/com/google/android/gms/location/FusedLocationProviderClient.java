// Stand-in for Google Play services location (not in the build: it needs the Play services app):
// the fused provider, answered from Android's LocationManager (GPS and network providers).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    /** Registered callbacks, shared by all clients as the fused provider is one per device. */
    private static final Map<LocationCallback, LocationListener> LISTENERS = new HashMap<>();

    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last-known fix of the enabled providers, or null when there is none. */
    public Task<Location> getLastLocation() {
        try {
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
            return Tasks.forResult(best);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        synchronized (LISTENERS) {
            try {
                removeListener(callback);
                LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };
                // Only the fastest interval is applied, as the providers' minimum time between
                // fixes. The request's interval, priority and smallest displacement are ignored,
                // although the fused provider honours them.
                long minTime = Math.max(request.getFastestInterval(), 0);
                // GPS and network are both asked, whatever the request's priority. Each fix from
                // either comes back as its own one-location result rather than a fused one.
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    if (manager.getAllProviders().contains(provider))
                        manager.requestLocationUpdates(provider, minTime, 0f, listener,
                                looper != null ? looper : Looper.getMainLooper());
                }
                LISTENERS.put(callback, listener);
                return Tasks.forResult(null);
            } catch (SecurityException e) {
                return Tasks.forException(e);
            }
        }
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        synchronized (LISTENERS) {
            removeListener(callback);
        }
        return Tasks.forResult(null);
    }

    private void removeListener(LocationCallback callback) {
        LocationListener old = LISTENERS.remove(callback);
        if (old != null) manager.removeUpdates(old);
    }
}
