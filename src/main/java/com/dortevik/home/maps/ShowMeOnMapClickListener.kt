/*
 * Click handler for the show-me-on-map dialog. It closes the dialog, stops it from being offered
 * again, sets the setting to "1" and updates the geofence.
 */
package com.dortevik.home.maps

import android.app.Dialog
import android.view.View
import com.dortevik.geofence.GeofenceManager

internal class ShowMeOnMapClickListener(private val activity: MapsActivity, private val showMeOnMap: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        showMeOnMap.dismiss()
        activity.sessionMngmnt?.setShouldShowShowMe(false)
        activity.changeShowMeOnMap("1")
        GeofenceManager(activity).addOrUpdateGeofence()
        // Close the screen shortly afterwards when it was opened only to show this dialog
        activity.refreshHandler.postDelayed({
            // Without the showDialog extra the screen stays open after the delay.
            if (activity.intent.extras != null) {
                if (activity.intent.extras!!.containsKey("showDialog")) {

                    activity.finish()
                }
            }
        }, 2000)

    }
}
