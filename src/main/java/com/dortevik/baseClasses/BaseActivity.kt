/*
 * Base class for the app's activities. It wraps the context in the stored language, sets up the
 * session and network helpers in onCreate, and clears notifications. It also records whether the
 * app is in the foreground on each resume and pause.
 */
package com.dortevik.baseClasses

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.dortevik.network.NetworkStatus
import com.dortevik.utils.AppUtils
import com.dortevik.utils.LocaleHelper
import com.dortevik.utils.NotificationUtils
import com.dortevik.utils.SessionMgmt

/**
 * Base activity class for all other activities in the application
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Null until onCreate, which is why onResume and onPause check it before use.
     */
    @JvmField var sessionMngmnt: SessionMgmt? = null
    @JvmField var networkStatus: NetworkStatus? = null
    @JvmField var appUtils = AppUtils()
    // Kotlin callers also read these three through their Java getter names
    fun getSessionMngmnt() = sessionMngmnt
    fun getNetworkStatus() = networkStatus
    fun getAppUtils() = appUtils
    val ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469
    val READ_WRITE_STORAGE = 52

    /**
     * Same language mapping as the application class: "2" gives Spanish, and "1" or an empty value
     * gives English. It is applied here because attachBaseContext runs before the activity loads
     * any resources.
     */
    override fun attachBaseContext(base: Context) {
        val sessionMngmnt = SessionMgmt(base)

        if (sessionMngmnt.keyLanguage != "") {
            if (sessionMngmnt.keyLanguage.equals("2"))
                super.attachBaseContext(LocaleHelper.onAttach(base, "es"))
            else if (sessionMngmnt.keyLanguage.equals("1"))
                super.attachBaseContext(LocaleHelper.onAttach(base, "en"))
        } else {
            super.attachBaseContext(LocaleHelper.onAttach(base, "en"))
        }
    }

    /**
     * Initialize SessionManager class to hold all the preferences
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionMngmnt = SessionMgmt(this)
        networkStatus = NetworkStatus()

        // Clears the notifications each time any subclass activity is created.
        NotificationUtils.clearNotifications(this)

    }

    override fun onResume() {
        if (sessionMngmnt != null) {
            // When the app moves from one activity to another, the new activity's onResume runs
            // after the old one's onPause, so the flag ends up true.
            sessionMngmnt!!.setIsAppInForeground(true)
        }

        appUtils.hideKeyBoard(this)

        super.onResume()
    }

    override fun onPause() {

        // Marks the app as in the background whenever any activity pauses.
        if (sessionMngmnt != null) {
            sessionMngmnt!!.setIsAppInForeground(false)
        }

        super.onPause()
    }

}
