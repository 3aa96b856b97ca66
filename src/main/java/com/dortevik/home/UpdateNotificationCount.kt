package com.dortevik.home

import android.content.Context
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.SessionMgmt

/**
 * Tells the server that the signed-in user has seen the notifications, so the unread count it
 * sends with the next location update starts again from zero. The answer is not used.
 */
class UpdateNotificationCount : VolleyCustomRequest.ServiceResultListener {

    fun UpdateNotifications(context: Context) {
        val sessionMgmt = SessionMgmt(context)
        if (!sessionMgmt.isLoggedIn) return
        val volleyCustomRequest = VolleyCustomRequest(context)
        volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.updateNotificationCount)
        val params = HashMap<String, String>()
        params["user_id"] = sessionMgmt.userId ?: ""
        volleyCustomRequest.setParams(params)
        volleyCustomRequest.setServiceResultListener(this)
        volleyCustomRequest.executeRequest(0, false)
    }

    override fun onResult(string: String?, requestcode: Int) {
    }

    override fun onError(errorTitle: String?, errorMsg: String?, errorReason: String?, errorCode: Int, requestcode: Int) {
    }
}
