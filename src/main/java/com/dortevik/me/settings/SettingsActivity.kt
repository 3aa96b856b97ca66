/*
 * Runs the settings screen: rows that open other account screens, a language list that expands and
 * collapses, notification and fingerprint switches, and logout. Every server call goes out with a
 * request code and comes back through onResult or onError, and that code decides which branch
 * handles the reply. A switch change is sent to the server at once. If the request fails,
 * updateCheckStatus sets the switch back to the value stored in the session, and it uses
 * setCustomChecked so that this reset does not send another request. The country is looked up from
 * stored coordinates in onCreate before initUI runs, and the logout button later sends it along
 * with the device token.
 */
package com.dortevik.me.settings

import android.content.Intent
import android.location.Geocoder
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.R
import com.dortevik.activities.LoggedInCMSActivity
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.chat.activityies.ChatSettingActivity
import com.dortevik.chat.socket.SocketBaseActivity
import com.dortevik.home.HomeFragment
import com.dortevik.home.nearBy.NearByEvent
import com.dortevik.home.newbie.NewbieEvent
import com.dortevik.home.onlineUsers.OnlineEvent
import com.dortevik.logInSignUp.LogInAndSignUp
import com.dortevik.me.UpdateUserSettingsHelper
import com.dortevik.me.blockedCountry.BlockedCountryActivity
import com.dortevik.me.blockedUsers.BlockedUsersActivity
import com.dortevik.me.contactUs.ContactUsActivity
import com.dortevik.me.faq.FaqActivity
import com.dortevik.me.myAccount.MyAccountActivity
import com.dortevik.me.myPreferences.MyPreferencesActivity
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.LocaleHelper
import com.dortevik.utils.ScreenNamesAndEvent
import com.transitionseverywhere.TransitionManager
import java.util.HashMap
import java.util.Locale
import kotlinx.android.synthetic.main.activity_settings.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class SettingsActivity : SocketBaseActivity(), VolleyCustomRequest.ServiceResultListener, LanguageSettingsAdapter.OnLanguageSelected, CompoundButton.OnCheckedChangeListener {
    /**
     * Request codes passed with each network call and matched in onResult and onError to route the
     * reply; each value must be different from the others.
     */
    private val codeLogout = 1
    private val codeNotification = 2
    private val codeFingerPrint = 3
    private val codeUpdateLanguage = 4
    /**
     * This code is different from codes 1 to 4, so device-token replies get their own branch in
     * onResult.
     */
    private val codeUpdateDeviceToken = 999
    /**
     * Row index of the language just chosen. onLanguageSelected sets it, and onResult uses it to
     * mark that row as selected once the server accepts the change.
     */
    private var position: Int? = 0
    private var langId: String? = ""

    /**
     * Backing list shared with LanguageSettingsAdapter. onResult changes the isSelected flags on
     * these same objects.
     */
    private val languageList = ArrayList<LanguageBean>()
    /**
     * Country name found from the stored coordinates. It stays empty when no latitude is stored or
     * the lookup fails, and in that case logout skips the device-token call.
     */
    var country: String? = ""
    private var confirmationDialog: AlertDialog.Builder? = null

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val sessionMngmnt = getSessionMngmnt()
        // An empty latitude means no stored location, so geocoding is skipped and country stays
        // "".
        if (sessionMngmnt!!.lat != "") {
            getUserCountry()
        }
        initUI()
         VipFirebaseAnalytics.getInstance().setScreenName(this, ScreenNamesAndEvent.get.SETTINGS_SCREEN,"")

    }

    private fun initUI() {

        backButton.setOnClickListener { finish() }
        contactUs.setOnClickListener { startActivity(Intent(this@SettingsActivity, ContactUsActivity::class.java)) }
        rateApp.setOnClickListener { getAppUtils().rateApp(this@SettingsActivity) }
        // Both rows open the same activity and differ only in the page extra: "3" for tnc and "2"
        // for privacyPolicy.
        tnc.setOnClickListener { startActivity(Intent(this@SettingsActivity, LoggedInCMSActivity::class.java).putExtra("page", "3")) }
        privacyPolicy.setOnClickListener { startActivity(Intent(this@SettingsActivity, LoggedInCMSActivity::class.java).putExtra("page", "2")) }

        // List order gives each row its position. onLanguageSelected passes that position back and
        // onResult uses it as an index into this list. All rows start unselected, and the adapter
        // then marks the one that matches the session language.
        languageList.add(LanguageBean(resources.getString(R.string.english), 1, false))
        languageList.add(LanguageBean(resources.getString(R.string.spanish), 2, false))

        val layoutManager = LinearLayoutManager(this@SettingsActivity, RecyclerView.VERTICAL, false)
        val adapter = LanguageSettingsAdapter(this@SettingsActivity, languageList, true)

        languageRecycler.layoutManager = layoutManager
        languageRecycler.adapter = adapter
        adapter.setSelectionListener(this)
        adapter.setSelectedLanguage(getSessionMngmnt()?.keyLanguage)

        // Tapping the label clicks the icon, so both use one toggle.
        languageSettingsText.setOnClickListener { languageSettingsIcon.performClick() }

        languageSettingsIcon.setOnClickListener {
            // Animates the list as it shows or hides. The icon shows plus while the list is
            // collapsed and minus while it is expanded.
            TransitionManager.beginDelayedTransition(settingsLayout)
            if (languageRecycler.visibility == View.VISIBLE) {
                languageSettingsIcon.setImageResource(R.mipmap.plus)
                languageRecycler.visibility = View.GONE
            } else {
                languageSettingsIcon.setImageResource(R.mipmap.minus)
                languageRecycler.visibility = View.VISIBLE
            }
        }

        myAccount.setOnClickListener { startActivity(Intent(this@SettingsActivity, MyAccountActivity::class.java)) }
        myPreferences.setOnClickListener { startActivity(Intent(this@SettingsActivity, MyPreferencesActivity::class.java)) }
        blockedUsers.setOnClickListener { startActivity(Intent(this@SettingsActivity, BlockedUsersActivity::class.java)) }
        blockedCountries.setOnClickListener { startActivity(Intent(this@SettingsActivity, BlockedCountryActivity::class.java)) }
        faq.setOnClickListener { startActivity(Intent(this@SettingsActivity, FaqActivity::class.java)) }
        logout.setOnClickListener {
            val sessionMngmnt = getSessionMngmnt()
            // The device token is sent only when both a push token and a country are known. The
            // request is not waited on, and the confirmation dialog opens either way.
            if (sessionMngmnt!!.gcmToken != "" && country != "") {
                callDeviceTokenApi()
            }
            logoutConfirmation()
        }
        customer_support.setOnClickListener {
                startActivity(Intent(this@SettingsActivity, CustomerSupportActivity::class.java))
        }

        chat_setting.setOnClickListener { startActivity(Intent(this@SettingsActivity, ChatSettingActivity::class.java)) }
        // Starting states come from the session, where "1" means on. setCustomChecked sets them
        // without calling onCheckedChanged, so opening the screen sends no update.
        notificationSelection.setCustomChecked(getSessionMngmnt()?.notification_status == "1", this)
        fingerPrintSwitch.setCustomChecked(getSessionMngmnt()?.fingerprint_status == "1", this)

    }

    private fun logoutConfirmation() {

        // Only the Yes button starts the logout request; No just closes the dialog.
        val confirmationDialog = AlertDialog.Builder(this@SettingsActivity)
        confirmationDialog.setTitle(getString(R.string.logout))
        confirmationDialog.setMessage(getString(R.string.are_you_sure_logout))
        confirmationDialog.setNegativeButton(getString(R.string.no)) { di, i ->
            di.dismiss()

        }
        confirmationDialog.setPositiveButton(getString(R.string.yes)) { di, i ->
            di.dismiss()
            logOutUser()

        }
        confirmationDialog.show()
    }


    /**
     * Turns the stored lat and lng strings into a country name with a Geocoder using Locale.US,
     * taking only the first result. For example, a stored lat "40.7" parses to 40.7. A bad number,
     * a geocoder exception or an empty result list leaves country unchanged, because every
     * exception is caught here.
     */
    private fun getUserCountry() {
        val geocoder = Geocoder(this@SettingsActivity, Locale.US)
        try {
            val sessionMngmnt = getSessionMngmnt()
            val lat = java.lang.Double.parseDouble(sessionMngmnt!!.lat)
            val sessionMngmnt1 = getSessionMngmnt()
            val lng = java.lang.Double.parseDouble(sessionMngmnt1!!.lng)
            val addresses = geocoder.getFromLocation(
                    lat,
                    lng, 1)
            if (addresses.size != 0) {
                val cityName = addresses[0].countryName
                this.country = cityName
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Posts the push token with device_type_id "1" and the resolved country, and the reply comes
     * back to onResult under codeUpdateDeviceToken. When offline it shows a toast and sends
     * nothing.
     */
    private fun callDeviceTokenApi() {
        if (networkStatus?.isOnline(this) == true) {
            val volleyCustomRequest = VolleyCustomRequest(this@SettingsActivity)
            volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.updateDeviceToken)
            volleyCustomRequest.setServiceResultListener(this)
            val params = HashMap<String, String>()
            val sessionMngmnt = getSessionMngmnt()
            params["device_token"] = sessionMngmnt!!.gcmToken
            params["device_type_id"] = "1"
            params["country"] = country!!
            volleyCustomRequest.setParams(params)
            volleyCustomRequest.executeRequest(codeUpdateDeviceToken, false)
        } else {
            CustomToasts.get().errorToastShort(this@SettingsActivity, getString(R.string.no_internet))
        }
    }

    /**
     * Each change logs an analytics event, then sends only the changed flag through a new
     * UpdateUserSettingsHelper, with "1" for on and "0" for off. The switch shows the new state
     * right away. The session is updated only when onResult gets status 1, and a failure puts the
     * switch back from the session.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView === notificationSelection) {

            val bundle =Bundle()

            bundle .putString(ScreenNamesAndEvent.get.onSettingsNotificationsSwitchChange, ScreenNamesAndEvent.get.onSettingsNotificationsSwitchChange)
            VipFirebaseAnalytics.getInstance().eventLog(this, bundle,ScreenNamesAndEvent.get.onSettingsNotificationsSwitchChange)

            val updateUserSettingsHelper = UpdateUserSettingsHelper()
            if (isChecked) {
                updateUserSettingsHelper.setNotification_status("1")
                updateUserSettingsHelper.updateSettings(getSessionMngmnt()?.userId.toString(), this@SettingsActivity, this@SettingsActivity, codeNotification, false)
            } else {
                updateUserSettingsHelper.setNotification_status("0")
                updateUserSettingsHelper.updateSettings(getSessionMngmnt()?.userId.toString(), this@SettingsActivity, this@SettingsActivity, codeNotification, false)

            }
        } else if (buttonView === fingerPrintSwitch) {

            val bundle =Bundle()

            bundle .putString(ScreenNamesAndEvent.get.onSettingsTouchIDSwitchChange, ScreenNamesAndEvent.get.onSettingsTouchIDSwitchChange)
            VipFirebaseAnalytics.getInstance().eventLog(this, bundle,ScreenNamesAndEvent.get.onSettingsTouchIDSwitchChange)

            val updateUserSettingsHelper = UpdateUserSettingsHelper()
            if (isChecked) {
                updateUserSettingsHelper.setFingerprint_status("1")
                updateUserSettingsHelper.updateSettings(getSessionMngmnt()?.userId.toString(), this@SettingsActivity, this@SettingsActivity, codeFingerPrint, false)
            } else {
                updateUserSettingsHelper.setFingerprint_status("0")
                updateUserSettingsHelper.updateSettings(getSessionMngmnt()?.userId.toString(), this@SettingsActivity, this@SettingsActivity, codeFingerPrint, false)
            }

        }
    }

    /**
     * Saves the position for onResult, then sends only the new language id. Unlike the switch
     * updates, it passes true as the last argument to updateSettings.
     */
    override fun onLanguageSelected(languageId: String?, position: Int) {
        this.langId = languageId
        this.position = position
        val updateUserSettingsHelper = UpdateUserSettingsHelper()
        updateUserSettingsHelper.setLang_id(languageId)
        updateUserSettingsHelper.updateSettings(getSessionMngmnt()?.userId.toString(), this@SettingsActivity, this, codeUpdateLanguage, true)
    }

    /**
     * Posts the user id to the logout endpoint. The session is cleared only after the server
     * replies with status 1. When offline it logs, shows a toast, and leaves the user logged in.
     */
    private fun logOutUser() {

        if (networkStatus?.isOnline(this@SettingsActivity) == true) {
            val volleyCustomRequest = VolleyCustomRequest(this@SettingsActivity)
            volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.logOut)
            val params = HashMap<String, String>()
            val sessionMngmnt = getSessionMngmnt()
            params["user_id"] = sessionMngmnt?.userId.toString()
            volleyCustomRequest.setParams(params)
            volleyCustomRequest.setServiceResultListener(this@SettingsActivity)
            volleyCustomRequest.executeRequest(codeLogout, true)


        } else {
            Log.d("NOINTERNETCONNECTION", "SettingActivity")

            CustomToasts.get().errorToastShort(this@SettingsActivity, getString(R.string.no_internet))
        }
    }

    /**
     * This screen handles no socket results.
     */
    override fun onSocketApiResult(requestCode: Int, vararg args: Any) {

    }

    /**
     * Replies for the notification, fingerprint and language codes arrive Base64 encoded and are
     * decoded with flag 0, the default alphabet, before JSON parsing. Logout and device-token
     * replies are parsed as they are. A status other than 1, or any exception during parsing,
     * calls updateCheckStatus to put back the switch tied to that code.
     */
    override fun onResult(resultResponse: String?, requestCode: Int) {
        try {
            Log.d("Base64.decode", resultResponse)
            val originalMessage: String?
            originalMessage = if (requestCode == codeNotification || requestCode == codeFingerPrint
                    || requestCode == codeUpdateLanguage) {
                val base64decodedBytes = Base64.decode(resultResponse, 0)
                String(base64decodedBytes)
            } else {
                resultResponse.toString()
            }

            val jsonObject = JSONObject(originalMessage)
            if (jsonObject.optInt("status") == 1) {
                if (requestCode == codeLogout) {

                    val bundle =Bundle()

                    bundle .putString(ScreenNamesAndEvent.get.onSuccessfullLogout, ScreenNamesAndEvent.get.onSuccessfullLogout)
                    VipFirebaseAnalytics.getInstance().eventLog(this, bundle,ScreenNamesAndEvent.get.onSuccessfullLogout)
                    // Clearing the session is the only thing this branch does locally; it starts
                    // no screen.
                    getSessionMngmnt()?.logoutUser()
                    Log.d("SettinglogoutUser", "logoutUser----")

                } else if (requestCode == codeNotification || requestCode == codeFingerPrint) {
                    val dataObject = jsonObject.optJSONObject("data")
                    // Writes the server's returned settings into the session. updateCheckStatus
                    // and the next visit to this screen read these confirmed values.
                    getAppUtils().updateUserSettings(getSessionMngmnt(), dataObject)
                } else if (requestCode == codeUpdateDeviceToken) {

                    jsonObject.optString("message")

                } else if (requestCode == codeUpdateLanguage) {

                    val bundle =Bundle()

                    bundle .putString(ScreenNamesAndEvent.get.onSuccessfullChooseLanguage, ScreenNamesAndEvent.get.onSuccessfullChooseLanguage)
                    VipFirebaseAnalytics.getInstance().eventLog(this, bundle,ScreenNamesAndEvent.get.onSuccessfullChooseLanguage)

                    // Clears every flag, then sets the chosen row, so exactly one row is selected.
                    // For example, choosing the row at position 1 leaves row 0 false and row 1
                    // true.
                    val iterate = languageList.size
                    for (i in 0 until iterate) {
                        languageList[i].isSelected = false
                    }
                    if (position != null) {
                        languageList[position!!].isSelected = true
                    }
                    val dataObject = jsonObject.optJSONObject("data")
                    // Saves the returned language_id in the session, then LocaleHelper applies it
                    // to baseContext.
                    getSessionMngmnt()?.keyLanguage = dataObject.optString("language_id") ?: "1"
                    LocaleHelper.setLanguage(getSessionMngmnt(), baseContext)
                    // Clears the stored nearby filters and posts sticky events for the nearby,
                    // online and newbie lists. Because the events are sticky, subscribers that
                    // register later still receive them.
                    HomeFragment.filterBeans.nearByFilterBean.clear()
                    EventBus.getDefault().postSticky(NearByEvent())

                    EventBus.getDefault().postSticky(OnlineEvent())

                    EventBus.getDefault().postSticky(NewbieEvent())

                    // NEW_TASK together with CLEAR_TASK removes every activity in the task, this
                    // one included, and makes LogInAndSignUp the new root, so all screens are
                    // rebuilt in the new language.
                    val intent = Intent(this, LogInAndSignUp::class.java)

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }
            } else {
                // The server rejected the change, so the matching switch is put back and the
                // server's message is shown.
                updateCheckStatus(requestCode)
                CustomToasts.get().warningToastShort(this@SettingsActivity, jsonObject.optString("message"))
            }
        } catch (e: Exception) {
            updateCheckStatus(requestCode)
            e.stackTrace
        }

    }

    /**
     * Network and server errors take the same path to put the switch back.
     */
    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {
        Log.d("SettinglogoutUser", "onError")
        updateCheckStatus(requestCode)
    }

    /**
     * Resets only the switch that matches the request code, using the session value, which holds
     * the last confirmed state; other codes change nothing. For example, if notification_status is
     * "1" and turning notifications off fails, the switch goes back to on.
     */
    private fun updateCheckStatus(requestCode: Int) {
        if (notificationSelection != null) {
            if (requestCode == codeNotification) {
                notificationSelection.setCustomChecked(getSessionMngmnt()?.notification_status == "1", this)
            }
        }
        if (fingerPrintSwitch != null) {
            if (requestCode == codeFingerPrint) {
                fingerPrintSwitch.setCustomChecked(getSessionMngmnt()?.fingerprint_status == "1", this)
            }
        }
    }

    // Sets the checked state without notifying the listener
    private fun CompoundButton.setCustomChecked(value: Boolean, listener: CompoundButton.OnCheckedChangeListener?) {
        // The listener has to be removed before isChecked changes. Otherwise a reset from
        // updateCheckStatus would reach onCheckedChanged and send a new update request. The
        // listener that was passed in is attached again afterwards.
        setOnCheckedChangeListener(null)
        isChecked = value
        setOnCheckedChangeListener(listener)
    }
}
