/*
 * Provides the same terms and privacy viewer as CMSActivity, hosted on SocketBaseActivity, whose
 * socket callback it implements and leaves empty. The first page comes from the "page" extra
 * during onCreate. When an intent is delivered to the existing activity, onNewIntent picks the
 * page from the intent's URI scheme instead and reloads the same WebView and title in place. Every
 * load goes through getData, which records the requested id and starts the asynchronous request
 * whose HTML reaches onResult.
 */
package com.dortevik.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.webkit.WebView
import android.widget.ImageView
import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.chat.socket.SocketBaseActivity
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.ScreenNamesAndEvent
import com.dortevik.views.CustomTextView

class LoggedInCMSActivity : SocketBaseActivity(), VolleyCustomRequest.ServiceResultListener {

    /**
     * Base request code for the CMS request. onResult accepts only the latest request's code.
     */
    private val codeGetData = 1
    private var requestSerial = 0
    /**
     * Id of the most recently requested page, "3" or "2". It starts empty until the first getData
     * call.
     */
    private var type: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cms)

        initUI()
    }

    private fun initUI() {


        findViewById<ImageView>(R.id.backButton).setOnClickListener {
            finish()
        }

        val intent = intent

        // The extra is read only here, on creation. "3" loads terms and "2" loads privacy. Any
        // other value or a missing extra loads nothing and keeps the layout's title.
        if (intent.extras != null && intent.extras!!.containsKey("page")) {
            if (intent.extras!!.getString("page") == "3") {
                getData("3")
                VipFirebaseAnalytics.getInstance()
                    .setScreenName(this@LoggedInCMSActivity, ScreenNamesAndEvent.get.TERMS_OF_SERVICE_SCREEN, "")
                findViewById<CustomTextView>(R.id.titleText).text = getString(R.string.terms_of_service)
            } else if (intent.extras!!.getString("page") == "2") {
                getData("2")
                VipFirebaseAnalytics.getInstance()
                    .setScreenName(this@LoggedInCMSActivity, ScreenNamesAndEvent.get.PRIVACY_POLICY_SCREEN, "")
                findViewById<CustomTextView>(R.id.titleText).text = getString(R.string.privacy_policy)

            }
        }


    }

    private fun getData(type: String) {
        // The id is stored before the request starts, so it always names the latest load, even if
        // an earlier response is still pending.
        this.type = type
        val volleyCustomRequest = VolleyCustomRequest(this)
        // For type "2", the query is ?id=2&lang_id= plus the session's language key.
        volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.GET, ApiUrls.get.cmsPage + "?id=" + type + "&lang_id=" + sessionMngmnt?.keyLanguage)
        volleyCustomRequest.setServiceResultListener(this)
        requestSerial++
        volleyCustomRequest.executeRequest(codeGetData + requestSerial, true)
    }

    override fun onResult(resultResponse: String?, requestCode: Int) {
        if (requestCode != codeGetData + requestSerial) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The response is Base64-encoded and loaded with the "base64" encoding, so # or % in
            // the HTML are not treated as URL escapes. Both SDK branches behave identically.
            val encodedHtml = Base64.encodeToString(resultResponse?.toByteArray(), Base64.NO_PADDING);
            findViewById<WebView>(R.id.cmsData).loadData(encodedHtml, "text/html", "base64");
        } else {
            val encodedHtml = Base64.encodeToString(resultResponse?.toByteArray(), Base64.NO_PADDING);
            findViewById<WebView>(R.id.cmsData).loadData(encodedHtml, "text/html", "base64");
        }
    }

    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {
    }

    override fun onSocketApiResult(requestCode: Int, vararg args: Any?) {
    }

    /**
     * Only a scheme of exactly "terms" reloads the terms page. Any other scheme, no scheme, or a
     * null intent falls through to the privacy policy. Unlike initUI, this path logs no analytics
     * screen name.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Logs the incoming scheme, or "null" when there is none, under the SCHEME tag.
        Log.d("SCHEME", intent?.scheme.toString())
        if (intent?.scheme.equals("terms")) {
            getData("3")
            findViewById<CustomTextView>(R.id.titleText).text = getString(R.string.terms_of_service)
        } else {
            getData("2")
            findViewById<CustomTextView>(R.id.titleText).text = getString(R.string.privacy_policy)
        }
    }

}
