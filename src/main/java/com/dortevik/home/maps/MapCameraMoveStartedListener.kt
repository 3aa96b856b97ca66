/*
 * Logs a fixed debug message whenever the map camera starts moving; the move reason is ignored.
 */
package com.dortevik.home.maps

import android.util.Log
import com.google.android.gms.maps.GoogleMap

internal object MapCameraMoveStartedListener : GoogleMap.OnCameraMoveStartedListener {
    override fun onCameraMoveStarted(reason: Int) {
        Log.d("Mapusers ========", "setOnCameraMoveStartedListener")
    }
}
