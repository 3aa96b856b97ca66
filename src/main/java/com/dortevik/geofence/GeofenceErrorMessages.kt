package com.dortevik.geofence

import android.content.Context

import com.dortevik.R
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.GeofenceStatusCodes

/**
 * Turns the error of a geofencing request or event into a message for the log or the user.
 */
object GeofenceErrorMessages {

    /**
     * A failed task carries an ApiException with the geofencing status code; any other failure
     * gets the generic message.
     */
    @JvmStatic
    fun getErrorString(context: Context, e: Exception?): String {
        return if (e is ApiException) getErrorString(context, e.statusCode)
        else context.getString(R.string.unknown_geofence_error)
    }

    @JvmStatic
    fun getErrorString(context: Context, errorCode: Int): String {
        return when (errorCode) {
            GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE -> context.getString(R.string.geofence_not_available)
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES -> context.getString(R.string.geofence_too_many_geofences)
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS -> context.getString(R.string.geofence_too_many_pending_intents)
            else -> context.getString(R.string.unknown_geofence_error)
        }
    }
}
