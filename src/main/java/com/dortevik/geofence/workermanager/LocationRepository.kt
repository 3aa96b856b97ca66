/*
 * Reads the fused provider's last known location and, when one exists, saves its latitude and
 * longitude as strings in SessionMgmt, then calls GeofenceManager.addOrUpdateGeofence. Nothing
 * happens unless the GPS provider is enabled and fine location permission is granted. The location
 * arrives in a listener, so getLocation returns before any of it runs.
 */
package com.dortevik.geofence.workermanager

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.util.Log
import com.google.android.gms.location.LocationServices
import com.dortevik.geofence.GeofenceManager
import com.dortevik.utils.SessionMgmt

class LocationRepository(private val mContext: Context) {
    @SuppressLint("MissingPermission")
    fun getLocation() {

        // Both checks must pass. With the GPS provider off, no location is fetched even when
        // permission is granted.
        if (isGPSEnabled(mContext) && checkLocationPermission(mContext)) {
            val mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext)
            mFusedLocationClient?.lastLocation?.addOnSuccessListener { location: Location? ->
                if (location !== null) {
                    try {
                        val securePreferences = SessionMgmt(mContext)
                        securePreferences.lat = location.latitude.toString()
                        securePreferences.lng = location.longitude.toString()
                        // This runs after the coordinates are saved. An exception from either step
                        // is printed and not rethrown.
                        GeofenceManager(mContext).addOrUpdateGeofence()
                        Log.e("MeridianApp", "" + location.latitude.toString() + ",Re " + location.longitude)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private fun isGPSEnabled(mContext: Context): Boolean {
        val locationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun checkLocationPermission(mContext: Context): Boolean {
        return mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }
}
