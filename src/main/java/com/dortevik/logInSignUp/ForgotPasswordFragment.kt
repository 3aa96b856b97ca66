/*
 * Runs a two-step password recovery screen: the user picks email or mobile, requests a
 * verification code, then enters that code to get to the reset screen. The code can be typed in,
 * or filled in from an SMS through a sticky EventBus event. The send, resend and verify requests
 * all go through VolleyCustomRequest with this fragment as listener, and onResult tells them apart
 * by request code. State is shared across the two steps: isEmail picks the mode, the submit
 * button's label decides which step a tap performs, and userId comes from a successful send.
 * Resend and verify depend on that userId, so they assume a send has already succeeded.
 */
package com.dortevik.logInSignUp

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.baseClasses.BaseFragment
import com.dortevik.chat.utils.ValidationUtils
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.smsreteriver.MySMSBroadcastReceiver
import com.dortevik.smsreteriver.OTPStatusBean
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.ScreenNamesAndEvent
import com.transitionseverywhere.TransitionManager

import kotlinx.android.synthetic.main.fragment_forgot_password.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * Volley callbacks arrive in onResult; onError is left empty, so failed requests give the user no
 * feedback.
 */
class ForgotPasswordFragment : BaseFragment(), VolleyCustomRequest.ServiceResultListener {

    /**
     * Holds the resend countdown, which only runs in mobile mode. It is cancelled when the mode
     * changes, when the view is destroyed, and before a new one replaces it.
     */
    private var timer: CountDownTimer? = null

    /**
     * Starts in email mode and changes only through the radio listeners. It decides the request
     * "type" ("1" for email, "2" for mobile), which input is checked, and whether the countdown
     * runs.
     */
    private var isEmail = true
    /**
     * Stays empty until a send-code response succeeds. Resend and verify send whatever it holds,
     * so calling them earlier sends an empty user_id.
     */
    private var userId: String = ""
    /**
     * These request codes go to executeRequest and come back in onResult to say which call
     * answered. Responses to all three are Base64-decoded there.
     */
    private val codeSendOtp = 1
    private val codeReSendOtp = 2
    private val codeSubmitOtp = 3

    /**
     * Taken from the picker when the UI is set up and updated on each country change. It is sent
     * only with a mobile send-code request.
     */
    private var countryCodeStr = ""
    private var otpCode = ""

    /**
     * Registered with LocalBroadcastManager in initSMSReteriver and unregistered in onDestroy.
     */
    private val smsBroadcast = MySMSBroadcastReceiver()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false)
    }

    /**
     * EventBus registration comes after initUI. A sticky OTPStatusBean is delivered as soon as
     * registration happens, and its handler writes into the already-inflated otp field.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        initSMSReteriver(context, activity)
        EventBus.getDefault().register(this)
        VipFirebaseAnalytics.getInstance().setScreenName(activity,
                ScreenNamesAndEvent.get.getFORGOT_PASSWORD_SCREEN(), "")
    }

    private fun initUI() {

        val tf = Typeface.createFromAsset(context?.assets, "fonts/SF-UI-DISPLAY-REGULAR.TTF")
        emailRadio.typeface = tf
        mobileRadio.typeface = tf

        // Each radio listener runs on both check and uncheck. Either way it re-enables submit and
        // clears the code, but only the newly checked one switches the mode and layout.
        emailRadio.setOnCheckedChangeListener { _, b ->

            submitButton?.isEnabled = true
            otpCode = ""
            otp?.setText("")

            if (b) {
                isEmail = true
                changeLayout(true)
            }
        }

        mobileRadio.setOnCheckedChangeListener { _, b ->

            submitButton?.isEnabled = true
            otpCode = ""
            otp?.setText("")

            if (b) {
                isEmail = false
                changeLayout(false)
            }
        }

        backButton.setOnClickListener { activity?.onBackPressed() }

        // The button's current label picks the step. The "send verification code" label, set by
        // changeLayout, validates and requests a code. Any other label, such as "submit" set after
        // a successful send, verifies the entered code.
        submitButton.setOnClickListener {
            if (submitButton.text.toString() == getString(R.string.send_verification_code))
                isValid()
            else
                if (otp.text.toString().isNotEmpty()) {

                    verifyOtpApi()

                } else {
                    CustomToasts.get().infoToastShort(activity, getString(R.string.enter_otp))
                }
        }

        // Resend clears the entered code first. In mobile mode the button stays disabled until the
        // countdown finishes.
        resendOtp.setOnClickListener {
            otpCode = ""
            otp?.setText("")
            callReSendApi()
        }

        countryCode.setOnCountryChangeListener {
            appUtils.hideKeyBoard(activity)
            countryCodeStr = countryCode.selectedCountryCode
        }

        // Read once at setup so a country code exists even if the user never changes the picker.
        countryCodeStr = countryCode.selectedCountryCode

        needAssistance.setOnClickListener {
            // If no app can handle the mail intent, ActivityNotFoundException is caught and the
            // tap does nothing.
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support@company.example"))
                startActivity(intent)
            } catch (ignored: ActivityNotFoundException) {
            }
        }

    }

    /**
     * Starts a 30-second countdown that ticks every second, keeping resend disabled while it runs
     * and re-enabling it in onFinish.
     */
    private fun showtimerreading() {
        timer?.cancel()
        timer = object : CountDownTimer(30000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                tvCountdownTimerCount?.visibility = View.VISIBLE
                // Integer division rounds down, so 1 is added before display. For example, 29400
                // ms left gives sec 29 and shows "30 seconds", while anything under 1000 ms gives
                // sec 0 and the singular "1 second".
                val sec = millisUntilFinished / 1000
                if ((sec + 1) > 1) {
                    tvCountdownTimerCount?.text = (sec + 1).toString() + " " + getString(R.string.seconds_timer)
                } else {
                    tvCountdownTimerCount?.text = (sec + 1).toString() + " " + getString(R.string.second_timer)
                }

                resendOtp?.isEnabled = false
                resendOtp?.alpha = 0.5f
            }

            override fun onFinish() {
                tvCountdownTimerCount?.visibility = View.GONE
                resendOtp?.isEnabled = true
                resendOtp?.alpha = 1f
                // The timer is created anew on every send or resend; the previous one is
                // cancelled before it is replaced.
                cancel()
            }

        }
        timer?.start()

    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    private fun callReSendApi() {

        // A null networkStatus is treated the same as being offline: an error toast and no
        // request.
        if (networkStatus != null && networkStatus!!.isOnline(activity)) {

            val volleyCustomRequest = VolleyCustomRequest(activity)
            volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.reSendOtpUrl)
            volleyCustomRequest.setServiceResultListener(this)

            val map = HashMap<String, String>()
            map["user_id"] = userId
            if (isEmail)
                map["type"] = "1"
            else
                map["type"] = "2"
            map["lang_id"] = sessionMngmnt?.keyLanguage.toString()
            map["device_type_id"] = "1"
            volleyCustomRequest.setParams(map)
            volleyCustomRequest.executeRequest(codeReSendOtp, true)

        } else {
            Log.d("NOINTERNETCONNECTION", "ForgotPasswordFragment")
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
        }

    }

    /**
     * Sends only userId and the typed code, with no type or language, and the answer arrives in
     * onResult as codeSubmitOtp.
     */
    private fun verifyOtpApi() {
        if (networkStatus != null && networkStatus!!.isOnline(activity)) {

            val volleyCustomRequest = VolleyCustomRequest(activity)
            volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.VerifyOtpUrl)
            volleyCustomRequest.setServiceResultListener(this)

            val map = HashMap<String, String>()
            map["user_id"] = userId
            map["code"] = otp.text.toString()
            volleyCustomRequest.setParams(map)
            volleyCustomRequest.executeRequest(codeSubmitOtp, true)

        } else {
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
        }
    }

    /**
     * Puts the screen back at the send step for the chosen mode. It stops the countdown,
     * re-enables resend, hides every OTP view and restores the send label that the submit listener
     * checks.
     */
    private fun changeLayout(emailBool: Boolean) {

        timer?.cancel()
        resendOtp.isEnabled = true
        resendOtp.alpha = 1f
        // The delayed transition must start before the visibility changes so that those changes
        // are animated.
        TransitionManager.beginDelayedTransition(forgot_password_layout)
        if (emailBool) {
            email.visibility = View.VISIBLE
            mobileLayout.visibility = View.GONE
        } else {
            email.visibility = View.GONE
            mobileLayout.visibility = View.VISIBLE
        }
        otp.visibility = View.GONE
        otpHint.visibility = View.GONE
        tvCountdownTimerCount.visibility = View.GONE
        otp.setText("")
        resendOtp.visibility = View.GONE
        submitButton.text = getString(R.string.send_verification_code)
    }

    /**
     * Email mode needs non-empty text that passes appUtils.isValidEmail. Mobile mode needs
     * non-empty text of at least 7 characters after trimming. Only input that passes reaches
     * callForgotPasswordApi.
     */
    private fun isValid() {
        if (isEmail) {

            if (email?.text.toString().isEmpty()) {
                CustomToasts.get().infoToastShort(activity, getString(R.string.enter_valid_email))
                return
            }

            if (!appUtils.isValidEmail(email)) {
                CustomToasts.get()
                        .warningToastLong(activity, activity?.resources?.getString(R.string.enter_valid_email1))
                return
            }

            callForgotPasswordApi(email?.text.toString())
        } else {
            if (mobile?.text.toString().isEmpty()) {
                CustomToasts.get().infoToastShort(activity, getString(R.string.please_enter_mobile))
                return
            }
            // For example, " 12345 " trims to 5 characters and is rejected. Text that passes is
            // still sent untrimmed below.
            if (mobile?.text.toString().trim().length < 7) {
                CustomToasts.get().infoToastShort(activity, getString(R.string.mobile_number_invalid))
                return
            }
            callForgotPasswordApi(mobile?.text.toString())
        }
    }

    /**
     * The value goes out as "user". country_code is added only in mobile mode, and the answer
     * comes back in onResult as codeSendOtp.
     */
    private fun callForgotPasswordApi(value: String) {

        if (networkStatus != null && networkStatus!!.isOnline(activity)) {

            val volleyCustomRequest = VolleyCustomRequest(activity)
            volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.ForgotPasswordUrl)
            volleyCustomRequest.setServiceResultListener(this)

            val map = HashMap<String, String>()
            map["user"] = value
            if (isEmail)
                map["type"] = "1"
            else {
                map["type"] = "2"
                map["country_code"] = countryCodeStr
            }
            map["lang_id"] = sessionMngmnt?.keyLanguage.toString()
            map["device_type_id"] = "1"
            volleyCustomRequest.setParams(map)
            volleyCustomRequest.executeRequest(codeSendOtp, true)

        } else {
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
        }

    }

    /**
     * Decodes the body, parses it as JSON, and acts only when "status" is 1. Otherwise it shows
     * the server's "message". Malformed Base64 or JSON is caught at the bottom, leaving the screen
     * unchanged.
     */
    override fun onResult(resultResponse: String?, requestCode: Int) {

        try {
            val response: String
            // Responses to the OTP requests arrive Base64-encoded
            if (requestCode == codeSendOtp || requestCode == codeReSendOtp || requestCode == codeSubmitOtp) {
                // Base64.decode throws IllegalArgumentException on malformed input, which is
                // caught below.
                response = String(Base64.decode(resultResponse, Base64.DEFAULT))
            } else {
                response = resultResponse.toString()
            }

            val jsonObject = JSONObject(response)

            // optInt gives 0 when "status" is missing, so such a response takes the error branch.
            if (jsonObject.optInt("status") == 1) {

                if (requestCode == codeSendOtp) {

                    // getJSONObject throws when "data" is missing. The catch below then skips the
                    // move to the code-entry step.
                    val data = jsonObject.getJSONObject("data")

                    // Kept for later resend and verify calls and for the reset screen. The token
                    // and id are also written to the session.
                    userId = data.optString("user_id")

                    sessionMngmnt?.keyAuthToken = data.optString("oauth_token")
                    sessionMngmnt?.userId = data.optString("user_id")

                    TransitionManager.beginDelayedTransition(forgot_password_layout)
                    otp.visibility = View.VISIBLE
                    otpHint.visibility = View.VISIBLE
                    // The countdown runs only for mobile, so in email mode resend is usable right
                    // away.
                    if (!isEmail) {
                        tvCountdownTimerCount.visibility = View.VISIBLE
                        showtimerreading()
                    }
                    resendOtp.visibility = View.VISIBLE
                    submitButton.text = getString(R.string.submit)

                    if (isEmail) {

                        val bundle = Bundle()
                        bundle.putString(ScreenNamesAndEvent.get.getOnForgotPasswordsuccessfulEmailsent(),
                                ScreenNamesAndEvent.get.getOnForgotPasswordsuccessfulEmailsent())
                        VipFirebaseAnalytics.getInstance().eventLog(activity, bundle,
                                ScreenNamesAndEvent.get.getOnForgotPasswordsuccessfulEmailsent())

                        CustomToasts.get().successToastShort(activity,
                                getString(R.string.verification_code_send_to_email))
                    } else {
                        CustomToasts.get().successToastShort(activity,
                                getString(R.string.verification_code_send_to_mobile_no))
                    }
                } else if (requestCode == codeReSendOtp) {
                    // A successful mobile resend restarts the 30-second lockout, and the new token
                    // replaces the stored one.
                    if (!isEmail) {
                        showtimerreading()
                    }
                    val data = jsonObject.getJSONObject("data")
                    sessionMngmnt?.keyAuthToken = data.optString("oauth_token")
                    CustomToasts.get().successToastShort(activity, jsonObject.optString("message"))
                } else if (requestCode == codeSubmitOtp) {

                    val bundle = Bundle()
                    bundle.putString(ScreenNamesAndEvent.get.getOnForgotPasswordMobileNumberverification(),
                            ScreenNamesAndEvent.get.getOnForgotPasswordMobileNumberverification())
                    VipFirebaseAnalytics.getInstance().eventLog(activity, bundle,
                            ScreenNamesAndEvent.get.getOnForgotPasswordMobileNumberverification())

                    CustomToasts.get().successToastShort(activity, getString(R.string.verified_successfully))

                    // The reset screen gets the id through its arguments. It is added on top of
                    // this fragment and placed on the back stack, so back returns here.
                    val args = Bundle()
                    args.putString("user_id", userId)
                    val resetPasswordFragment = ResetPasswordFragment()
                    resetPasswordFragment.arguments = args
                    activity?.supportFragmentManager
                            ?.beginTransaction()
                            ?.add(R.id.container, resetPasswordFragment)
                            ?.addToBackStack("null")
                            ?.commit()
                }
            } else {
                CustomToasts.get().errorToastShort(activity, jsonObject.optString("message"))
            }
        } catch (e: JSONException) {
            e.stackTrace
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

    }

    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {

    }

    /**
     * Undoes the receiver and EventBus registrations made when the view was created.
     */
    override fun onDestroy() {
        if (activity?.applicationContext != null) {
            LocalBroadcastManager.getInstance(activity!!.applicationContext)
                    .unregisterReceiver(smsBroadcast)
        }
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Starts the SMS retriever, then registers the receiver for SMS_RETRIEVED_ACTION. A null
     * activity skips everything, a null context starts the retriever without registering, and any
     * exception is only printed.
     */
    private fun initSMSReteriver(mContext: Context?, mActivity: FragmentActivity?) {
        if (mActivity == null)
            return
        try {
            startSMSListener(mActivity)
            val intentFilter = IntentFilter()
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
            if (mContext == null)
                return
            LocalBroadcastManager.getInstance(mContext).registerReceiver(smsBroadcast, intentFilter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Stops the countdown so no more ticks or finish callbacks touch views that are being torn
     * down.
     */
    override fun onDestroyView() {
        timer?.cancel()
        super.onDestroyView()
    }

    /**
     * Starts Play services' SMS retriever. Both outcome listeners are empty, so success or failure
     * is not acted on here.
     */
    private fun startSMSListener(mActivity: FragmentActivity) {
        val mClient = SmsRetriever.getClient(mActivity)
        val mTask = mClient.startSmsRetriever()
        mTask.addOnSuccessListener { }
        mTask.addOnFailureListener { }
    }

    /**
     * Runs on the main thread. Because it is sticky, an OTP posted before registration still
     * arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onOTPStatusEvent(otpEvent: OTPStatusBean) {
        var data = otpEvent.otp
        // A non-empty code fills the field with the cursor placed at its end. The sticky event is
        // then removed so it is not delivered again on a later registration.
        if (!ValidationUtils.isFieldEmpty(data)) {
            otp?.setText(data)
            otp?.setSelection(data!!.length)
        }
        EventBus.getDefault().removeStickyEvent(OTPStatusBean::class.java)
    }
}
