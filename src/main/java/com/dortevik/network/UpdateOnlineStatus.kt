/*
 * Background worker that sends the user's online status to the server. Each intent delivered to
 * onHandleIntent carries an "onlineStatus" string extra, and updateStatus posts that value
 * together with the stored user id. Nothing is sent when the session is not logged in. The
 * server's reply and any error are only written to the debug log, and nothing is retried.
 */
package com.dortevik.network

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.util.Log

import com.dortevik.utils.ApiUrls
import com.dortevik.utils.SessionMgmt

import java.util.HashMap

class UpdateOnlineStatus : IntentService("MyIntentService") ,VolleyCustomRequest.ServiceResultListener {
    override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            val data = intent.getStringExtra("onlineStatus") ?: return
            updateStatus(data)
        }
    }

    private fun updateStatus(onlineStatus: String) {
        val context: Context = this@UpdateOnlineStatus
        val sessionMgmt = SessionMgmt(context)

        // A logged-out session produces no request at all, so no listener callback follows.
        if (!sessionMgmt.isLoggedIn())
            return
        val volleyCustomRequest = VolleyCustomRequest(context)
        volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.updateOnlineStatus)
        volleyCustomRequest.setServiceResultListener(this)

        val param = HashMap<String, String>()
        param["user_id"] = sessionMgmt.getUserId()
        // The status string is forwarded exactly as received, with no check on its value.
        param["is_online"]=onlineStatus

        volleyCustomRequest.setParams(param)
        volleyCustomRequest.executeRequest(1, false)

    }

    /**
     * Both callbacks only log, under the tag "locationUpdate", so a failed update leaves no trace
     * beyond the log.
     */
    override fun onResult(resultResponse: String, requestCode: Int) {
        Log.d("locationUpdate",resultResponse)
    }

    override fun onError(errorResponse: String, errormessage1: String, errormessage2: String, errorCode: Int, requestCode: Int) {
        Log.d("locationUpdate",errorResponse)
    }
}
