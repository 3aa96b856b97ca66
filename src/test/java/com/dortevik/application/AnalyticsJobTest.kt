package com.dortevik.application

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import com.dortevik.AppDriver
import com.dortevik.AppDriver.app
import com.dortevik.AppDriver.runUntil
import com.google.android.gms.measurement.AppMeasurementService
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 45: a screen the app names reaches Firebase Analytics, which keeps it in its own event store. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsJobTest {
    @Test
    fun job45_theSplashScreenViewIsRecordedByFirebaseAnalytics() {
        // as on a device: the manifest's normal permissions are granted at install, and binding the
        // app's own AppMeasurementService starts it (Robolectric hands on the binder it is given)
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK)
        val service = ComponentName(app, AppMeasurementService::class.java)
        val bind = Intent("com.google.android.gms.measurement.START").setComponent(service)
        shadowOf(app).setComponentNameAndServiceForBindService(service, Robolectric.buildService(AppMeasurementService::class.java, bind).create().get().onBind(bind))
        AppDriver.boot()
        AppDriver.launch()
        assertTrue(runUntil(10000) { screenViews().any { it.contains("Splash Screen") } })
    }

    /** The screen_view events (_vs) that Firebase Analytics has stored to upload. */
    private fun screenViews(): List<String> {
        val file = app.getDatabasePath("google_app_measurement.db").takeIf { it.exists() } ?: return emptyList()
        return SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("select data from raw_events where name = '_vs'", null).use { c ->
                generateSequence { if (c.moveToNext()) String(c.getBlob(0), Charsets.UTF_8) else null }.toList()
            }
        }
    }
}
