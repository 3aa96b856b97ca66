/*
 * Shows a screen of preference switches, each mirroring one string flag held in `sessionMngmnt`,
 * and sends the server an update whenever the user toggles one. A toggle goes to
 * `onCheckedChanged`. That method logs an analytics event and calls
 * `UpdateUserSettingsHelper.updateSettings` with this activity as the result listener and a
 * request code naming the switch. The reply comes back through `onResult` or `onError`, matched by
 * that same code. On success the returned data is copied into the session; on failure the switch
 * is reset from the unchanged session value. All programmatic state changes go through
 * `setCustomChecked`, so redrawing a switch never loops back into another request.
 */
package com.dortevik.me.myPreferences

import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.widget.CompoundButton

import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.chat.socket.SocketBaseActivity
import com.dortevik.home.OnlineStatusEvent
import com.dortevik.me.UpdateUserSettingsHelper
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.ScreenNamesAndEvent

import kotlinx.android.synthetic.main.activity_my_preferences.*

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is its own result listener and its own checked-change listener, so every switch and
 * every settings request reports back to this one instance.
 */
class MyPreferencesActivity : SocketBaseActivity(), VolleyCustomRequest.ServiceResultListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request codes must stay distinct, because `onResult` and `updateCheckStatus` use them to
     * tell which switch a reply belongs to; a new switch needs a new unused code here.
     */
    private val codeOnlineStatus: Int = 1
    private val codeOtherShareProfile: Int = 2
    private val codePresence: Int = 3
    private val codeJoinedDate: Int = 4
    private val pushBannerCode: Int = 5
    private val FlagNotification: Int = 6
    private val SendAvailabilityPush: Int = 7

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_preferences)
        // `initUI` must run after `setContentView`, because the synthetic view properties resolve
        // against the inflated layout.
        initUI()
        VipFirebaseAnalytics.getInstance().setScreenName(this,ScreenNamesAndEvent.get.MY_PREFERENCE_SCREEN,"")

    }

    private fun initUI() {
        backButton.setOnClickListener { finish() }

        // A switch is checked only when its session flag is exactly "1". A null session makes the
        // safe call yield null, which is not "1", so the switch starts unchecked.
        showOnlineSwitch.setCustomChecked(sessionMngmnt?.keyIsOnline == "1", this)
        otherShareProfileSwitch.setCustomChecked(sessionMngmnt?.share_profile_status == "1", this)
        // This switch is inverted, since it means hiding presence. It is checked whenever
        // `show_my_presence` is anything other than "1", including null when there is no session.
        hidePresenceSwitch.setCustomChecked(sessionMngmnt?.show_my_presence != "1", this)
        showJoinedDateSwitch.setCustomChecked(sessionMngmnt?.join_date_status == "1", this)
        showOnlineFriendBannerSwitch.setCustomChecked(sessionMngmnt?.showOnlineFriendBannerOnPush=="1",this)
        flagNotification.setCustomChecked(sessionMngmnt?.flagNotification =="1",this)
        sendAvailabilityPush.setCustomChecked(sessionMngmnt?.pushAvailabilitySend =="1",this)

    }


    /**
     * Branches compare the button by identity against each layout switch. Every branch follows the
     * same pattern: log an analytics event, set one field on a fresh helper to "1" or "0", and
     * send it with that switch's request code.
     */
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {

        if (button == showOnlineSwitch) {

            // The same constant serves as the bundle key, the bundle value and the event name.
            var bundle  =Bundle()
            bundle.putString(ScreenNamesAndEvent.get.onShowMyOnlineStatusChanged,ScreenNamesAndEvent.get.onShowMyOnlineStatusChanged)
            VipFirebaseAnalytics.getInstance().eventLog(this,bundle,ScreenNamesAndEvent.get.onShowMyOnlineStatusChanged)

            // A new helper is built per toggle, and only the field for this switch is assigned
            // before sending.
            val helper = UpdateUserSettingsHelper()
            if (isChecked) {
                helper.online_status  ="1"
                // The `false` argument and the user id are passed identically by every branch.
                // With a null session, `userId.toString()` turns the null into the text "null".
                helper.updateSettings(sessionMngmnt?.userId.toString(), this, this,
                        codeOnlineStatus,false)
            } else {

                helper.online_status  ="0"
                helper.updateSettings(sessionMngmnt?.userId.toString(), this, this,
                        codeOnlineStatus,false)
            }
        } else if (button == otherShareProfileSwitch) {

            var bundle = Bundle()
            bundle.putString(ScreenNamesAndEvent.get.onOthersShareMyProfileChanged,ScreenNamesAndEvent.get.onOthersShareMyProfileChanged)
            VipFirebaseAnalytics.getInstance().eventLog(this,bundle,ScreenNamesAndEvent.get.onOthersShareMyProfileChanged)

            val helper = UpdateUserSettingsHelper()
            if (isChecked) {
                helper.share_profile_status  ="1"
                helper.updateSettings(sessionMngmnt?.userId.toString(), this, this,
                        codeOtherShareProfile,false)
            } else {
                helper.share_profile_status  ="0"
                helper.updateSettings(sessionMngmnt?.userId.toString(), this, this,
                        codeOtherShareProfile,false)

            }
        } else if (button == hidePresenceSwitch) {

            var bundle = Bundle()
            bundle.putString(ScreenNamesAndEvent.get.onHideMyPresenceChanged,ScreenNamesAndEvent.get.onHideMyPresenceChanged)
            VipFirebaseAnalytics.getInstance().eventLog(this,bundle,ScreenNamesAndEvent.get.onHideMyPresenceChanged)

            val helper = UpdateUserSettingsHelper()
            // Because the switch means "hide", checking it sends `show_my_presence` = "0" and
            // unchecking sends "1", the reverse of the other switches.
            if (isChecked) {
                helper.show_my_presence  ="0"
                helper.updateSettings(sessionMngmnt?.userId.toString(), this, this, codePresence
                        ,false)
            } else {
                helper.show_my_presence  ="1"
                helper.updateSettings(sessionMngmnt?.userId.toString(), this, this, codePresence
                        ,false)
            }
        } else if (button == showJoinedDateSwitch) {

            var bundle = Bundle()
            bundle.putString(ScreenNamesAndEvent.get.onShowJoinedDateChanged,ScreenNamesAndEvent.get.onShowJoinedDateChanged)
            VipFirebaseAnalytics.getInstance().eventLog(this,bundle,ScreenNamesAndEvent.get.onShowJoinedDateChanged)

            val helper = UpdateUserSettingsHelper()

            if (isChecked) {
                helper.join_date_status  ="1"
                helper.updateSettings(sessionMngmnt?.userId.toString(), this, this,
                        codeJoinedDate,false)
            } else {
                helper.join_date_status  ="0"
                helper.updateSettings(sessionMngmnt?.userId.toString(), this, this,
                        codeJoinedDate,false)
            }
        }else if (button == showOnlineFriendBannerSwitch){
            var bundle = Bundle()
            bundle.putString(ScreenNamesAndEvent.get.onFriendsAvailabilityNotificationChanged,ScreenNamesAndEvent.get.onFriendsAvailabilityNotificationChanged)
            VipFirebaseAnalytics.getInstance().eventLog(this,bundle,ScreenNamesAndEvent.get.onFriendsAvailabilityNotificationChanged)

            val helper = UpdateUserSettingsHelper()

            if (isChecked) {
                helper.online_push_on_friends_status  ="1"
                helper.updateSettings(sessionMngmnt?.userId.toString(), this, this,
                        pushBannerCode,false)
            } else {
                helper.online_push_on_friends_status  ="0"
                helper.updateSettings(sessionMngmnt?.userId.toString(), this, this,
                        pushBannerCode,false)
            }

        }else if (button == flagNotification){
            var bundle = Bundle()
            bundle.putString(ScreenNamesAndEvent.get.onFlagNotificationChanged,ScreenNamesAndEvent.get.onFlagNotificationChanged)
            VipFirebaseAnalytics.getInstance().eventLog(this,bundle,ScreenNamesAndEvent.get.onFlagNotificationChanged)

            val helper = UpdateUserSettingsHelper()

            if (isChecked) {
                helper.flag_notification  ="1"
                helper.updateSettings(sessionMngmnt?.userId.toString(), this, this,
                        FlagNotification,false)
            } else {
                helper.flag_notification  ="0"
                helper.updateSettings(sessionMngmnt?.userId.toString(), this, this,
                        FlagNotification,false)
            }

        }else if (button == sendAvailabilityPush){

            var bundle = Bundle()
            bundle.putString(ScreenNamesAndEvent.get.onMyAvailabilityNotificationChanged,ScreenNamesAndEvent.get.onMyAvailabilityNotificationChanged)
            VipFirebaseAnalytics.getInstance().eventLog(this,bundle,ScreenNamesAndEvent.get.onMyAvailabilityNotificationChanged)

            val helper = UpdateUserSettingsHelper()

            if (isChecked) {
                helper.availability_popup_send_on_off  ="1"
                helper.updateSettings(sessionMngmnt?.userId.toString(), this, this,
                        SendAvailabilityPush,false)
            } else {
                helper.availability_popup_send_on_off  ="0"
                helper.updateSettings(sessionMngmnt?.userId.toString(), this, this,
                        SendAvailabilityPush,false)
            }
        }
    }


    /**
     * The session is updated only from the server's reply, never at toggle time. So until a reply
     * arrives, the switch shows the new state while the session still holds the old one.
     */
    override fun onResult(resultResponse: String?, requestCode: Int) {
        try {

            Log.d("Base64.decode",resultResponse)

            // The server answers with a Base64-encoded JSON body
            val byteArray: ByteArray = Base64.decode(resultResponse, Base64.DEFAULT)
            // The decoded bytes are read as UTF-8 before parsing; text that is not a JSON object
            // makes the `JSONObject` constructor throw the `JSONException` caught below.
            val text = String(byteArray, charset("UTF-8"));
            val job = JSONObject(text)
            // `optInt` returns 0 when "status" is missing or not numeric, so such a reply is
            // handled as a failure.
            val statusCode = job.optInt("status")
            if (statusCode == 1) {
                // Every known code stores the reply's "data" object in the session the same way.
                // For any other code nothing is stored.
                if (requestCode == codeOnlineStatus) {
                    val dataObj = job.optJSONObject("data")
                    appUtils.updateUserSettings(sessionMngmnt, dataObj)
                    // Only the online-status change posts a sticky `OnlineStatusEvent`, so
                    // subscribers that register later still receive the most recent one.
                    EventBus.getDefault().postSticky(OnlineStatusEvent())
                } else if (requestCode == codeOtherShareProfile) {
                    val dataObj = job.optJSONObject("data")
                    appUtils.updateUserSettings(sessionMngmnt, dataObj)
                } else if (requestCode == codePresence) {
                    val dataObj = job.optJSONObject("data")
                    appUtils.updateUserSettings(sessionMngmnt, dataObj)
                } else if (requestCode == codeJoinedDate) {
                    val dataObj = job.optJSONObject("data")
                    appUtils.updateUserSettings(sessionMngmnt, dataObj)
                } else if (requestCode == pushBannerCode) {
                    val dataObj = job.optJSONObject("data")
                    appUtils.updateUserSettings(sessionMngmnt, dataObj)
                }else if (requestCode == FlagNotification) {
                    val dataObj = job.optJSONObject("data")
                    appUtils.updateUserSettings(sessionMngmnt, dataObj)
                }else if (requestCode == SendAvailabilityPush) {
                    val dataObj = job.optJSONObject("data")
                    appUtils.updateUserSettings(sessionMngmnt, dataObj)
                }
            } else {
                // The switch is reverted before the toast, so the screen again matches the
                // session. `optString` gives an empty message when the reply has none.
                updateCheckStatus(requestCode)
                CustomToasts.get().warningToastShort(this, job.optString("message"))
            }
        } catch (e: JSONException) {
            // A reply that cannot be parsed is treated like a rejected one and reverts the switch.
            updateCheckStatus(requestCode)
            e.stackTrace
        }
    }

    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {
        // Any transport error, whatever its code or messages, only reverts the switch for this
        // request.
        updateCheckStatus(requestCode)
    }

    // Restores a switch to the stored session value after a failed update
    private fun updateCheckStatus(requestCode: Int) {
        // Each view is null-checked before use. Only the known request codes have a branch
        // here; for any other code every switch is left as it is.
        if(showOnlineSwitch!=null) {
            if (requestCode == codeOnlineStatus)
                showOnlineSwitch.setCustomChecked(sessionMngmnt?.keyIsOnline == "1", this)
        }

        if(otherShareProfileSwitch!=null) {
            if (requestCode == codeOtherShareProfile)
                otherShareProfileSwitch.setCustomChecked(sessionMngmnt?.share_profile_status == "1", this)
        }
        if(hidePresenceSwitch!=null) {
            if (requestCode == codePresence)
                // Uses the same inverted test as `initUI`, so the presence switch returns to
                // checked unless the stored flag is "1".
                hidePresenceSwitch.setCustomChecked(sessionMngmnt?.show_my_presence != "1", this)
        }
        if(showJoinedDateSwitch!=null) {
            if (requestCode == codeJoinedDate)
                showJoinedDateSwitch.setCustomChecked(sessionMngmnt?.join_date_status == "1", this)
        }
        if(showOnlineFriendBannerSwitch!=null) {
            if (requestCode == pushBannerCode)
                showOnlineFriendBannerSwitch.setCustomChecked(sessionMngmnt?.showOnlineFriendBannerOnPush == "1", this)
        }
        if(flagNotification!=null) {
            if (requestCode == FlagNotification)
                flagNotification.setCustomChecked(sessionMngmnt?.flagNotification == "1", this)
        }
        if(sendAvailabilityPush!=null) {
            if (requestCode == SendAvailabilityPush)
                sendAvailabilityPush.setCustomChecked(sessionMngmnt?.pushAvailabilitySend == "1", this)
        }

    }

    // Sets the checked state without triggering the change listener
    private fun CompoundButton.setCustomChecked(boolean: Boolean, listener: CompoundButton.OnCheckedChangeListener) {
        // Without detaching the listener, setting `isChecked` would call `onCheckedChanged` and
        // send another settings request, for example every time a failed update is reverted.
        this.setOnCheckedChangeListener(null)
        this.isChecked = boolean
        this.setOnCheckedChangeListener(listener)
    }

    /**
     * Socket results are ignored on this screen; the empty override only satisfies the
     * `SocketBaseActivity` contract.
     */
    override fun onSocketApiResult(requestCode: Int, vararg args: Any) {
    }
}
