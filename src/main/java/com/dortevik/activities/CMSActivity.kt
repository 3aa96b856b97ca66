/*
 * Shows a server-provided terms of service or privacy policy page inside a WebView. On creation
 * the back button is set to close the screen. The "page" extra of the launching intent then picks
 * which page to request, logs the matching analytics screen name and sets the title. The request
 * runs asynchronously, and its response string arrives in onResult, which renders it as HTML.
 */
package com.dortevik.activities

import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.webkit.WebView
import android.widget.ImageView
import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.baseClasses.BaseActivity
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.ScreenNamesAndEvent
import com.dortevik.views.CustomTextView

class CMSActivity : BaseActivity(), VolleyCustomRequest.ServiceResultListener {

    /**
     * Request code passed to executeRequest. onResult ignores it because this is the only request
     * the screen makes.
     */
    private val codeGetData = 1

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

        // Only "3" (terms) and "2" (privacy) are handled. A missing extra or any other value
        // issues no request, leaving the WebView empty and the title as the layout sets it.
        if (intent.extras != null && intent.extras!!.containsKey("page")) {
            if (intent.extras!!.getString("page") == "3") {
                getData("3")
                VipFirebaseAnalytics.getInstance()
                    .setScreenName(this@CMSActivity, ScreenNamesAndEvent.get.TERMS_OF_SERVICE_SCREEN, "")
                findViewById<CustomTextView>(R.id.titleText).text = getString(R.string.terms_of_service)
            } else if (intent.extras!!.getString("page") == "2") {
                getData("2")
                VipFirebaseAnalytics.getInstance()
                    .setScreenName(this@CMSActivity, ScreenNamesAndEvent.get.PRIVACY_POLICY_SCREEN, "")
                findViewById<CustomTextView>(R.id.titleText).text = getString(R.string.privacy_policy)

            }
        }
    }

    private fun getData(type: String) {
        val volleyCustomRequest = VolleyCustomRequest(this)
        // For type "3", the query becomes ?id=3&lang_id= followed by the session's language key,
        // so the page comes back in that language.
        volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.GET, ApiUrls.get.cmsPage + "?id=" + type + "&lang_id=" + sessionMngmnt?.keyLanguage)
        volleyCustomRequest.setServiceResultListener(this)
        volleyCustomRequest.executeRequest(codeGetData, true)
    }

    override fun onResult(resultResponse: String?, requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The HTML is Base64-encoded and loaded with the "base64" encoding, so characters such
            // as # or % are not read as URL escapes by loadData. Both SDK branches do the same
            // thing.
            var encodedHtml = Base64.encodeToString(resultResponse?.toByteArray(), Base64.NO_PADDING);
            findViewById<WebView>(R.id.cmsData).loadData(encodedHtml, "text/html", "base64");
        } else {
            var encodedHtml = Base64.encodeToString(resultResponse?.toByteArray(), Base64.NO_PADDING);
            findViewById<WebView>(R.id.cmsData).loadData(encodedHtml, "text/html", "base64");
        }
    }

    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {
    }

}
