/*
 * Sends a POST to the user-settings endpoint that carries only the settings a caller has set on
 * this helper's fields. A caller assigns the nullable fields it wants changed and then calls
 * updateSettings. That method builds the form map, attaches the listener and runs the request with
 * the given code and progress-bar flag. The response comes back through the listener.
 */
package com.dortevik.me

import android.content.Context

import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.AppUtils

import java.util.HashMap

class UpdateUserSettingsHelper {

    /**
     * When set, this value wins over the encoded userId argument, because it is written to the
     * same "user_id" key afterwards and HashMap.put replaces the earlier value.
     */
    var user_id: String? = null
    @JvmField var online_status: String? = null
    @JvmField var lang_id: String? = null
    @JvmField var notification_status: String? = null
    @JvmField var fingerprint_status: String? = null
    var share_profile_status: String? = null
    var join_date_status: String? = null
    var show_my_presence: String? = null
    var subscriptionPlan: String? = null
    @JvmField var availability_popup: String? = null
    var online_push_on_friends_status: String? = null
    var flag_notification: String? = null
    var availability_popup_send_on_off: String? = null

    /**
     * Every field left null is omitted from the form, so one call can change a single setting. The
     * code is handed back to the listener so it can tell this response apart from others.
     */
    // Kotlin callers set these through setX(...) calls, as Java would.
    fun setOnline_status(value: String?) { online_status = value }
    fun setLang_id(value: String?) { lang_id = value }
    fun setNotification_status(value: String?) { notification_status = value }
    fun setFingerprint_status(value: String?) { fingerprint_status = value }
    fun setAvailability_popup(value: String?) { availability_popup = value }

    fun updateSettings(userId: String, context: Context, serviceResultListener: VolleyCustomRequest.ServiceResultListener, code: Int, progressBar: Boolean) {
        val volleyCustomRequest = VolleyCustomRequest(context)
        volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.updateUserSettingsUrl)
        val params = HashMap<String, String>()
        // The encoded id is stored first. It is skipped when encodeString yields null, in which
        // case only the user_id field can supply that key.
        AppUtils().encodeString(userId)?.let { params.put("user_id", it) }
        if (user_id != null) params.put("user_id", user_id.toString())
        if (online_status != null) params.put("online_status", online_status.toString())
        if (lang_id != null) params.put("lang_id", lang_id.toString())
        if (notification_status != null) params.put("notification_status", notification_status.toString())
        if (fingerprint_status != null) params.put("fingerprint_status", fingerprint_status.toString())
        if (share_profile_status != null) params.put("share_profile_status", share_profile_status.toString())
        if (join_date_status != null) params.put("join_date_status", join_date_status.toString())
        if (show_my_presence != null) params.put("show_my_presence", show_my_presence.toString())
        // The form key differs from the field name: this field is sent as
        // membership_notification_status.
        if (subscriptionPlan != null) params.put("membership_notification_status", subscriptionPlan.toString())
        if (availability_popup != null) params.put("availability_popup", availability_popup.toString())
        if (online_push_on_friends_status != null) params.put("online_push_on_friends_status", online_push_on_friends_status.toString())
        // This field is sent under the key add_flag_notification, not under its own name.
        if (flag_notification != null) params.put("add_flag_notification", flag_notification.toString())
        if (availability_popup_send_on_off != null) params.put("availability_popup_send_on_off", availability_popup_send_on_off.toString())
        volleyCustomRequest.setParams(params)
        volleyCustomRequest.setServiceResultListener(serviceResultListener)
        volleyCustomRequest.executeRequest(code, progressBar)

    }


}
