/*
 * When a logged-in user who holds fine location permission is online, fetches the fused provider's
 * last known location, saves its latitude and longitude to the session as strings, and then
 * refreshes the geofence through GeofenceManager.
 */
package com.dortevik.geofence

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import com.google.android.gms.location.LocationServices
import com.dortevik.network.NetworkStatus
import com.dortevik.utils.SessionMgmt

class NetworkChangeReceiver : BroadcastReceiver() {
    /**
     * The lint warning is suppressed because fine location permission is checked before
     * lastLocation is read.
     */
    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context, intent: Intent) {
        val session = SessionMgmt(context)
        if (!session.isLoggedIn) return
        if (ContextCompat.checkSelfPermission(context.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (NetworkStatus().isOnline(context)) {
                val client = LocationServices.getFusedLocationProviderClient(context)
                client.lastLocation.addOnCompleteListener { task ->
                    if (task.isSuccessful && task.result != null) {
                        val location = task.result
                        session.setLat(location!!.latitude.toString())
                        session.setLng(location.longitude.toString())
                        GeofenceManager(context).addOrUpdateGeofence()
                    }
                }
            }
        }
    }
}
