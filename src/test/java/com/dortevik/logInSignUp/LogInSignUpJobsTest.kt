/*
 * Exercises splash language choice, sign-in, sign-up, password reset, logout, deep links and the
 * version check under Robolectric, driving the landing activity's fragments and checking the
 * stored session and the server's answers. The helpers act on the fragment in R.id.container: top
 * reads it, v finds views in it, click pauses briefly so pending fragment switches land first, and
 * type sets text. codeOf reads a user's one-time code from the server's JSON data file, which the
 * sign-up and reset tests type in. Tests change the default locale and system properties, so both
 * are restored afterwards.
 */
package com.dortevik.logInSignUp

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.AppDriver
import com.dortevik.AppDriver.app
import com.dortevik.AppDriver.follow
import com.dortevik.AppDriver.launch
import com.dortevik.AppDriver.runUntil
import com.dortevik.AppDriver.start
import com.dortevik.R
import com.dortevik.activities.DeepLinkActivity
import com.dortevik.activities.SplashActivity
import com.dortevik.croperino.CroperinoFileUtil
import com.dortevik.home.HomeActivity
import com.dortevik.home.userDetails.UserProfileDetailActivity
import com.dortevik.me.settings.SettingsActivity
import com.dortevik.utils.SessionMgmt
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 1-5, 42 and 44: splash language, sign-in, sign-up steps, reset password, logout, deep links, version gate. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class LogInSignUpJobsTest {
    /**
     * Captured when the test object is created, before any test can switch language, so
     * restoreLocale can put it back.
     */
    private val locale = Locale.getDefault()

    @Before fun boot() = AppDriver.boot()

    /**
     * Choosing a language may change the JVM default locale; restoring it keeps later tests'
     * string lookups in the original language.
     */
    @After fun restoreLocale() = Locale.setDefault(locale)

    /**
     * Built anew on each read, so every check sees the stored values as they are at that moment.
     */
    private val session get() = SessionMgmt(app)

    /** The landing screen as the splash opens it for a user who chose English. */
    private fun landing(): LogInAndSignUp {
        // Stored before the activity starts so that it opens with the language already chosen.
        session.keyLanguage = "1"
        return start(Intent(app, LogInAndSignUp::class.java)) as LogInAndSignUp
    }

    /**
     * The fragment in R.id.container is the step currently shown; null when none has been added
     * yet.
     */
    private fun Activity.top(): Fragment? = (this as FragmentActivity).supportFragmentManager.findFragmentById(R.id.container)

    /**
     * Throws when no fragment is shown or its view is gone, which fails the test at the lookup.
     */
    private fun <T : View> Activity.v(id: Int): T = top()!!.requireView().findViewById(id)

    /**
     * Pumps the looper for 300 ms first so that a pending fragment switch lands before the view is
     * looked up.
     */
    private fun Activity.click(id: Int) { runUntil(300) { false }; v<View>(id).performClick() }

    private fun Activity.type(id: Int, text: String) = v<EditText>(id).setText(text)

    /** The one-time code the server keeps for a user (it sends no mail or SMS; see stubs/server/README.md). */
    private fun codeOf(email: String): String {
        var code = ""
        runUntil(5000) {
            // A missing file or a half-written, unparsable one counts as not yet and the poll goes
            // on.
            val db = File("target/server-data/db.json").takeIf { it.isFile }?.readText()?.let { runCatching { JSONObject(it) }.getOrNull() } ?: return@runUntil false // null while the server writes it
            val users = db.getJSONArray("users")
            // first throws if no stored user has this email; a user without an otp gives an empty
            // string, which keeps the poll going until its 5 s run out and the empty code is
            // returned.
            code = (0 until users.length()).map { users.getJSONObject(it) }.first { it.optString("email") == email }.optString("otp")
            code.isNotEmpty()
        }
        return code
    }

    @Test
    fun job1_choosingSpanishOnTheSplashShowsTheLandingInSpanish() {
        val splash = launch() as SplashActivity
        assertTrue(runUntil(5000) { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog()
        // Row 1 of the language list is picked; the test expects language key 2 to be stored for
        // it.
        dialog.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        dialog.findViewById<View>(R.id.mBtConfirm).performClick()
        // Confirming must finish the splash and start the landing screen.
        assertTrue(splash.isFinishing)
        val landing = follow()
        // Pumps the looper so that the landing can apply the new language before its texts are
        // read.
        runUntil(1000) { false }
        assertEquals("2", session.keyLanguage)
        assertEquals("Iniciar sesión", landing.v<Button>(R.id.loginButton).text.toString())
    }

    @Test
    fun job2_signInWithEmailAndPasswordOpensHome() {
        val landing = landing()
        landing.click(R.id.loginButton)
        // Waits for the sign-in fragment to replace the landing's first fragment.
        assertTrue(runUntil(2000) { landing.top() is SignInFragment })
        landing.type(R.id.email, "sofia@example.com")
        landing.type(R.id.password, "password1")
        landing.click(R.id.signInButton)
        assertTrue(follow() is HomeActivity)
        assertTrue(session.isLoggedIn)
        assertEquals("sofia@example.com", session.email)
    }

    @Test
    fun job2_facebookLoginOfANewPersonStartsSignUpAtStep2() {
        // The account fields are put into a system property and cleared in finally, so that they
        // cannot leak into later tests.
        System.setProperty("dortevik.facebookAccount", "fb-7001,Ana Nueva,ana.fb@example.com,female,11/23/1994")
        try {
            val landing = landing()
            landing.click(R.id.logInWithFacebook)
            assertTrue(runUntil(10000) { landing.top() is SignUpStep2Fragment })
            assertEquals("ana.fb@example.com", session.email)
            // Gives step 2 time to fill its fields from the session.
            runUntil(500) { false }
            assertEquals("Ana Nueva", landing.v<EditText>(R.id.fullName).text.toString())
            // The birth date given as 11/23/1994 must be shown as Nov 23, 1994.
            assertEquals("Nov 23, 1994", landing.v<TextView>(R.id.birthDate).text.toString())
        } finally {
            System.clearProperty("dortevik.facebookAccount")
        }
    }

    @Test
    fun job3_signUpStepsFromRegistrationToHome() {
        val email = "new.man@example.com"
        val a = landing()
        a.click(R.id.newUser)
        assertTrue(runUntil(2000) { a.top() is SignUpFragment })
        // The safe call lets the test go on if no age notice is shown.
        ShadowDialog.getLatestDialog()?.dismiss() // the age notice
        a.type(R.id.email, email)
        a.type(R.id.password, "Secret123")
        a.click(R.id.signUpButton)
        // step 2: name, gender, birth date and the phone verified with the code
        assertTrue(runUntil(10000) { a.top() is SignUpStep2Fragment })
        runUntil(500) { false }
        a.type(R.id.fullName, "Marco Test")
        a.v<RadioButton>(R.id.male).isChecked = true
        a.click(R.id.birthDate)
        (ShadowDialog.getLatestDialog() as android.app.DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        a.type(R.id.mobile, "5551234567")
        a.click(R.id.sendOtp)
        // The code field only becomes visible once the server has accepted the send request.
        assertTrue(runUntil(10000) { a.v<View>(R.id.otpLayout).visibility == View.VISIBLE })
        a.type(R.id.otp, codeOf(email))
        a.click(R.id.verifyOtp)
        assertTrue(runUntil(10000) { a.v<View>(R.id.phoneVerified).visibility == View.VISIBLE })
        a.click(R.id.continueButton)
        // photos: the profile picture from the camera, cropped
        assertTrue(runUntil(10000) { a.top() is UploadPhotosFragment })
        // FileProvider keeps its roots in a static cache filled by the first test's boot (another temp dir)
        androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        // Granted up front so that the photo choice opens the camera without a permission prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        a.click(R.id.profile_photo)
        // The positive button of the photo source prompt is the camera choice this test takes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        runUntil(300) { false }
        // The camera request is read back to answer it with a result.
        val camera = shadowOf(a).nextStartedActivityForResult
        // Writes a 64 by 64 JPEG where the camera would store its picture, so that the crop step
        // finds a real image.
        FileOutputStream(CroperinoFileUtil.getTempFile()).use {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(0xff3366cc.toInt()) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // No data intent is returned, as with a camera that writes straight to the file it was
        // given.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null)
        runUntil(300) { false }
        val crop = shadowOf(a).nextStartedActivityForResult
        // The crop request is answered with success in the same way.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null)
        // A stored profile image proves the cropped photo was uploaded and saved.
        assertTrue(runUntil(10000) { session.userImage.isNotEmpty() })
        a.click(R.id.saveContinue)
        // step 3: the attributes (a man gives his nationality), then the OK of the closing notice
        assertTrue(runUntil(10000) { a.top() is SignUpStep3Fragment })
        // Pumps the looper so that the attribute lists can load before they are opened.
        runUntil(3000) { false } // the attribute lists load
        a.click(R.id.nationality)
        assertTrue(runUntil(5000) { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.nationalityRecycler)?.findViewHolderForAdapterPosition(0) != null })
        // Picks the first nationality in the list.
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.nationalityRecycler).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        a.click(R.id.submitButton)
        assertTrue(runUntil(10000) { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.isShowing == true })
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(follow() is HomeActivity)
        // The stored registration flag must be 1 once the sign-up is done.
        assertEquals("1", session.isRegistrationConfirmed())
        // the server keeps him on the paying side: his next sign-in answers type "4"
        assertEquals("4", JSONObject(AppDriver.post("users/login", "email=new.man%40example.com&password=Secret123")).getJSONObject("data").getString("group_id"))
    }

    @Test
    fun job4_forgottenPasswordIsResetWithTheEmailedCode() {
        // Registers the account directly with the server so that the reset has a user to work on.
        AppDriver.post("users/registration", "email=forgot.me%40example.com&password=Secret123")
        val a = landing()
        a.click(R.id.loginButton)
        a.click(R.id.forgotPassword)
        assertTrue(runUntil(2000) { a.top() is ForgotPasswordFragment })
        a.type(R.id.email, "forgot.me@example.com")
        a.click(R.id.submitButton)
        // The code field appears only after the server has accepted the email.
        assertTrue(runUntil(10000) { a.v<View>(R.id.otp).visibility == View.VISIBLE })
        a.type(R.id.otp, codeOf("forgot.me@example.com"))
        a.click(R.id.submitButton)
        assertTrue(runUntil(10000) { a.top() is ResetPasswordFragment })
        a.type(R.id.password, "NewSecret1")
        a.type(R.id.confirmPassword, "NewSecret1")
        a.click(R.id.submitButton)
        assertTrue(runUntil(10000) { a.top() is SignInFragment })
        // the new password signs in, the old one no longer does
        assertEquals(1, JSONObject(AppDriver.post("users/login", "email=forgot.me%40example.com&password=NewSecret1")).getInt("status"))
        assertEquals(0, JSONObject(AppDriver.post("users/login", "email=forgot.me%40example.com&password=Secret123")).getInt("status"))
        // this device still signs in, though the token the reset stored is no longer the account's
        a.type(R.id.email, "forgot.me@example.com")
        a.type(R.id.password, "NewSecret1")
        a.click(R.id.signInButton)
        // An account registered with only an email and a password is expected to land on sign-up
        // step 2 after signing in.
        assertTrue(runUntil(10000) { a.top() is SignUpStep2Fragment })
    }

    @Test
    fun job5_logoutFromSettingsClearsTheSessionAndOpensTheLanding() {
        AppDriver.signIn()
        session.setPassword("password1") // as the sign-in screen keeps it
        val settings = start(Intent(app, SettingsActivity::class.java))
        // Logout asks first; its positive button confirms.
        settings.findViewById<View>(R.id.logout).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val next = follow()
        assertTrue(next is LogInAndSignUp)
        assertFalse(session.isLoggedIn)
        // The stored password must be cleared to the empty string, not merely left unread.
        assertEquals("", session.keyPassword)
        // The landing must show its first fragment rather than a sign-in step.
        assertTrue(next.top() is SignInSignUpFragment)
    }

    @Test
    fun job5_signingTheSameUserInOnAnotherDeviceForcesLogout() {
        AppDriver.signIn("valentina@example.com")
        AppDriver.post("users/login", "email=valentina%40example.com&password=password1") // the other device
        start(Intent(app, LogInAndSignUp::class.java))
        follow() // home, whose first call answers errorCode 100
        assertTrue(runUntil(10000) { !session.isLoggedIn })
        // The toast must carry the app's own text for a login from another device.
        assertEquals(app.getString(R.string.account_logged_into_another_device), ShadowToast.getTextOfLatestToast())
        // A second follow picks up the landing screen that the forced logout opened.
        assertTrue(follow() is LogInAndSignUp)
    }

    @Test
    fun job5_aDeactivatedAccountIsLoggedOutOnItsNextCall() {
        val me = AppDriver.signIn("diego@example.com")
        // Deactivates the account through the server while this device still holds its session.
        AppDriver.post("users/deactivateaccount", "user_id=" + me.getString("id"), me.getString("oauth_token"), me.getString("id"))
        try {
            start(Intent(app, LogInAndSignUp::class.java))
            follow()
            assertTrue(runUntil(10000) { !session.isLoggedIn })
            // The toast must carry the app's own text for a deactivated account.
            assertEquals(app.getString(R.string.account_deactivated), ShadowToast.getTextOfLatestToast())
        } finally {
            AppDriver.post("users/login", "email=diego%40example.com&password=password1") // signing in again reactivates
        }
    }

    @Test
    fun job42_theSharedProfileLinkOpensTheProfileWhenLoggedInAndTheSplashWhenNot() {
        AppDriver.signIn()
        // Opens the profile of the user with id 2 while signed in.
        val shared = start(Intent(app, UserProfileDetailActivity::class.java).putExtra("id", "2"))
        runUntil(5000) { false } // the profile loads with its share setting
        shared.findViewById<View>(R.id.option_menu).performClick()
        runUntil(300) { false }
        // the options popup is the newest window; its first row is "Share profile"
        val windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
            .let { g -> g.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(g) as List<*> }
        // Searches a view tree depth first and returns the first ListView found, or null.
        fun View.list(): ListView? = this as? ListView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).list() } }
        (windows.last() as View).list()!!.let { assertEquals(app.getString(R.string.home_share_profile), it.adapter.getItem(0).toString()); it.performItemClick(null, 0, 0) }
        // The share is sent through a chooser, whose wrapped intent carries the shared text.
        val text = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains("Valentina on DorteVik"))
        // The link is the last line of the shared text, sent straight to the deep-link activity.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(text.trim().lines().last())).setClass(app, DeepLinkActivity::class.java)
        start(link)
        val profile = follow()
        assertTrue(profile is UserProfileDetailActivity)
        assertEquals("2", profile.intent.getStringExtra("id"))
        // The deep-link flag travels as the string true, not as a boolean.
        assertEquals("true", profile.intent.getStringExtra("fromDeepLinking"))
        session.clearPref() // signed out
        start(link)
        // With the session cleared, the same link must lead to the splash instead.
        assertTrue(follow() is SplashActivity)
    }

    @Test
    fun job44_anInstalledVersionBelowTheServersMinimumMustUpdate() {
        // Lowers the installed versionName in the shadow package manager, so the version check
        // sees an install older than the server's minimum.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.9.0"
        val a = landing()
        assertTrue(runUntil(10000) { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.new_version_text), shadowOf(dialog).title.toString())
        assertEquals("A new version of the app is required to continue.", shadowOf(dialog).message.toString())
        // The prompt must not be dismissible.
        assertFalse(shadowOf(dialog).isCancelable)
        // A hidden or missing negative button both pass this check.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.visibility == View.VISIBLE) // no "later"
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        runUntil(300) { false }
        // The update button must start a view intent and finish the landing screen.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
        assertTrue(a.isFinishing)
    }
}
