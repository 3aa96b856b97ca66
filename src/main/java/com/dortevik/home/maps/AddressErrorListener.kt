/*
 * Logs a fixed message when a Volley address request fails; the error itself is ignored.
 */
package com.dortevik.home.maps

import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError

internal object AddressErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        Log.e("Maps Activity", "address error")

    }
}
