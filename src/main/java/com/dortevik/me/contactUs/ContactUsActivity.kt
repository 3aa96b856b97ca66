/*
 * Collects a subject and message from the user and posts them to the contact-us endpoint, along
 * with the signed-in user's id, name, email and phone from the session. The submit button runs
 * checkValidity, which stops at the first blank field with a warning toast. When both fields are
 * filled it calls callApi, which builds the POST request and sends it tagged with codeContactUs.
 * The reply arrives in onResult: a status of 1 logs an analytics event, shows the server message
 * and closes the screen, while any other status keeps the screen open and shows the server message
 * as a warning.
 */
package com.dortevik.me.contactUs

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.chat.socket.SocketBaseActivity
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.ScreenNamesAndEvent
import kotlinx.android.synthetic.main.activity_contact_us.*
import org.json.JSONException
import org.json.JSONObject

class ContactUsActivity : SocketBaseActivity(), VolleyCustomRequest.ServiceResultListener {

    /**
     * Request code handed to executeRequest and compared again in onResult, so a reply is matched
     * to this submission.
     */
    private val codeContactUs = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        initUI()
        VipFirebaseAnalytics.getInstance().setScreenName(this, ScreenNamesAndEvent.get.CONTACT_US_SCREEN, "")
    }

    private fun initUI(){
        backButton.setOnClickListener { finish() }
        submit.setOnClickListener { checkValidity() }
    }

    /**
     * The subject is checked before the message, so when both are blank only the subject warning
     * appears.
     */
    private fun checkValidity(){
        if (subject.text.toString().trim().isBlank()){
            CustomToasts.get().warningToastShort(this, getString(R.string.please_enter_subject))
            return
        }
        if (message.text.toString().isBlank()){
            CustomToasts.get().warningToastShort(this, getString(R.string.please_enter_message))
            return
        }
        callApi()
    }

    private fun callApi(){
        // A null networkStatus is treated as offline, because a null result is not equal to true.
        if (networkStatus?.isOnline(this) == true){
            try {
                val volleyCustomRequest = VolleyCustomRequest(this)
                volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.contactUsUrl)
                volleyCustomRequest.setServiceResultListener(this)
                val params = HashMap<String, String>()
                // Each !! throws if sessionMngmnt is null; the catch below then takes the
                // exception, and no request is sent.
                params["user_id"] = sessionMngmnt!!.getUserId()
                params["name"] = sessionMngmnt!!.getUserName()
                params["email"] = sessionMngmnt!!.getEmail()
                params["phone"] = sessionMngmnt!!.getMobile()
                params["subject"] = subject.text.toString().trim()
                params["message"] = message.text.toString().trim()
                volleyCustomRequest.setParams(params)
                // The true argument fills the same slot that FaqActivity fills from its showLoader
                // parameter.
                volleyCustomRequest.executeRequest(codeContactUs, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            Log.d("NOINTERNETCONNECTION", "ContactUsActivity")
            CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
        }
    }

    override fun onResult(resultResponse: String?, requestCode: Int) {
        try {
            val jsonData = JSONObject(resultResponse)
            // If status is missing or not numeric, optInt returns 0, so the reply goes to the
            // warning branch.
            if (jsonData.optInt("status") == 1) {
                // Only the submission's reply is acted on; finish() closes the screen after the
                // toast has been queued.
                if (requestCode == this.codeContactUs) {
                    val bundle = Bundle()
                    bundle.putString(ScreenNamesAndEvent.get.onSuccessfullsubmitcontactusquery, ScreenNamesAndEvent.get.onSuccessfullsubmitcontactusquery)
                    VipFirebaseAnalytics.getInstance().eventLog(this, bundle, ScreenNamesAndEvent.get.onSuccessfullsubmitcontactusquery)
                    Toast.makeText(this, jsonData.optString("message"), Toast.LENGTH_SHORT).show()
                    finish()
                }
            } else {
                CustomToasts.get().warningToastShort(this, jsonData.optString("message"))
            }

        } catch (e: JSONException) {
            e.printStackTrace()
            CustomToasts.get().warningToastShort(this, getString(R.string.something_went_wrong))
        }
    }

    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {
    }

    override fun onSocketApiResult(requestCode: Int, vararg args: Any) {
    }
}
