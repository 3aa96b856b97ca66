/*
 * Signs the user in on the login URL, either from the typed email and password or, after a
 * fingerprint match, from the email and password held in the session. Both paths go through
 * callSignInApi, which records the password just sent. onResult stores the returned user in the
 * session and routes by is_confirm: an unfinished sign-up clears the back stack and shows its
 * step, and a finished one clears the local database and opens HomeActivity. isTouchLogin chooses
 * only which analytics event is logged.
 */
package com.dortevik.logInSignUp

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager

import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.baseClasses.BaseFragment
import com.dortevik.baseClasses.FingerprintUtils
import com.dortevik.chat.database.DatabaseHelper
import com.dortevik.chat.utils.DateFormatUtils
import com.dortevik.home.HomeActivity
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.ScreenNamesAndEvent

import kotlinx.android.synthetic.main.fragment_sign_in.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Sign in with email and password on users/login, or with a fingerprint when the user turned
 * fingerprint login on: the email and password kept from the last sign-in are then sent again.
 * Leads to ForgotPasswordFragment and to sign-up step 1.
 */
class SignInFragment : BaseFragment(), VolleyCustomRequest.ServiceResultListener {

    /**
     * The one request code this screen sends; onResult ignores any other.
     */
    private val codeSignIn = 1
    /**
     * The password of the request in flight, saved into the session on success whichever path sent
     * it.
     */
    private var passwordStr = ""
    /**
     * Set before each request so that onResult logs either the touch-login event or the normal
     * login event.
     */
    private var isTouchLogin = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_sign_in, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        initFingerprint()
        VipFirebaseAnalytics.getInstance().setScreenName(activity, ScreenNamesAndEvent.get.SIGNIN_SCREEN, "")
    }

    private fun initUI() {
        // The email from the session is filled in, so a returning user types only the password.
        email.setText(sessionMngmnt?.email)

        backButton.setOnClickListener {
            appUtils.hideKeyBoard(activity)
            activity?.onBackPressed()
        }

        signInButton.setOnClickListener {
            appUtils.hideKeyBoard(activity)
            isValid()
        }

        forgotPassword.setOnClickListener {
            appUtils.hideKeyBoard(activity)
            // Forgot password is added above this screen and kept on the back stack, so back
            // returns to sign in.
            activity?.supportFragmentManager?.beginTransaction()
                    ?.add(R.id.container, ForgotPasswordFragment())?.addToBackStack(null)?.commit()
        }

        signUp.setOnClickListener {
            appUtils.hideKeyBoard(activity)
            // The top back stack entry is popped before sign-up is added, so back from sign-up
            // skips sign in.
            activity?.supportFragmentManager?.popBackStack()
            activity?.supportFragmentManager?.beginTransaction()
                    ?.add(R.id.container, SignUpFragment())?.addToBackStack(null)?.commit()
        }
    }

    /**
     * The fingerprint option shows only when fingerprint login is on and an earlier sign-in left
     * its email and password; a device without a sensor hides it again.
     */
    private fun initFingerprint() {
        val storedEmail = sessionMngmnt?.email ?: ""
        val storedPassword = sessionMngmnt?.keyPassword ?: ""
        // Only the exact value "1" turns the option on. An empty stored email or password hides
        // it, because there would be nothing to send.
        if (sessionMngmnt?.fingerprint_status != "1" || storedEmail.isEmpty() || storedPassword.isEmpty()) {
            fingerprintLayout.visibility = View.GONE
            return
        }
        fingerprintLayout.visibility = View.VISIBLE
        FingerprintUtils().initFingerprint(activity, object : FingerprintUtils.OnFingerPrintResult {
            override fun shouldDisplayFingerPrint(result: Int) {
                // A safe call is used because this callback can run after the view is gone. Any
                // result other than View.GONE shows the option.
                fingerprintLayout?.visibility = if (result == View.GONE) View.GONE else View.VISIBLE
            }

            override fun fingerPrintResult(e: String, success: Boolean?) {
                // A fingerprint result that arrives after the fragment is detached is ignored, so
                // no request or toast runs without an activity.
                if (!isAdded) return
                if (success == true) {
                    isTouchLogin = true
                    // The stored values are sent, not the fields on screen, so the password field
                    // may stay empty.
                    callSignInApi(storedEmail, storedPassword)
                } else {
                    CustomToasts.get().infoToastShort(activity, e)
                }
            }
        })
    }

    private fun isValid() {
        when {
            // The email is trimmed for the check and for the request. The password is trimmed only
            // for the emptiness check and is sent as typed.
            email.text.toString().trim() == "" ->
                CustomToasts.get().infoToastShort(activity, getString(R.string.enter_an_email))
            !appUtils.isValidEmail(email) ->
                CustomToasts.get().infoToastShort(activity, getString(R.string.enter_valid_email1))
            password.text.toString().trim() == "" ->
                CustomToasts.get().infoToastShort(activity, getString(R.string.please_enter_password))
            else -> {
                // Cleared so that a typed sign-in after a fingerprint attempt logs the normal
                // event.
                isTouchLogin = false
                callSignInApi(email.text.toString().trim(), password.text.toString())
            }
        }
    }

    private fun callSignInApi(emailValue: String, passwordValue: String) {
        if (networkStatus?.isOnline(activity) == true) {
            // The password is recorded only when a request is actually sent, so an offline tap
            // leaves the earlier value in place.
            passwordStr = passwordValue
            val request = VolleyCustomRequest(activity)
            request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.SignInUrl)
            request.setServiceResultListener(this)
            val params = HashMap<String, String>()
            params["email"] = emailValue
            params["password"] = passwordValue
            // Kotlin turns a null into the text "null", so missing session values are sent as
            // "null" and never as an empty field.
            params["latitude"] = sessionMngmnt?.lat.toString()
            params["longitude"] = sessionMngmnt?.lng.toString()
            params["device_token"] = sessionMngmnt?.gcmToken.toString()
            params["device_type_id"] = "1"
            params["lang_id"] = sessionMngmnt?.keyLanguage.toString()
            request.setParams(params)
            request.executeRequest(codeSignIn, true)
        } else {
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
        }
    }

    override fun onResult(resultResponse: String?, requestCode: Int) {
        try {
            val jsonObject = JSONObject(resultResponse)
            // A failed status shows the server message before the request code is checked,
            // whichever request it was.
            if (jsonObject.optInt("status") != 1) {
                CustomToasts.get().warningToastLong(activity, jsonObject.optString("message"))
                return
            }
            if (requestCode != codeSignIn) return

            val event = if (isTouchLogin) ScreenNamesAndEvent.get.OnTouchLogin else ScreenNamesAndEvent.get.OnSuccessfullLogin
            val bundle = Bundle()
            bundle.putString(event, event)
            VipFirebaseAnalytics.getInstance().eventLog(activity, bundle, event)

            // The trial status is copied only when the key is present; otherwise the earlier
            // session value stays.
            if (jsonObject.has("subscription_trial_status")) {
                sessionMngmnt?.freeSubscriptiontakenPlan = jsonObject.getString("subscription_trial_status")
            }
            appUtils.updateUserSettings(sessionMngmnt, jsonObject.optJSONObject("user_settings"))

            // A response without "data" throws here and is only printed by the catch below, so
            // neither the session fields below nor the screen change.
            val data = jsonObject.getJSONObject("data")
            val isConfirm = data.optString("is_confirm")
            sessionMngmnt?.createSessionLogin(data.optString("id"), data.optString("email"), isConfirm,
                    data.optString("full_name"), data.optString("group_id"), data.optString("phone"),
                    data.optString("oauth_token"))
            sessionMngmnt?.setPassword(passwordStr)
            sessionMngmnt?.userName = data.optString("full_name")
            sessionMngmnt?.userImage = data.optString("profile_img")
            sessionMngmnt?.keyIsOnline = data.optString("online_status")
            sessionMngmnt?.setIsVerified(data.optString("is_verified"))
            sessionMngmnt?.setIsEmailVerified(data.optString("activated"))
            sessionMngmnt?.setIsUserVip(data.optString("is_vip"))
            // created_date is read as "yyyy-MM-dd HH:mm:ss"; the value is stored here and, for a
            // completed sign-up, again below.
            val created = DateFormatUtils.covertStringInMilliseconds("yyyy-MM-dd HH:mm:ss", data.optString("created_date"))
            sessionMngmnt?.setUserCreatedTimeStamp(created)

            val fragmentManager = activity?.supportFragmentManager
            // These codes match LogInAndSignUp.route: "0" goes to step 2, "2" to step 3, "3" to
            // photo upload, and anything else to home.
            when (isConfirm) {
                "0" -> {
                    // The back stack is emptied and the step replaces the container's base screen,
                    // so back leaves the activity instead of returning to sign in.
                    fragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    fragmentManager?.beginTransaction()?.replace(R.id.container, SignUpStep2Fragment())?.commit()
                }
                "2" -> {
                    fragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    fragmentManager?.beginTransaction()?.replace(R.id.container, SignUpStep3Fragment())?.commit()
                }
                "3" -> {
                    fragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    fragmentManager?.beginTransaction()?.replace(R.id.container, UploadPhotosFragment())?.commit()
                }
                else -> {
                    // The second timestamp is set only for a completed sign-up.
                    sessionMngmnt?.setUserCreatedTimeStamp2(created)
                    // The local chat database is cleared before home opens.
                    DatabaseHelper(activity).clearDatabase()
                    startActivity(Intent(activity, HomeActivity::class.java))
                    // Finishing removes the sign-in activity, so back from home does not return
                    // here.
                    activity?.finish()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Request errors get no handling in this fragment.
     */
    override fun onError(errorResponse: String?, errorMessage1: String?, errorMessage2: String?, errorCode: Int, requestCode: Int) {
    }
}
