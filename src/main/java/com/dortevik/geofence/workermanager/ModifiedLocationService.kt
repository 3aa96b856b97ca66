package com.dortevik.geofence.workermanager

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import com.dortevik.utils.SessionMgmt

/**
 * One-off location update, queued when GPS comes back on and when a "locationupdate" push
 * arrives: for a logged-in user it stores the current fix, rebuilds the geofence around it and
 * sends it to the server, as the periodic TrackLocationWorker does.
 */
class ModifiedLocationService : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        if (!SessionMgmt(applicationContext).isLoggedIn) return
        LocationRepository(applicationContext).getLocation()
    }

    companion object {
        private const val JOB_ID = 4271

        @JvmStatic
        fun enqueueWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(context, ModifiedLocationService::class.java, JOB_ID, work)
        }
    }
}
