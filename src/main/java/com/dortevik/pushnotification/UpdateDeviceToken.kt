/*
 * Background worker that posts to the device-token endpoint. Each intent's "onlineStatus" string
 * extra is passed to updateStatus. If the session is logged in, updateStatus sends the stored user
 * id under "device_token", and the extra's value under both "device_type_id" and "country".
 * Responses and errors are only written to the debug log.
 */
package com.dortevik.pushnotification

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.util.Log

import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.SessionMgmt

import java.util.HashMap

class UpdateDeviceToken : IntentService("MyIntentService") ,VolleyCustomRequest.ServiceResultListener {
    override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            val data = intent.getStringExtra("onlineStatus") ?: return
            updateStatus(data)
        }
    }

    private fun updateStatus(onlineStatus: String) {
        val context: Context = this@UpdateDeviceToken
        val sessionMgmt = SessionMgmt(context)

        // When the session is not logged in, no request is built and neither callback runs.
        if (!sessionMgmt.isLoggedIn())
            return
        val volleyCustomRequest = VolleyCustomRequest(context)
        volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.updateDeviceToken)
        volleyCustomRequest.setServiceResultListener(this)

        val param = HashMap<String, String>()
        param["device_token"] = sessionMgmt.getUserId()
        // The same string fills two keys, so for an input of "1" both "device_type_id" and
        // "country" are sent as "1".
        param["device_type_id"]=onlineStatus
        param["country"]=onlineStatus

        volleyCustomRequest.setParams(param)
        volleyCustomRequest.executeRequest(1, false)

    }

    /**
     * Both callbacks only log, so there is no retry or stored result when the update fails.
     */
    override fun onResult(resultResponse: String, requestCode: Int) {
        Log.d("UpdateDeviceToken resp",resultResponse)
    }

    override fun onError(errorResponse: String, errormessage1: String, errormessage2: String, errorCode: Int, requestCode: Int) {
        Log.d("UpdateDeviceToken Error",errorResponse)
    }
}
