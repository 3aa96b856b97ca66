/*
 * Shows the account screen, where the user changes their password, deactivates the account, views
 * their subscription expiry or goes to payment, and sees an auto-renewal switch they cannot toggle
 * directly. Each server call goes through VolleyCustomRequest with this activity as listener, and
 * every response returns to onResult, which routes on the request code. The payment-details
 * response writes device type and auto-renewal into sessionMngmnt and then redraws the switch and
 * expiry views from those values. EventBus sticky events refresh the payment details, but only
 * between onStart and onStop. At most one app-version check runs per screen creation, and only
 * while the stored update-dialog value is "0".
 */
package com.dortevik.me.myAccount

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.CompoundButton

import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.beans.VipPaymentBean
import com.dortevik.chat.payment.PaymentActivity
import com.dortevik.chat.socket.SocketBaseActivity
import com.dortevik.me.UpdateUserSettingsHelper
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.AppUtils
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.NotificationUtils
import com.dortevik.utils.RemovePush
import com.dortevik.utils.ScreenNamesAndEvent
import com.transitionseverywhere.TransitionManager

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_my_account.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own Volley result listener and switch listener, so onCheckedChanged and onResult
 * both run on this instance and share sessionMngmnt and the synthetic view references.
 */
class MyAccountActivity : SocketBaseActivity(), VolleyCustomRequest.ServiceResultListener,
    CompoundButton.OnCheckedChangeListener {
    /**
     * Request codes passed to executeRequest and compared in onResult; the version check uses the
     * literal 901 instead of a field.
     */
    private val codeDeactivateAccount = 1
    private val codeChangePassword = 2
    private val paymentDetailsCode = 3
    private val codeNotification = 4

    /**
     * The switch reflects server state and is not a user setting. Any tap is undone at once, and
     * the user is sent wherever renewal can actually be managed. For example, if the switch shows
     * on and the user taps it, isChecked becomes false, the switch is put back to true, and with
     * device type "1" and auto renewal "1" the store subscriptions page opens.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView == notificationSelection1) {
            if (isChecked) {
                // setCustomChecked detaches the listener before restoring the state, so this
                // callback does not run again and loop.
                notificationSelection1.setCustomChecked(false, this)
            } else {
                notificationSelection1.setCustomChecked(true, this)
            }
            if (sessionMngmnt?.getDeviceType() == "1") {
                if (sessionMngmnt?.getAutoRenewal() == "1") {
                    // Request code 1 is matched in onActivityResult so the screen refreshes after
                    // the user comes back from the store.
                    startActivityForResult(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account/subscriptions")
                        ), 1
                    )
                } else {
                    // Device type "1" without auto renewal is taken to mean the plan was granted
                    // by an admin, so there is nothing to manage in the store.
                    CustomToasts.get().infoToastShort(
                        this,
                        getString(R.string.plan_upgraded_by_admin)
                    )
                }
            } else if (sessionMngmnt?.getDeviceType() == "2") {
                CustomToasts.get().infoToastShort(
                    this,
                    getString(R.string.payment_done_by_ios_device)
                )
            }
        }

        // This runs for any button passed to the listener, not only the switch.
        RemovePush.removeNotification(this, NotificationUtils.SUBSCRIPTION_PLAN)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A RESULT_CANCELED return from the subscriptions page triggers a fresh payment-details
        // request, so the switch and expiry date reflect whatever the user changed there.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_CANCELED) {
                getPaymentDetails()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    // Changes the checked state without triggering the listener
    private fun CompoundButton.setCustomChecked(
        value: Boolean,
        listener: CompoundButton.OnCheckedChangeListener?
    ) {
        // Removing and then restoring the listener means setting isChecked here never reaches
        // onCheckedChanged.
        setOnCheckedChangeListener(null)
        isChecked = value
        setOnCheckedChangeListener(listener)
    }

    /**
     * Holds the "status" value from the version-check response: "1" offers an optional update, "2"
     * forces one, and "0" shows nothing.
     */
    var installCode: String? = null
    /**
     * Filled by getCurrentVersion and sent as version_no; it stays null if the package lookup
     * fails.
     */
    var currentVersion: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_account)
        expiryDate


        initUI()
        NotificationUtils.clearNotifications(this)
        RemovePush.removeNotification(this, NotificationUtils.ADMIN_SUBSCRIPTION_PLAN_PUSH)
        VipFirebaseAnalytics.getInstance()
            .setScreenName(this, ScreenNamesAndEvent.get.MY_ACCOUNT_SCREEN, "")


        // The version check runs only while the stored value is "0". Choosing "Later" in the
        // update dialog stores "1", which stops further checks.
        if (sessionMngmnt?.getUpadteDialogValue() == "0") {
            // Must run before callVersionUpdateApi, because that method reads currentVersion when
            // it builds its parameters.
            getCurrentVersion()
            callVersionUpdateApi()
        }

    }

    /**
     * Reads this app's own versionName from PackageManager. On NameNotFoundException, pInfo stays
     * null and currentVersion becomes null.
     */
    private fun getCurrentVersion() {
        val pm = packageManager
        var pInfo: PackageInfo? = null
        try {
            pInfo = pm.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        currentVersion = pInfo?.versionName
    }

    /**
     * The dialog cannot be cancelled. In the forced case the only choice opens the store listing
     * and closes this screen, so the user cannot dismiss it and stay here.
     */
    private fun showAppUpdateDialog(isForceUpdate: Boolean, msg: String) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(getString(R.string.new_version_text))
        alertDialog.setMessage(msg)
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert)
        if (isForceUpdate) {
            alertDialog.setPositiveButton(
                getString(R.string.update_now_text)
            ) { di, i ->
                val intent = Intent(
                    Intent.ACTION_VIEW, Uri
                        .parse("http://market.android.com/details?id=" + packageName)
                )
                startActivity(intent)
                finish()
            }

        } else {
            alertDialog.setPositiveButton(
                getString(R.string.update_text)
            ) { di, i ->
                val intent = Intent(
                    Intent.ACTION_VIEW, Uri
                        .parse("http://market.android.com/details?id=" + packageName)
                )
                startActivity(intent)
                finish()
            }
            // Only the optional dialog has this button. It records "1" so onCreate skips the
            // version check from then on.
            alertDialog.setNegativeButton(
                getString(R.string.later_text)
            ) { di, i ->
                sessionMngmnt!!.setUpdateDialogValue("1")

            }
        }
        val alert = alertDialog.create()
        alert.setCancelable(false)
        alert.show()
    }

    /**
     * Sends the installed version with device_type "1". The reply comes back to onResult under
     * code 901 and decides which update dialog appears, if any.
     */
    private fun callVersionUpdateApi() {
        if (networkStatus?.isOnline(this) == true) {
            val volleyRequest = VolleyCustomRequest(this)
            volleyRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.versionUpdate)
            volleyRequest.setServiceResultListener(this)
            val params = HashMap<String, String>()
            params["version_no"] = "" + currentVersion
            params["device_type"] = "1"
            volleyRequest.setParams(params)
            volleyRequest.executeRequest(901, false)
        } else {
            CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
        }
    }

    /**
     * The response refreshes the device type, auto-renewal flag, expiry date and pay-button
     * visibility. It is called from initUI, onActivityResult and both EventBus subscribers.
     */
    private fun getPaymentDetails() {
        if (networkStatus?.isOnline(this) == true) {
            val volleyRequest = VolleyCustomRequest(this)
            volleyRequest.setMethodAndUrl(
                VolleyCustomRequest.POST,
                ApiUrls.get.getPaymentDetails,
            )
            val params = HashMap<String, String>()
            // An empty user_id is sent when the session has no user id.
            params["user_id"] = sessionMngmnt?.getUserId() ?: ""
            volleyRequest.setParams(params)
            volleyRequest.setServiceResultListener(this)
            volleyRequest.executeRequest(paymentDetailsCode, true)
        } else {
            Log.d("NOINTERNETCONNECTION", "MyAccountActivity")
            CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
        }
    }

    /**
     * Wires the click handlers, hides the subscription section for user type "3", and otherwise
     * sets a first visibility from the cached subscription flag before the payment-details reply
     * arrives. The payment-details request is sent only when the user type is not "3".
     */
    fun initUI() {
        backButton.setOnClickListener { finish() }
        resetPasswordText.setOnClickListener { manageResetPasswordLayout() }
        changePasswordText.setOnClickListener { manageResetPasswordLayout() }
        changePasswordIcon.setOnClickListener { manageResetPasswordLayout() }
        resetPassword.setOnClickListener { checkValidity() }
        deactivateAccount.setOnClickListener { logoutConfirmation() }
        deactivateAccount.setOnClickListener { logoutConfirmation() }
        subscriptionPlan_pay.setOnClickListener {
            val intent = Intent(this, PaymentActivity::class.java)
            startActivity(intent)
        }
        if (sessionMngmnt?.getKeyUserType().equals("3")) {
            subscriptionPlan_layout?.visibility = View.GONE
        } else {
            getPaymentDetails()
            // A cached status of "1" or an empty value shows the expiry date; any other value
            // shows the pay button. The server reply later overrides this.
            if (sessionMngmnt?.getIsSubscribed().equals("1")) {
                subscriptionPlan_pay?.visibility = View.GONE
                expiryDate?.visibility = View.VISIBLE
            } else if (sessionMngmnt?.getIsSubscribed().equals("")) {
                subscriptionPlan_pay?.visibility = View.GONE
                expiryDate?.visibility = View.VISIBLE
            } else {
                subscriptionPlan_pay?.visibility = View.VISIBLE
                expiryDate?.visibility = View.GONE
            }
        }
        // Sets the switch from the cached flag without firing onCheckedChanged, so opening the
        // screen does not launch the store or show a toast.
        notificationSelection1.setCustomChecked(
            sessionMngmnt?.getAutoRenewal() == "1",
            this
        )

    }

    /**
     * The request is sent only after the user confirms with Yes. The outcome is handled in
     * onResult under codeDeactivateAccount.
     */
    private fun logoutConfirmation() {
        val alertDialog = androidx.appcompat.app.AlertDialog.Builder(this)
        alertDialog.setTitle(getString(R.string.deactivate_account))
        alertDialog.setMessage(getString(R.string.are_you_sure_deactivate))
        alertDialog.setNegativeButton(getString(R.string.no)) { di, i ->
            di.dismiss()
        }
        alertDialog.setPositiveButton(getString(R.string.yes)) { di, i ->
            di.dismiss()
            callDeactivateProfile()
        }
        alertDialog.show()
    }

    /**
     * Checks run in order and stop at the first failure. The old password only has to be
     * non-blank, the new one must be non-empty after trimming, and isValidPassword receives the
     * untrimmed text.
     */
    private fun checkValidity() {

        if (oldPassword.text.toString().isBlank()) {
            CustomToasts.get()
                .warningToastShort(this, getString(R.string.please_enter_old_password))
            return
        }

        if (newPassword.text.toString().trim().isEmpty()) {
            CustomToasts.get().infoToastLong(this, getString(R.string.enter_new_password))
            return
        }

        if (!appUtils.isValidPassword(newPassword.text.toString())) {
            CustomToasts.get().infoToastLong(this, getString(R.string.enter_valid_password))
            return
        }

        callResetPassword()
    }


    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * Sends the new password as both new_password and conform_password, so any confirmation check
     * on the server always sees matching values.
     */
    @SuppressLint("StringFormatInvalid")
    private fun callResetPassword() {
        if (networkStatus?.isOnline(this) == true) {
            val volleyRequest = VolleyCustomRequest(this)
            volleyRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.changePasswordUrl)
            volleyRequest.setServiceResultListener(this)
            val params = HashMap<String, String>()
            params["user_id"] = sessionMngmnt?.getUserId() ?: ""
            params["password"] = oldPassword.text.toString()
            params["new_password"] = newPassword.text.toString()
            params["conform_password"] = newPassword.text.toString()
            volleyRequest.setParams(params)
            volleyRequest.executeRequest(codeChangePassword, true)
        } else {
            Log.d("NOINTERNETCONNECTION", "MyAccountActivity2")
            CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
        }
    }


    private fun callDeactivateProfile() {
        if (networkStatus?.isOnline(this) == true) {
            val volleyRequest = VolleyCustomRequest(this)
            volleyRequest.setMethodAndUrl(
                VolleyCustomRequest.POST,
                ApiUrls.get.deactivateAccountUrl
            )
            volleyRequest.setServiceResultListener(this)
            val params = HashMap<String, String>()
            params["user_id"] = sessionMngmnt?.getUserId() ?: ""
            volleyRequest.setParams(params)
            volleyRequest.executeRequest(codeDeactivateAccount, true)
        } else {
            Log.d("NOINTERNETCONNECTION", "MyAccountActivity3")
            CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
        }
    }

    /**
     * Toggles between the collapsed "change password" label and the expanded form, which includes
     * the icon. The keyboard is hidden first, and beginDelayedTransition animates the visibility
     * changes made after it. Every caller (three labels and a successful change) goes through this
     * one toggle.
     */
    private fun manageResetPasswordLayout() {
        appUtils.hideKeyBoard(this)
        TransitionManager.beginDelayedTransition(myAccountLayout)
        if (resetPasswordLayout.visibility == View.VISIBLE) {
            resetPasswordLayout.visibility = View.GONE
            changePasswordIcon.visibility = View.GONE
            changePasswordText.visibility = View.VISIBLE
        } else {
            resetPasswordLayout.visibility = View.VISIBLE
            changePasswordIcon.visibility = View.VISIBLE
            changePasswordText.visibility = View.GONE
        }
    }

    @SuppressLint("StringFormatInvalid", "SimpleDateFormat")
    override fun onResult(resultResponse: String?, requestCode: Int) {
        try {
            // The version-check reply is parsed apart from the others and returns early, because
            // it reads its code from data.status rather than from the top-level status switch.
            if (requestCode == 901) {
                Log.d("result======", resultResponse)
                try {
                    val jsonObjectResponse = JSONObject(resultResponse)
                    if (jsonObjectResponse.optInt("status") == 1) {
                        val msg = jsonObjectResponse.optString("message")
                        installCode = jsonObjectResponse.getJSONObject("data").optString("status")
                        if (installCode == "0") {
                        } else if (installCode == "1") {
                            showAppUpdateDialog(false, msg)
                        } else if (installCode == "2") {
                            showAppUpdateDialog(true, msg)
                        }
                    } else {
                        val msg = jsonObjectResponse.optString("message")
                        // Html.fromHtml with a mode flag exists only from API 24. Older devices
                        // use the single-argument form, and both remove markup from the server
                        // message before it is shown.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            CustomToasts.get().warningToastLong(
                                this,
                                Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY).toString()
                            )
                        } else {
                            CustomToasts.get().warningToastLong(this, Html.fromHtml(msg).toString())
                        }
                    }
                } catch (e1: JSONException) {
                    e1.stackTrace
                }
                return
            }
            // For every other request code, top-level status 1 is routed by request code, and any
            // other status shows the server message as a warning.
            val json = JSONObject(resultResponse)
            when (json.optInt("status")) {
                1 -> {
                    if (requestCode == codeDeactivateAccount) {
                        val bundle = Bundle()
                        bundle.putString(
                            ScreenNamesAndEvent.get.onDeactivateAccount,
                            ScreenNamesAndEvent.get.onDeactivateAccount
                        )
                        VipFirebaseAnalytics.getInstance().eventLog(
                            this,
                            bundle,
                            ScreenNamesAndEvent.get.onDeactivateAccount
                        )

                        // A successful deactivation ends the session through logoutUser; this
                        // screen does nothing else afterwards.
                        sessionMngmnt?.logoutUser()
                    } else if (requestCode == codeChangePassword) {
                        val bundle = Bundle()
                        bundle.putString(
                            ScreenNamesAndEvent.get.onSuccessfullyChangePassword,
                            ScreenNamesAndEvent.get.onSuccessfullyChangePassword
                        )
                        VipFirebaseAnalytics.getInstance().eventLog(
                            this,
                            bundle,
                            ScreenNamesAndEvent.get.onSuccessfullyChangePassword
                        )

                        UpdateUserSettingsHelper()
                        // The new password is stored in the session before the fields are cleared,
                        // because it is read from newPassword.
                        sessionMngmnt?.setPassword(newPassword.text.toString())
                        CustomToasts.get().successToastShort(this, json.optString("message"))
                        oldPassword.setText("")
                        newPassword.setText("")
                        // After success the form is visible, so this call collapses it.
                        manageResetPasswordLayout()
                    } else if (requestCode == paymentDetailsCode) {
                        // getString throws JSONException when a key is missing. The outer catch
                        // absorbs it, so all remaining UI updates for this response are skipped.
                        if (json.getString("payment_done_device") == "1") {
                            sessionMngmnt?.setDeviceType("1")
                        } else if (json.getString("payment_done_device") == "2") {
                            sessionMngmnt?.setDeviceType("2")
                        }
                        if (json.getString("auto_reniew_status") == "1") {
                            sessionMngmnt?.setAutoRenewal("1")
                        } else {
                            sessionMngmnt?.setAutoRenewal("0")
                        }
                        // Redraws the switch from the value just stored, again without firing
                        // onCheckedChanged.
                        notificationSelection1.setCustomChecked(
                            sessionMngmnt?.getAutoRenewal() == "1",
                            this
                        )

                        val payment_status = json.getJSONObject("payment_status")
                        val subscriptionPlan = payment_status.getJSONObject("subscription_plan")
                        //status 0= unsubscribed 1=subscribed
                        val subsPlanStatus = subscriptionPlan.getString("status")
                        if (subsPlanStatus == "1") {
                            val endDate = subscriptionPlan.getString("end_date")
                            val profileEndDate = AppUtils().getFormattedDateForProfile(endDate)
                            // Capitalises only the first character of the formatted date, so "xyz"
                            // becomes "Xyz".
                            val endDatevalue =
                                profileEndDate.substring(0, 1).toUpperCase() + profileEndDate.substring(
                                    1
                                )
                            expiryDate.setText(endDatevalue)
                        }
                        val premiumPlan = payment_status.getJSONObject("vip_subscription_plan")
                        val premiumPlanStatus = premiumPlan.getString("status")

                        // Shows the expiry date for status "1" and the pay button for status "0".
                        // Any other status leaves the visibility unchanged.
                        if (subsPlanStatus == "1") {
                            subscriptionPlan_pay?.visibility = View.GONE
                            expiryDate?.visibility = View.VISIBLE
                        } else if (subsPlanStatus == "0") {
                            subscriptionPlan_pay?.visibility = View.VISIBLE
                            expiryDate?.visibility = View.GONE
                        }

                    } else if (requestCode == codeNotification) {
                        // Hands the data object to appUtils to update the stored user settings.
                        val jsonObject = json.optJSONObject("data")
                        appUtils.updateUserSettings(sessionMngmnt, jsonObject)
                    }
                }
                else -> {
                    CustomToasts.get().warningToastShort(this, json.optString("message"))
                }
            }

        } catch (e: JSONException) {
            e.stackTrace
        }

    }

    override fun onError(
            error: String?,
            message: String?,
            message1: String?,
            logout: Int,
            requestCode: Int
    ) {
    }

    override fun onSocketApiResult(requestCode: Int, vararg data: Any?) {
    }

    /**
     * The event is sticky, so one posted while this screen was stopped is delivered when onStart
     * registers again. Removing it afterwards means it is handled only once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onPaymentEvent(paymentMeFragmentEvent: RefreshAccount) {

        if (sessionMngmnt?.getKeyUserType().equals("3")) {
            subscriptionPlan_layout?.visibility = View.GONE
        } else {
            getPaymentDetails()
        }
        EventBus.getDefault().removeStickyEvent(RefreshAccount::class.java)
    }

    /**
     * Registration in onStart and unregistration in onStop form a matched pair, so both
     * subscribers receive events only while the screen is visible.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Re-fetches payment details after a VIP payment and then clears the sticky event so it is not
     * delivered again at the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onVipPaymentMyAccount(vipPaymentBean: VipPaymentBean) {
        getPaymentDetails()
        EventBus.getDefault().removeStickyEvent(VipPaymentBean::class.java)
    }


}
