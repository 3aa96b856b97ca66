/*
 * Schedules TrackLocationWorker as unique periodic work. It runs every 15 minutes, the WorkManager
 * minimum, and only while a network connection is available.
 */
package com.dortevik.geofence.workermanager

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object LocationTrackWorkerOnOff {

    const val LOCATION_WORK_TAG = "LOCATION_WORK_TAG_DORTEVIK"

    fun trackLocation() {
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val periodicWorkRequest =
            PeriodicWorkRequest.Builder(TrackLocationWorker::class.java, 15, TimeUnit.MINUTES)
                .addTag(LOCATION_WORK_TAG).setConstraints(constraints).build()
        // KEEP leaves an already scheduled request with this name untouched, so calling this again
        // does not restart the period.
        WorkManager.getInstance()
            .enqueueUniquePeriodicWork(LOCATION_WORK_TAG, ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest)
    }
}
