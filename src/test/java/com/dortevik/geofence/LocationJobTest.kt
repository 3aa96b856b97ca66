/*
 * Signs a user in, grants fine location, enables GPS, opens the profile view screen and simulates
 * one fix. It then checks that the server stored that latitude and that exactly one geofence was
 * set around the point with radius 200. A boot broadcast must then enqueue the unique location
 * work and leave a single pending job with id 0. geofences() reads the static REGISTERED map of
 * GeofencingClient by reflection and flattens it into (latitude, longitude, radius) triples.
 */
package com.dortevik.geofence

import android.Manifest
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import androidx.work.WorkManager
import com.dortevik.AppDriver
import com.dortevik.AppDriver.app
import com.dortevik.AppDriver.post
import com.dortevik.AppDriver.runUntil
import com.dortevik.AppDriver.signIn
import com.dortevik.AppDriver.start
import com.dortevik.geofence.workermanager.LocationTrackWorkerOnOff
import com.dortevik.me.myProfileView.MyProfileViewActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 41: location tracking, the geofence around the last fix, and the background work. */
@RunWith(RobolectricTestRunner::class)
class LocationJobTest {
    @Before fun boot() = AppDriver.boot()

    /**
     * Read on every use, so it always reflects the current application.
     */
    private val manager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** The geofences the device keeps (the Play services stand-in's record), as (lat, lng, radius). */
    private fun geofences() = Class.forName("com.google.android.gms.location.GeofencingClient").getDeclaredField("REGISTERED")
        .apply { isAccessible = true }.get(null).let { it as Map<*, *> }.values.flatMap { it as List<*> }.map { g ->
            listOf("latitude", "longitude", "radius").map { g!!.javaClass.getDeclaredField(it).apply { isAccessible = true }.get(g).toString().toDouble() }
        }

    @Test
    fun aFixReachesTheServerAndSetsTheGeofenceAndBootEnqueuesTheWork() {
        val me = signIn("valentina@example.com")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        start(Intent(app, MyProfileViewActivity::class.java))
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 40.4168; longitude = -3.7038; accuracy = 5f; time = System.currentTimeMillis()
        })
        val id = me.getString("id")
        assertTrue(runUntil(15000) {
            // userdetailsNew answers in Base64, with flag 0 being the default decoding, and is
            // polled for up to 15 seconds until the stored latitude matches the fix.
            JSONObject(String(android.util.Base64.decode(post("users/userdetailsNew", "user_id=$id&login_user_id=$id"), 0)))
                    .getJSONObject("data").getString("latitude").toDouble() == 40.4168
        })
        assertEquals(listOf(listOf(40.4168, -3.7038, 200.0)), geofences())

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // The boot receiver has to enqueue unique work under LOCATION_WORK_TAG, and this waits
        // until WorkManager reports it.
        assertTrue(runUntil(10000) { WorkManager.getInstance(app).getWorkInfosForUniqueWork(LocationTrackWorkerOnOff.LOCATION_WORK_TAG).get().isNotEmpty() })
        assertEquals(listOf(0), app.getSystemService(JobScheduler::class.java).allPendingJobs.map { it.id })
    }
}
