package com.dortevik

import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import androidx.work.impl.WorkManagerImpl
import com.dortevik.network.VolleyCustomRequestSingleton
import com.dortevik.utils.SessionMgmt
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Drives the app under Robolectric as a device would: the manifest's providers start with the
 * process, activities are started through their intents, the main looper runs in app time while
 * the replacement server (BackendServer) answers in real time. Screens can be saved as PNGs.
 */
object AppDriver {
    val app get() = RuntimeEnvironment.getApplication()

    /** Prepares the process as Android would before the first activity: signed package, providers. */
    fun boot() {
        BackendServer.start()
        // an installed app is signed; the splash logs its certificate's hash
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature(ByteArray(16) { it.toByte() }))
        // the content providers of the manifest start with the process (WorkManager's among them)
        WorkManagerImpl.setDelegate(null)
        // a new process holds no request singleton made with an earlier test's application and session
        VolleyCustomRequestSingleton::class.java.getDeclaredField("mVolleyRequest").apply { isAccessible = true }.set(null, null)
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
        }
    }

    /** What the launcher does: resolves MAIN/LAUNCHER for the package and starts that activity. */
    fun launch(): Activity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

    /** Runs the main looper until the app starts its next activity, then starts that one. */
    fun follow(): Activity {
        var next: Intent? = null
        runUntil(10000) { next = shadowOf(app).nextStartedActivity; next != null }
        return start(next!!)
    }

    /** Runs the main looper in steps of app time while the server answers in real time. */
    fun runUntil(ms: Long, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /** Signs a server user in (a stored session, as after a sign-in) and returns the server's data. */
    fun signIn(email: String = "sofia@example.com", password: String = "password1"): JSONObject {
        val data = JSONObject(post("users/login", "email=" + email.replace("@", "%40") + "&password=" + password)).getJSONObject("data")
        val session = SessionMgmt(app)
        session.keyLanguage = "1"
        session.createSessionLogin(data.getString("id"), data.getString("email"), data.getString("is_confirm"),
            data.getString("full_name"), data.getString("group_id"), "", data.getString("oauth_token"))
        return data
    }

    /** A form POST to the server's main API, as the app sends them. */
    fun post(path: String, form: String, token: String = "", userId: String = ""): String {
        val c = URL(BackendServer.url + "api/" + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.setRequestProperty("OAUTH-TOKEN", token)
        c.setRequestProperty("USER-ID", userId)
        c.outputStream.use { it.write(form.toByteArray()) }
        return c.inputStream.bufferedReader().readText()
    }

    /** Saves the activity's window, and a dialog over it, as target/screens/<name>.png. */
    fun shot(activity: Activity, name: String, dialog: Dialog? = null) {
        val views = listOfNotNull(activity.window.decorView, dialog?.window?.decorView)
        val bitmap = Bitmap.createBitmap(views[0].width.coerceAtLeast(1), views[0].height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        views.forEach { it.draw(canvas) }
        File("target/screens").mkdirs()
        FileOutputStream(File("target/screens", "$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
