/*
 * Sets up process-wide state when the app starts: it sets the locale of the base context from the
 * stored language, then initialises image caching, analytics, emoji, the downloader and the
 * app-signature helper, and clears the launcher badge. After a configuration change it applies the
 * stored language again. It also holds flags and identifiers that live as long as the process and
 * can be read through the instance accessors.
 */
package com.dortevik.application

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.android.gms.analytics.Tracker
import com.dortevik.chat.audio.MediaPlayerUtils
import com.dortevik.smsreteriver.AppSignatureHelper
import com.dortevik.utils.LocaleHelper
import com.dortevik.utils.SessionMgmt
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.ios.IosEmojiProvider

import me.leolin.shortcutbadger.ShortcutBadger

/**
 * Application class to implement logic when app launched
 */
class ApplicationClass : MultiDexApplication() {

    /**
     * appContext is set at the start of onCreate, so reading it before the application is created
     * throws an UninitializedPropertyAccessException.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var appContext: Context
    }

    /**
     * Holds this same instance once onCreate runs, and stays null before that; getInstance and
     * getPhotoApp read it.
     */
    private var sPhotoApp: ApplicationClass? = null
    /**
     * Update-dialog flag for the whole process; it starts as false and only setAppUpdateDialog
     * changes it.
     */
    private var mAppUpdateVal = false
    var conversationId: String? = null
    var callRoomId: String? = null

    override fun onCreate() {
        super.onCreate()

        // Assigned before any library initialisation, so code reached from those calls can already
        // use appContext.
        appContext = applicationContext

        //mutltidex implementation
        MultiDex.install(this)

        //Initializing fresco lib for image cahce
        Fresco.initialize(applicationContext)

        sPhotoApp = this

        AnalyticsTrackers.initialize(this)
        // The returned tracker is not kept here; getGoogleAnalyticsTracker fetches the same APP
        // target again when it is needed.
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP)

        //Emoji manager
        EmojiManager.install(IosEmojiProvider())

        //PRDownloader settings
        val config = PRDownloaderConfig.newBuilder()
                .setReadTimeout(30000)
                .setDatabaseEnabled(true)
                .setConnectTimeout(30000)
                .build()
        PRDownloader.initialize(applicationContext, config)

        // Get Signature
        val appSignature = AppSignatureHelper(this)
        appSignature.getAppSignatures()

        // Sets the stored badge count to zero and also removes the launcher badge, so the two
        // agree on every process start.
        SessionMgmt(applicationContext).badgeCount = 0
        ShortcutBadger.removeCount(applicationContext)
    }

    /**
     * Runs before onCreate, so SessionMgmt is built from the raw base context. A stored "2" maps
     * to "es", and a stored "1" or an empty value maps to "en".
     */
    override fun attachBaseContext(base: Context?) {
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
     * The stored language is applied again after every configuration change, so a system locale
     * change does not replace the language the user chose.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        languageChange()
    }

    private fun languageChange() {
        val sessionMngmnt = SessionMgmt(this)

        if (sessionMngmnt.keyLanguage != "") {
            if (sessionMngmnt.keyLanguage.equals("2"))
                LocaleHelper.setLocale(this, "es")
            else if (sessionMngmnt.keyLanguage.equals("1"))
                LocaleHelper.setLocale(this, "en")
        } else {
            LocaleHelper.setLocale(this, "en")
        }
    }

    override fun onTerminate() {
        MediaPlayerUtils.getInstance(this).audioMangerReleaseFocus()
        super.onTerminate()
    }

    /**
     * The return type is nullable, but the value always comes from a non-null Boolean.
     */
    fun getAppUpdateDialog(): Boolean? {
        return mAppUpdateVal
    }

    fun setAppUpdateDialog(updateVal: Boolean) {
        this.mAppUpdateVal = updateVal
    }

    /**
     * Throws NullPointerException if called before onCreate has set sPhotoApp.
     */
    fun getPhotoApp(): ApplicationClass {
        return this.sPhotoApp ?: throw NullPointerException()
    }

    val context: Context
        get() = this.sPhotoApp!!.applicationContext

    /**
     * Returns null until onCreate has run.
     */
    @Synchronized
    fun getInstance(): ApplicationClass? {
        return sPhotoApp
    }

    @Synchronized
    fun getGoogleAnalyticsTracker(): Tracker {
        val analyticsTrackers: AnalyticsTrackers = AnalyticsTrackers.getInstance()
        return analyticsTrackers.get(AnalyticsTrackers.Target.APP)
    }

}
