/*
 * Base class for the app's fragments that creates a session helper, a network-status helper and an
 * AppUtils instance. Subclasses can use them from onCreate onward.
 */
package com.dortevik.baseClasses

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.dortevik.network.NetworkStatus
import com.dortevik.utils.AppUtils
import com.dortevik.utils.SessionMgmt

/**
 * Base fragment for all other fragments in the application
 */
abstract class BaseFragment : Fragment() {
    @JvmField var sessionMngmnt: SessionMgmt? = null
    @JvmField var networkStatus: NetworkStatus? = null
    @JvmField val appUtils = AppUtils()
    // Kotlin callers also read these three through their Java getter names
    fun getSessionMngmnt() = sessionMngmnt
    fun getNetworkStatus() = networkStatus
    fun getAppUtils() = appUtils

    /**
     * Initialize SessionManager class to hold all the preferences
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built from the host activity, and stays null until this fragment's onCreate runs.
        sessionMngmnt = SessionMgmt(activity)
        networkStatus = NetworkStatus()
    }
}
