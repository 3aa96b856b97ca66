/*
 * Shows a support chat page inside a WebView. onCreate inflates the layout, looks up the WebView
 * and the progress layout, and then calls loadSupport. loadSupport sets up the WebView's rendering
 * and security settings, attaches a client that hides the progress layout, and starts loading the
 * page. The screen view is reported to analytics after loading has begun.
 */
package com.dortevik.me.settings

import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.baseClasses.BaseActivity
import com.dortevik.utils.ScreenNamesAndEvent

class CustomerSupportActivity : BaseActivity() {
    private var webView: WebView? = null
    private var progressLayout: LinearLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_support)
        webView = findViewById(R.id.webView)
        progressLayout=findViewById(R.id.llProgressLayout)
        // This must run after both findViewById calls, because loadSupport dereferences webView
        // with !! and later hides progressLayout.
        loadSupport()
        VipFirebaseAnalytics.getInstance().setScreenName(this, ScreenNamesAndEvent.get.CUSTOMER_SUPPORT_SCREEN,"")
    }

    private fun loadSupport() {
        // On API 21 and up, mixed content compatibility mode lets a secure page load some insecure
        // subresources. From API 19 up, the WebView is drawn on a hardware layer, and older
        // versions keep the default layer type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView!!.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            webView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
        webView!!.settings.builtInZoomControls = false
        webView!!.settings.setSupportZoom(false)
        // JavaScript, DOM storage and content access are turned on, while every kind of
        // file-scheme access is turned off.
        webView!!.settings.javaScriptEnabled = true
        webView!!.settings.allowFileAccess = false
        webView!!.settings.allowFileAccessFromFileURLs = false
        webView!!.settings.allowUniversalAccessFromFileURLs = false
        // With overview mode and the wide viewport off, the page is laid out at the WebView's own
        // width, and zoom is disabled as well.
        webView!!.settings.loadWithOverviewMode = false
        webView!!.settings.useWideViewPort = false
        webView!!.settings.javaScriptCanOpenWindowsAutomatically = true
        webView!!.settings.allowContentAccess = true
        webView!!.settings.domStorageEnabled = true
        webView!!.settings.loadsImagesAutomatically = true
        webView!!.settings.setAppCacheEnabled(false)

        // Hide the progress indicator once the chat page has loaded
        webView!!.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Hiding the view again does nothing, so extra finish callbacks from redirects or
                // in-page loads are harmless.
                progressLayout?.visibility = View.GONE
            }
        })
        // Loading starts only after the client is attached, so the finish callback of the first
        // load is not missed.
        webView?.loadUrl("https://tawk.to/chat/YOUR_TAWK_PROPERTY_ID/default")
    }
}
