/*
 * For a logged-in user, reacts to location-provider changes by checking whether GPS is on. When it
 * is, the reminder notification is cleared and ModifiedLocationService work is queued two seconds
 * later. When it is off, an ongoing notification asks the user to enable GPS. Both branches use
 * notification id 2255, so clearing removes the one that was shown.
 */
package com.dortevik.geofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Handler
import android.util.Log

import androidx.core.app.NotificationCompat

import com.dortevik.R
import com.dortevik.geofence.workermanager.ModifiedLocationService
import com.dortevik.utils.NotificationUtils
import com.dortevik.utils.SessionMgmt

class GpsLocationReceiver : BroadcastReceiver() {
    private val TAG = "GeofenceTransitionsIS"
    override fun onReceive(context: Context, intent: Intent) {

        if (!SessionMgmt(context).isLoggedIn) {
            Log.d(TAG, "not LoggedIn")
            return
        }
        Log.d(TAG, "Provide ..")
        val action = intent.action
        if (action != null) {
            // Only provider-change broadcasts are handled, and any other action falls through with
            // no effect.
            if (action.matches(LocationManager.PROVIDERS_CHANGED_ACTION.toRegex())) {

                Log.d(TAG, "Provide CHanges");
                val manager= context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                    NotificationUtils.clearNotification(context, 2255)
                    // The work is enqueued 2000 ms later with an empty Intent, posted on the
                    // looper of the thread running onReceive.
                    Handler().postDelayed({
                        ModifiedLocationService.enqueueWork(context, Intent())
                    }, 2000)

                }
                else {
                    val notificationBuilder=  NotificationCompat.Builder(context, "onGoing")
                    NotificationUtils(context).showSmallOnGoingNotification(notificationBuilder,context.getString(R.string.app_name),context.getString(R.string.enable_gps_for_better_results),2255 ,true)

                    Log.d(TAG, "GPS not Enable");
                }
            }
        }
    }
}
