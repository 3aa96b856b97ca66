/*
 * Map camera idle callback that only writes a fixed debug log entry.
 */
package com.dortevik.home.maps

import android.util.Log
import com.google.android.gms.maps.GoogleMap

internal object MapCameraIdleListener: GoogleMap.OnCameraIdleListener {
    override fun onCameraIdle() {
        Log.d("Mapusers ========", "setOnCameraIdleListener")
    }
}
