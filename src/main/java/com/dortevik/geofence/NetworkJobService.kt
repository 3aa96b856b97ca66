/*
 * Does the same location refresh as the network receiver, but as a scheduled job. For a logged-in,
 * permitted, online user it stores the last known latitude and longitude in the session and
 * updates the geofence. onStartJob and the completion listener together decide when the job ends.
 */
package com.dortevik.geofence

import android.Manifest
import android.annotation.SuppressLint
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.pm.PackageManager
import android.util.Log

import androidx.core.content.ContextCompat

import com.google.android.gms.location.LocationServices
import com.dortevik.network.NetworkStatus
import com.dortevik.utils.SessionMgmt

@SuppressLint("NewApi")
class NetworkJobService : JobService() {
    private val CHANNEL_ID = "channel_01"
    @SuppressLint("MissingPermission")
    override fun onStartJob(params: JobParameters): Boolean {
        val session = SessionMgmt(this)
        // Returning true reports the job as still running until the location listener calls
        // jobFinished; early exits return false.
        if (!session.isLoggedIn) return false
        if (ContextCompat.checkSelfPermission( applicationContext, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED) {
            if (NetworkStatus().isOnline(this)) {
                val client = LocationServices.getFusedLocationProviderClient(this)
                client.lastLocation.addOnCompleteListener { task ->
                    if (task.isSuccessful && task.result != null) {
                        val location = task.result
                        session.setLat(location!!.latitude.toString())
                        session.setLng(location.longitude.toString())
                        GeofenceManager(this).addOrUpdateGeofence()
                    }
                    // The job is finished whether or not a location arrived, and false asks the
                    // scheduler not to reschedule it.
                    jobFinished(params, false)
                }
                return true
            }
        }
        return false
    }

    override fun onStopJob(params: JobParameters): Boolean {
        Log.w("NetworkJobService", "onStopJob")
        // Returning true asks the scheduler to reschedule the job if the system stops it before
        // jobFinished is called.
        return true
    }
}
