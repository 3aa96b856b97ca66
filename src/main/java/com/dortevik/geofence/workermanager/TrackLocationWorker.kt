/*
 * A WorkManager job that makes one LocationRepository.getLocation call each time it runs.
 */
package com.dortevik.geofence.workermanager

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters

class TrackLocationWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {
    override fun doWork(): Result {
        return try {
            Log.e("MeridianApp", "WorkerManager")
            val repository = LocationRepository(applicationContext)
            repository.getLocation()
            // Success only means getLocation returned without throwing. The location fetch and
            // geofence update finish later in a listener, outside this try.
            Result.success()
        } catch (error: Exception) {
            Log.e("MeridianApp", "Failure in doing work with WorkerManager")
            Result.failure()
        }
    }
}
