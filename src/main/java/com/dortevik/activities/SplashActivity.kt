/*
 * Shows an animated logo while the app starts, then sends the user to LogInAndSignUp, or first
 * asks for a language if none is stored. onCreate sets up the view, saves the push token when it
 * arrives and clears the badge count. onResume calls startApp, which schedules the routing on the
 * shared handler, and onPause cancels everything pending, so routing only happens while the screen
 * is visible. The choice made in the language dialog is written to sessionMngmnt.keyLanguage, the
 * same value startApp checks, so the dialog appears only until a language has been confirmed.
 */
package com.dortevik.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.baseClasses.BaseActivity
import com.dortevik.logInSignUp.LogInAndSignUp
import com.dortevik.me.settings.LanguageBean
import com.dortevik.me.settings.LanguageSettingsAdapter
import com.dortevik.utils.GifDrawableImageViewTarget
import com.dortevik.utils.LocaleHelper
import com.dortevik.utils.ScreenNamesAndEvent
import com.dortevik.views.CustomTextView
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import me.leolin.shortcutbadger.ShortcutBadger

class SplashActivity : BaseActivity() {
    var currentVersion: String? = null
    var installCode: String? = null
    private var languageDialog: Dialog? = null
    /**
     * Shared by the logo reveal and the routing step, so one removeCallbacksAndMessages call in
     * onPause cancels both.
     */
    private val handler = Handler()
    /**
     * Assigned only in showLanguageDialog; the confirm button that reads it exists only after that
     * assignment.
     */
    private lateinit var adapter: LanguageSettingsAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Launched again from the launcher while the app is already running: keep the existing task
        if (!isTaskRoot
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && intent.action != null && intent.action == Intent.ACTION_MAIN
        ) {
            // Returning here stops this duplicate instance from inflating its layout or touching
            // the session, and a finish inside onCreate means onResume, and so startApp, never
            // runs for it.
            finish()
            return
        }
        setContentView(R.layout.activity_splash)

        val instanceIdResult = FirebaseInstanceId.getInstance()
        // The listener is tied to this activity, so if the activity stops before the token
        // arrives, the callback is dropped and the token is not saved here.
        instanceIdResult.getInstanceId().addOnSuccessListener(this, object : OnSuccessListener<InstanceIdResult> {
            override fun onSuccess(instanceIdResult: InstanceIdResult) {
                val deviceToken = instanceIdResult.token

                Log.i("FCM Token", deviceToken)
                sessionMngmnt!!.gcmToken = deviceToken
            }
        })
        sessionMngmnt!!.updateDialogValue = "0"
        val circleImageView = findViewById<View>(R.id.circleImageView) as ImageView
        val target = GifDrawableImageViewTarget(circleImageView, 1)
        Glide.with(this)
                .load(R.drawable.logo_anim)
                .into(target)

        // Revealed 2500 ms after creation, while routing fires 2000 ms after each resume; if
        // onPause runs first, the reveal is cancelled.
        handler.postDelayed({ circleImageView.visibility = View.VISIBLE }, 2500)

        printHashMAPKey()

        // Clears the count in the session and on the launcher icon together, so the two stay in
        // step.
        sessionMngmnt?.badgeCount = 0
        ShortcutBadger.removeCount(this)

    }

    /**
     * Wraps the base context before the superclass stores it, so this activity uses whatever
     * context LocaleHelper returns.
     */
    override fun attachBaseContext(base: Context) {
        val context = LocaleHelper.onAttach(base)
        super.attachBaseContext(context)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the background schedules routing again after
        // the onPause cancellation.
        startApp()

    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacksAndMessages(null)
    }


    private fun startApp() {
        VipFirebaseAnalytics.getInstance().setScreenName(this, ScreenNamesAndEvent.get.SPLASH_SCREEN, ScreenNamesAndEvent.get.SPLASH_SCREEN)


        // Each showLanguageDialog call creates a new Dialog, so dismissing the old one keeps
        // repeated resumes from stacking dialogs.
        if (languageDialog != null) {
            languageDialog?.dismiss()
        }

        handler.postDelayed({
            // An empty string means no language has been chosen yet; if sessionMngmnt is null, the
            // comparison is false and the else branch runs.
            if (sessionMngmnt?.keyLanguage == "") {
                showLanguageDialog()
            } else {
                LocaleHelper.setLanguage(sessionMngmnt, this@SplashActivity)
                startActivity(Intent(this@SplashActivity, LogInAndSignUp::class.java))
                // Finishing removes the splash screen from the back stack, so Back does not return
                // to it.
                finish()
            }
        }, 2000)
    }

    private fun showLanguageDialog() {
        languageDialog = Dialog(this)
        languageDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        languageDialog?.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        languageDialog?.getWindow()?.setGravity(Gravity.CENTER)
        languageDialog?.setContentView(R.layout.dialog_select_language)
        // Not cancelable, so the only way out is confirming a language.
        languageDialog?.setCancelable(false)
        // Copies the current window attributes, then overrides only the size, so the dialog fills
        // the screen while keeping its other settings.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(languageDialog?.getWindow()?.getAttributes())
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        languageDialog?.getWindow()?.setAttributes(lp)

        val recycler_view =
                languageDialog?.findViewById<View>(R.id.recycler_view) as RecyclerView?
        val mBtConfirm = languageDialog?.findViewById<CustomTextView>(R.id.mBtConfirm)

        // Only two entries are offered, with ids 1 and 2, and neither is preselected.
        val list: ArrayList<LanguageBean> = ArrayList<LanguageBean>()
        list.add(LanguageBean("English", 1, false))
        list.add(LanguageBean("Spanish", 2, false))
        val linearLayoutManager =
                LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = LanguageSettingsAdapter(this, list, false)
        recycler_view?.layoutManager = linearLayoutManager
        recycler_view?.adapter = adapter
        mBtConfirm?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty id means nothing is selected; the toast is shown and the dialog stays
                // open.
                if (adapter.getSelectedLanguageId() != "") {
                    val langId = adapter.getSelectedLanguageId()
                    sessionMngmnt?.keyLanguage = langId

                    LocaleHelper.setLanguage(sessionMngmnt, this@SplashActivity)
                    val bundle = Bundle()
                    bundle.putString(ScreenNamesAndEvent.get.onSuccessfullChooseLanguage, ScreenNamesAndEvent.get.onSuccessfullChooseLanguage)
                    VipFirebaseAnalytics.getInstance().eventLog(this@SplashActivity, bundle, ScreenNamesAndEvent.get.onSuccessfullChooseLanguage)
                    // Dismissed before finishing, so the dialog window does not outlive the
                    // activity.
                    languageDialog?.dismiss()
                    startActivity(Intent(this@SplashActivity, LogInAndSignUp::class.java))
                    finish()

                } else {
                    Toast.makeText(this@SplashActivity, getString(R.string.please_select_language), Toast.LENGTH_SHORT).show()
                }
            }


        })
        languageDialog?.show()
    }

    /**
     * Computes a SHA digest of each signing certificate and logs it in Base64 under the tag
     * "KeyHash:"; both caught exceptions are ignored, so a failure only means nothing is logged.
     */
    @SuppressLint("PackageManagerGetSignatures")
    fun printHashMAPKey() {
        try {
            val info =
                    packageManager.getPackageInfo(
                            packageName,
                            PackageManager.GET_SIGNATURES
                    )
            for (signature in info.signatures) {
                val md: MessageDigest = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                // Base64.DEFAULT adds a trailing newline to each logged value.
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: NoSuchAlgorithmException) {
        }
    }

}
