package com.dortevik.geofence

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler

import androidx.core.content.ContextCompat

import com.dortevik.geofence.workermanager.LocationTrackWorkerOnOff
import com.dortevik.utils.AppUtils
import com.dortevik.utils.SessionMgmt

/**
 * This app's boot receiver. Schedules the job and, for a logged-in user with the location
 * permission, restarts location tracking after a short delay.
 */
class BootReceiver : BroadcastReceiver() {

    /**
     * Schedules the job before the login check, so it is scheduled even when no user is logged in.
     */
    override fun onReceive(context: Context, intent: Intent) {
        AppUtils().scheduleJob(context)
        if (!SessionMgmt(context).isLoggedIn) return
        if (ContextCompat.checkSelfPermission(context.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Tracking starts 10000 ms (10 s) after boot, and only for a logged-in user who holds
            // fine location permission. goAsync keeps the broadcast, and so the process, alive
            // until then.
            val pendingResult = goAsync()
            Handler().postDelayed({
                LocationTrackWorkerOnOff.trackLocation()
                pendingResult.finish()
            }, 10000)
        }
    }
}
