package com.dortevik.geofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.dortevik.geofence.workermanager.ModifiedLocationService
import com.dortevik.utils.SessionMgmt
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent

/**
 * Receives the transitions of the geofence that GeofenceManager keeps around the last stored
 * location. Leaving it means the user has moved more than its radius: the new position is stored,
 * the geofence is rebuilt around it and the location is sent to the server. Entering and dwelling
 * change nothing.
 */
class GeofenceBroadcastReceiver : BroadcastReceiver() {
    private val TAG = "GeofenceReceiver"

    override fun onReceive(context: Context, intent: Intent) {
        val session = SessionMgmt(context)
        if (!session.isLoggedIn) return
        val geofencingEvent = GeofencingEvent.fromIntent(intent) ?: return
        if (geofencingEvent.hasError()) {
            Log.e(TAG, GeofenceErrorMessages.getErrorString(context, geofencingEvent.errorCode))
            return
        }
        if (geofencingEvent.geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            // The current fix is fetched in the background; it is stored, the geofence is rebuilt
            // around it and it is sent to the server.
            ModifiedLocationService.enqueueWork(context, Intent())
        }
    }
}
