/*
 * Checks the new password on the device, then posts it with the user_id from the fragment
 * arguments to the reset URL. On status 1 it logs the analytics event and shows the server
 * message. It then clears the whole fragment back stack and puts SignInFragment on top of the
 * container. Any other status only shows the server's message. Network errors are not handled
 * here.
 */
package com.dortevik.logInSignUp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager

import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.baseClasses.BaseFragment
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.ScreenNamesAndEvent

import kotlinx.android.synthetic.main.fragment_reset_password.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Last step of "forgot password": after the code is verified, the user sets a new password for
 * the user_id in the arguments (users/resetpassword) and is taken back to sign in.
 */
class ResetPasswordFragment : BaseFragment(), VolleyCustomRequest.ServiceResultListener {

    /**
     * The request code is passed to executeRequest, but onResult does not check it because this
     * screen sends only one kind of request.
     */
    private val codeResetPassword = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_reset_password, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backButton.setOnClickListener {
            appUtils.hideKeyBoard(activity)
            activity?.onBackPressed()
        }
        submitButton.setOnClickListener {
            appUtils.hideKeyBoard(activity)
            isValid()
        }
    }

    private fun isValid() {
        val newPassword = password.text.toString()
        when {
            // Whitespace is trimmed only for this emptiness check; the password is validated and
            // sent untrimmed.
            newPassword.trim().isEmpty() ->
                CustomToasts.get().infoToastShort(activity, getString(R.string.please_enter_password))
            !appUtils.isValidPassword(newPassword) ->
                CustomToasts.get().infoToastLong(activity, getString(R.string.enter_valid_password))
            // The two fields must match exactly, so a trailing space in only one of them fails
            // here.
            newPassword != confirmPassword.text.toString() ->
                CustomToasts.get().infoToastShort(activity, getString(R.string.login_password_not_match))
            else -> callResetPasswordApi(newPassword)
        }
    }

    private fun callResetPasswordApi(newPassword: String) {
        // A null networkStatus counts as offline and only shows the toast.
        if (networkStatus?.isOnline(activity) == true) {
            val request = VolleyCustomRequest(activity)
            request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.resetPasswordUrl)
            request.setServiceResultListener(this)
            val params = HashMap<String, String>()
            // Without the argument, an empty user_id is sent.
            params["user_id"] = arguments?.getString("user_id") ?: ""
            params["password"] = newPassword
            // The confirmation is already known to match, so the same value fills both fields.
            params["c_password"] = newPassword
            params["lang_id"] = sessionMngmnt?.keyLanguage.toString()
            request.setParams(params)
            request.executeRequest(codeResetPassword, true)
        } else {
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
        }
    }

    override fun onResult(resultResponse: String?, requestCode: Int) {
        try {
            val jsonObject = JSONObject(resultResponse)
            // A missing status reads as 0 and falls through to the error toast.
            if (jsonObject.optInt("status") == 1) {
                val bundle = Bundle()
                bundle.putString(ScreenNamesAndEvent.get.OnForgotPasswordUpdated, ScreenNamesAndEvent.get.OnForgotPasswordUpdated)
                VipFirebaseAnalytics.getInstance().eventLog(activity, bundle, ScreenNamesAndEvent.get.OnForgotPasswordUpdated)
                CustomToasts.get().successToastShort(activity, jsonObject.optString("message"))
                // Back to the landing screen, with sign in open on top of it.
                val fragmentManager = activity?.supportFragmentManager
                // Popping with a null name and INCLUSIVE removes every back stack entry,
                // forgot-password screens included. The add below is committed afterwards and runs
                // after the pop, so sign in ends up alone above the base screen.
                fragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                fragmentManager?.beginTransaction()?.add(R.id.container, SignInFragment())?.addToBackStack(null)?.commit()
            } else {
                CustomToasts.get().errorToastShort(activity, jsonObject.optString("message"))
            }
        } catch (e: JSONException) {
            // A body that is not JSON leaves the screen as it was, with no message.
            e.printStackTrace()
        }
    }

    /**
     * Request errors get no handling in this fragment.
     */
    override fun onError(errorResponse: String?, errorMessage1: String?, errorMessage2: String?, errorCode: Int, requestCode: Int) {
    }
}
