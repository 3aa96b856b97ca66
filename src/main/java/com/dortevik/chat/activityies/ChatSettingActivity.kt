/*
 * Screen with one switch that stores the media visibility setting in the session. On create, the
 * switch is set from the session through setCustomChecked, so opening the screen fires no change.
 * Each later toggle by the user logs an analytics event, writes the new state to the session and
 * logs it.
 */
package com.dortevik.chat.activityies

import android.os.Bundle
import android.util.Log
import android.widget.CompoundButton

import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.chat.socket.SocketBaseActivity
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ScreenNamesAndEvent

import kotlinx.android.synthetic.main.activity_chat_setting.*

class ChatSettingActivity : SocketBaseActivity(), VolleyCustomRequest.ServiceResultListener,
        CompoundButton.OnCheckedChangeListener {
    // The request and socket callbacks are empty, so any results they receive are ignored.
    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {}
    override fun onSocketApiResult(requestCode: Int, vararg args: Any) {}
    override fun onResult(resultResponse: String?, requestCode: Int) {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_setting)
        // The switch starts unchecked when sessionMngmnt is null.
        media_visibility.setCustomChecked(sessionMngmnt != null && sessionMngmnt!!.mediaVisibilty, this)
        backButton.setOnClickListener { finish() }

        VipFirebaseAnalytics.getInstance().setScreenName(
            this,
            ScreenNamesAndEvent.get.CHAT_SETTINGS_SCREEN,
            ScreenNamesAndEvent.get.CHAT_SETTINGS_SCREEN
        )
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // This is an identity check, so changes from any other button are ignored.
        if (buttonView === media_visibility) {

            val bundle = Bundle()
            // The event name serves as both the bundle key and its value.
            bundle.putString(ScreenNamesAndEvent.get.onChangingSavetoCameraRoll, ScreenNamesAndEvent.get.onChangingSavetoCameraRoll)
            VipFirebaseAnalytics.getInstance().eventLog(this, bundle, ScreenNamesAndEvent.get.onChangingSavetoCameraRoll)
            // When sessionMngmnt is null, neither branch stores anything and the log line prints
            // "null".
            if (isChecked) {
                sessionMngmnt?.mediaVisibilty = true
            } else {
                sessionMngmnt?.mediaVisibilty = false
            }
            Log.i("mediaVisibilty", sessionMngmnt?.mediaVisibilty.toString())
        }
    }

    // Sets the checked state without notifying the listener
    private fun CompoundButton.setCustomChecked(value: Boolean, listener: CompoundButton.OnCheckedChangeListener) {
        // Clearing the listener first keeps the assignment below from reaching onCheckedChanged,
        // which would log an analytics event and rewrite the session.
        setOnCheckedChangeListener(null)
        isChecked = value
        setOnCheckedChangeListener(listener)
    }
}
