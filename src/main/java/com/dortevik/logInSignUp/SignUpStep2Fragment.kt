/*
 * Collects the second sign-up step and submits it only after the phone number has been confirmed
 * with a code. initUI fills the fields from the session and wires the buttons. Send and resend go
 * through callOtpApi, which records the number in sentPhone, and a successful verify reply copies
 * it into verifiedPhone. isValid submits only while verifiedPhone still equals the current country
 * code plus number. Every reply comes back to onResult, which tells the requests apart by their
 * request codes. The resend countdown, the SMS listener and the EventBus subscription that fills
 * in the received code all start after the view exists and are released in onDestroyView.
 */
package com.dortevik.logInSignUp

import android.app.DatePickerDialog
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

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

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_sign_up_step2.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * Sign-up step 2: name, gender, birth date and a phone number verified with a code sent by SMS
 * (users/sendotponmobileNew, users/resendotpphonecodeNew, users/verifyotpphonecode). Saving sends
 * them to users/editprofileNew with is_confirm=3 and goes on to the photos step. Facebook data
 * saved at social login fills the fields in advance.
 */
class SignUpStep2Fragment : BaseFragment(), VolleyCustomRequest.ServiceResultListener {

    /**
     * Request codes that onResult uses to tell the four replies apart; they also decide whether
     * the reply is Base64-decoded.
     */
    private val codeSendOtp = 1
    private val codeReSendOtp = 2
    private val codeVerifyOtp = 3
    private val codeSubmit = 4

    /**
     * "1" or "2" once a gender is chosen, empty until then, and isValid refuses to submit while it
     * is empty.
     */
    private var genderId = ""
    /**
     * Kept as yyyy-MM-dd for the server and the age check, while the view shows a localized date.
     */
    private var birthDateStr = ""
    private var countryCodeStr = ""
    /**
     * The country code plus number that passed verification, for example "47" + "12345678" =
     * "4712345678"; changing the country clears it.
     */
    private var verifiedPhone = ""
    /**
     * The country code plus number the last code was sent to; a successful verify copies it into
     * verifiedPhone.
     */
    private var sentPhone = ""
    private var timer: CountDownTimer? = null
    private val smsBroadcast = MySMSBroadcastReceiver()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_sign_up_step2, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        // Registering delivers any sticky OTPStatusBean that was posted before the view existed.
        EventBus.getDefault().register(this)
        VipFirebaseAnalytics.getInstance().setScreenName(activity, ScreenNamesAndEvent.get.SIGNUP_STEP_2_SCREEN, "")
    }

    private fun initUI() {
        fullName.setText(sessionMngmnt?.aliasName)
        // Only "1" and "2" check a radio button; any other stored value leaves both unchecked and
        // genderId keeps that value.
        genderId = sessionMngmnt?.keyUserGender ?: ""
        when (genderId) {
            "1" -> male.isChecked = true
            "2" -> female.isChecked = true
        }
        // An empty or unreadable stored birthday fails to parse, so birthDateStr stays empty and
        // the user must pick a date.
        setBirthDate(sessionMngmnt?.keyUserBirthday ?: "")

        backButton.setOnClickListener { sessionMngmnt?.logoutUser() }

        genderGroup.setOnCheckedChangeListener { _, checkedId ->
            genderId = if (checkedId == R.id.male) "1" else "2"
        }

        birthDate.setOnClickListener { showDatePicker() }

        countryCodeStr = countryCode.selectedCountryCode
        countryCode.setOnCountryChangeListener {
            countryCodeStr = countryCode.selectedCountryCode
            // A different country makes the earlier verification stale, so the number has to be
            // verified again.
            verifiedPhone = ""
        }

        sendOtp.setOnClickListener {
            appUtils.hideKeyBoard(activity)
            // Fewer than seven characters after trimming is rejected before any request; resend
            // has no such check.
            if (mobile.text.toString().trim().length < 7) {
                CustomToasts.get().infoToastShort(activity, getString(R.string.mobile_number_invalid))
            } else {
                callOtpApi(ApiUrls.get.sendOtpOnMobile, codeSendOtp)
            }
        }

        resendOtp.setOnClickListener {
            // The old code is cleared so it is not submitted against the new one.
            otp.setText("")
            callOtpApi(ApiUrls.get.reSendOtpPhoneCode, codeReSendOtp)
        }

        verifyOtp.setOnClickListener {
            appUtils.hideKeyBoard(activity)
            if (otp.text.toString().trim().isEmpty()) {
                CustomToasts.get().infoToastShort(activity, getString(R.string.enter_otp))
            } else {
                callVerifyOtpApi()
            }
        }

        continueButton.setOnClickListener {
            appUtils.hideKeyBoard(activity)
            isValid()
        }
    }

    /** Shows a yyyy-MM-dd date as the locale's medium date; an unreadable date leaves it empty. */
    private fun setBirthDate(value: String) {
        try {
            // parse returning null makes the function return without touching the fields; a parse
            // exception lands in the catch and clears birthDateStr.
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value) ?: return
            birthDateStr = value
            // Only the shown text uses the device's date format; the value kept for the server
            // stays yyyy-MM-dd.
            birthDate.text = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(date)
        } catch (e: Exception) {
            birthDateStr = ""
        }
    }

    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        // Both the first date shown and the latest selectable date are exactly 18 years before
        // today.
        calendar.add(Calendar.YEAR, -18)
        val dialog = DatePickerDialog(activity!!, { _, year, month, day ->
            setBirthDate(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day))
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        // The upper bound keeps users younger than 18 from being picked in the dialog; isAdult
        // checks again on submit.
        dialog.datePicker.maxDate = calendar.timeInMillis
        dialog.show()
    }

    private fun isAdult(date: String): Boolean {
        val born = Calendar.getInstance()
        born.time = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date) ?: return false
        born.add(Calendar.YEAR, 18)
        // Adding 18 years to the birth date must not land after now: if that date is tomorrow the
        // user is rejected, and from that day on they are accepted. An unparseable date returns
        // false.
        return !born.after(Calendar.getInstance())
    }

    /**
     * The checks run in order and only the first failure is shown; the request is sent only when
     * all pass.
     */
    private fun isValid() {
        val phone = mobile.text.toString().trim()
        when {
            fullName.text.toString().trim().isEmpty() ->
                CustomToasts.get().infoToastShort(activity, getString(R.string.login_enter_full_name))
            genderId.isEmpty() ->
                CustomToasts.get().infoToastShort(activity, getString(R.string.login_select_gender))
            birthDateStr.isEmpty() ->
                CustomToasts.get().infoToastShort(activity, getString(R.string.login_select_birth_date))
            !isAdult(birthDateStr) ->
                CustomToasts.get().infoToastShort(activity, getString(R.string.login_must_be_adult))
            // The number typed now, with the current country code, must equal the verified one, so
            // editing the number after verifying requires a new code.
            phone.isEmpty() || verifiedPhone != countryCodeStr + phone ->
                CustomToasts.get().infoToastShort(activity, getString(R.string.login_verify_phone_first))
            else -> callSubmitApi()
        }
    }

    private fun callOtpApi(url: String, requestCode: Int) {
        if (networkStatus?.isOnline(activity) == true) {
            // The SMS listener is started before the request so the code's SMS cannot arrive
            // before anything listens for it.
            startSmsListener()
            val request = VolleyCustomRequest(activity)
            request.setMethodAndUrl(VolleyCustomRequest.POST, url)
            request.setServiceResultListener(this)
            val params = HashMap<String, String>()
            params["user_id"] = sessionMngmnt?.userId.toString()
            params["phone"] = mobile.text.toString().trim()
            params["country_code"] = countryCodeStr
            // sentPhone is taken when the request is sent, so the verify step confirms the number
            // that actually received the code.
            sentPhone = countryCodeStr + mobile.text.toString().trim()
            params["lang_id"] = sessionMngmnt?.keyLanguage.toString()
            params["device_type_id"] = "1"
            request.setParams(params)
            request.executeRequest(requestCode, true)
        } else {
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
        }
    }

    private fun callVerifyOtpApi() {
        if (networkStatus?.isOnline(activity) == true) {
            val request = VolleyCustomRequest(activity)
            request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.verifyOtpPhoneCode)
            request.setServiceResultListener(this)
            val params = HashMap<String, String>()
            // Only the user id and the code are sent; the server matches them against the code it
            // sent last.
            params["user_id"] = sessionMngmnt?.userId.toString()
            params["code"] = otp.text.toString().trim()
            request.setParams(params)
            request.executeRequest(codeVerifyOtp, true)
        } else {
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
        }
    }

    private fun callSubmitApi() {
        if (networkStatus?.isOnline(activity) == true) {
            val request = VolleyCustomRequest(activity)
            request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.editProfileUrl)
            request.setServiceResultListener(this)
            val params = HashMap<String, String>()
            // The user id is sent encoded for this endpoint and is left out if encodeString gives
            // null.
            appUtils.encodeString(sessionMngmnt?.userId ?: "")?.let { params["user_id"] = it }
            params["full_name"] = fullName.text.toString().trim()
            params["alias_name"] = fullName.text.toString().trim()
            params["gender_id"] = genderId
            // Women join the free side ("3"), men the paying side ("4"), as the landing list
            // (gender_id 2, group_id 3) shows.
            params["group_id"] = if (genderId == "2") "3" else "4"
            params["birthdate"] = birthDateStr
            params["phone"] = mobile.text.toString().trim()
            params["country_code"] = countryCodeStr
            // is_confirm "3" is also the fallback stored in the session when the reply has no
            // value.
            params["is_confirm"] = "3"
            request.setParams(params)
            // executeRequestEditProfile is used for this endpoint, and onResult decodes its reply
            // from Base64.
            request.executeRequestEditProfile(codeSubmit, true)
        } else {
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
        }
    }

    override fun onResult(resultResponse: String?, requestCode: Int) {
        try {
            // The "New" endpoints (send, resend, edit profile) answer in Base64.
            val response = if (requestCode == codeVerifyOtp) resultResponse.toString()
            else String(Base64.decode(resultResponse, Base64.DEFAULT), Charsets.UTF_8)
            val jsonObject = JSONObject(response)
            // A missing status reads as 0, so any reply without status 1 only shows the server's
            // message.
            if (jsonObject.optInt("status") != 1) {
                CustomToasts.get().errorToastShort(activity, jsonObject.optString("message"))
                return
            }
            when (requestCode) {
                codeSendOtp, codeReSendOtp -> {
                    otpLayout.visibility = View.VISIBLE
                    // Each successful send or resend restarts the 30-second lock on the resend
                    // button.
                    showTimer()
                    CustomToasts.get().successToastShort(activity, getString(R.string.verification_code_send_to_mobile_no))
                }
                codeVerifyOtp -> {
                    // The number is marked verified only now, from sentPhone and not from the
                    // field, which the user may have edited since.
                    verifiedPhone = sentPhone
                    timer?.cancel()
                    otpLayout.visibility = View.GONE
                    phoneVerified.visibility = View.VISIBLE
                    val bundle = Bundle()
                    bundle.putString(ScreenNamesAndEvent.get.OnVerifyingPhoneNumberSuccessful, ScreenNamesAndEvent.get.OnVerifyingPhoneNumberSuccessful)
                    VipFirebaseAnalytics.getInstance().eventLog(activity, bundle, ScreenNamesAndEvent.get.OnVerifyingPhoneNumberSuccessful)
                    CustomToasts.get().successToastShort(activity, getString(R.string.verified_successfully))
                }
                codeSubmit -> {
                    val data = jsonObject.getJSONObject("data")
                    // The session takes the server's values when present, and otherwise the same
                    // is_confirm and group_id rules that were sent.
                    sessionMngmnt?.setIsRegistrationConfirmed(data.optString("is_confirm", "3"))
                    sessionMngmnt?.userName = fullName.text.toString().trim()
                    sessionMngmnt?.setUserGender(genderId)
                    sessionMngmnt?.setUserBirthday(birthDateStr)
                    sessionMngmnt?.mobile = verifiedPhone
                    sessionMngmnt?.setKeyUserType(data.optString("group_id", if (genderId == "2") "3" else "4"))
                    val bundle = Bundle()
                    bundle.putString(ScreenNamesAndEvent.get.OnSuccessfullSignUp2, ScreenNamesAndEvent.get.OnSuccessfullSignUp2)
                    VipFirebaseAnalytics.getInstance().eventLog(activity, bundle, ScreenNamesAndEvent.get.OnSuccessfullSignUp2)
                    // replace swaps this fragment out of the container for the photos step without
                    // adding a back-stack entry.
                    activity?.supportFragmentManager?.beginTransaction()
                            ?.replace(R.id.container, UploadPhotosFragment())?.commit()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    override fun onError(errorResponse: String?, errorMessage1: String?, errorMessage2: String?, errorCode: Int, requestCode: Int) {
    }

    /** Thirty seconds before the code can be sent again. */
    private fun showTimer() {
        timer?.cancel()
        // Total 30 000 ms with a tick every 1 000 ms.
        timer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division plus one shows whole seconds counting down from 30: about 29
                // 999 ms left gives 29 + 1 = 30, and 999 ms gives 0 + 1 = 1, which picks the
                // singular label.
                val sec = millisUntilFinished / 1000 + 1
                // Views are reached with safe calls, so a tick that arrives after the view is gone
                // does nothing.
                tvCountdownTimerCount?.visibility = View.VISIBLE
                tvCountdownTimerCount?.text = "$sec " + getString(if (sec > 1) R.string.seconds_timer else R.string.second_timer)
                resendOtp?.isEnabled = false
                resendOtp?.alpha = 0.5f
            }

            override fun onFinish() {
                tvCountdownTimerCount?.visibility = View.GONE
                // When the time runs out the resend button is enabled and fully opaque again.
                resendOtp?.isEnabled = true
                resendOtp?.alpha = 1f
            }
        }.start()
    }

    /** Listens for the code's SMS, which MySMSBroadcastReceiver posts as a sticky OTPStatusBean. */
    private fun startSmsListener() {
        val mActivity = activity ?: return
        try {
            // Each call starts a new SMS Retriever session and registers the same receiver with
            // LocalBroadcastManager again.
            SmsRetriever.getClient(mActivity).startSmsRetriever()
            LocalBroadcastManager.getInstance(mActivity.applicationContext)
                    .registerReceiver(smsBroadcast, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onOTPStatusEvent(otpEvent: OTPStatusBean) {
        val data = otpEvent.otp
        if (!ValidationUtils.isFieldEmpty(data)) {
            otp?.setText(data)
            // The cursor goes to the end of the filled-in code.
            otp?.setSelection(data!!.length)
        }
        // The sticky event is removed once it has been handled, so a later registration does not
        // fill the same code in again.
        EventBus.getDefault().removeStickyEvent(OTPStatusBean::class.java)
    }

    override fun onDestroyView() {
        // The timer is cancelled first because its ticks write to views of this layout.
        timer?.cancel()
        // The receiver is unregistered from the same application-context LocalBroadcastManager it
        // was registered with.
        activity?.applicationContext?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(smsBroadcast) }
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
