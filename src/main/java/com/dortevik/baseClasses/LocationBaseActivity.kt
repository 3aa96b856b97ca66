/*
 * Base activity that drives location tracking for its subclasses. After checking for Play
 * services, init either asks for fine-location permission through a full-screen dialog or builds a
 * high-accuracy request, checks the device location settings and starts fused-provider updates.
 * Every fix goes through onLocationChanged, whether it is the last known location or a periodic
 * callback. That method saves the fix into the session, hands it to the subclass through
 * currentLocation and, for logged-in users, refreshes geofences and sends it through
 * UpdateLocation. Permission results, onResume and askAgain re-enter this path, and onDestroy
 * removes the callback and closes the dialog.
 */
package com.dortevik.baseClasses

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStates
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.dortevik.R
import com.dortevik.geofence.GeofenceManager
import com.dortevik.home.nearBy.LocationPermission
import com.dortevik.network.NetworkStatus
import com.dortevik.network.UpdateLocation
import com.dortevik.utils.AppUtils
import com.dortevik.utils.EasyPermission
import com.dortevik.utils.LocaleHelper
import com.dortevik.utils.SessionMgmt
import com.dortevik.views.CustomTextView

import org.greenrobot.eventbus.EventBus

abstract class LocationBaseActivity : AppCompatActivity() {

    @JvmField var sessionMngmnt: SessionMgmt? = null
    @JvmField var networkStatus: NetworkStatus? = null
    @JvmField val appUtils: AppUtils = AppUtils()
    // Kotlin callers also read these three through their Java getter names
    fun getSessionMngmnt() = sessionMngmnt
    fun getNetworkStatus() = networkStatus
    fun getAppUtils() = appUtils
    var geofenceManager: GeofenceManager? = null
    private var updateLocation: UpdateLocation? = null
    /**
     * Updates are asked for every 60000 ms, but may arrive as often as every 30000 ms when other
     * clients request faster fixes.
     */
    private val INTERVAL: Long = 60000 * 1    // Every 1 minute.
    private val FASTEST_INTERVAL: Long = 60000 / 2 // Every 30 seconds.
    /**
     * Passed to startResolutionForResult and matched in onActivityResult to recognise the answer
     * from the system settings dialog.
     */
    private val REQUEST_CHECK_SETTINGS = 21
    private var mLocationRequest: LocationRequest? = null
    /**
     * Kept so hideDialogForLocation and onDestroy can dismiss it; each call to
     * showDialogForLocation replaces it with a new Dialog.
     */
    private var locationPermissionRequest: Dialog? = null
    /**
     * Receives every non-null fix from onLocationChanged, after accuracy is stored but before
     * latitude and longitude are written to the session.
     */
    abstract fun currentLocation(location: Location?)
    /**
     * Called with true only when the settings resolution returns RESULT_CANCELED.
     */
    abstract fun userCanceledGps(bool: Boolean)

    //for changing locale
    override fun attachBaseContext(base: Context) {
        // The language is read from a session built on the raw base context, because the
        // activity's own context is not attached yet. A stored "2" selects Spanish, a stored "1"
        // selects English, and an empty value falls back to English.
        val sessionMgmt = SessionMgmt(base)
        if (sessionMgmt.keyLanguage != "") {
            if (sessionMgmt.keyLanguage == "2")
                super.attachBaseContext(LocaleHelper.onAttach(base, "es"))
            else if (sessionMgmt.keyLanguage == "1")
                super.attachBaseContext(LocaleHelper.onAttach(base, "en"))
        } else {
            super.attachBaseContext(LocaleHelper.onAttach(base, "en"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionMngmnt = SessionMgmt(this)
        networkStatus = NetworkStatus()
        updateLocation = UpdateLocation()
        mLocationRequest = LocationRequest()
        geofenceManager = GeofenceManager(this)
        // Without Play services a long toast is shown and finish is requested; finish does not
        // return, so init below still runs.
        if (!appUtils.isGooglePlayServicesAvailable(this@LocationBaseActivity)) {
            Toast.makeText(
                    this,
                    this.resources.getString(R.string.play_service_not_available),
                    Toast.LENGTH_LONG).show()
            finish()
        }
        init()
    }

    /**
     * Public entry back into init, letting subclasses retry the permission and settings flow.
     */
    fun askAgain() {
        init()
    }

    fun hideDialogForLocation() {
        if (locationPermissionRequest != null)
            locationPermissionRequest!!.dismiss()
    }

    fun showDialogForLocation() {
        // The dialog cannot be cancelled with back or an outside touch, so only the allow or
        // cancel buttons close it. Its window is stretched to MATCH_PARENT over a transparent
        // background, leaving the layout to draw its own backdrop.
        locationPermissionRequest = Dialog(this)
        locationPermissionRequest?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        locationPermissionRequest?.window?.setBackgroundDrawable( ColorDrawable(Color.TRANSPARENT))
        locationPermissionRequest?.window?.setGravity(Gravity.CENTER)
        locationPermissionRequest?.setContentView(R.layout.dialog_ask_location_permission)
        locationPermissionRequest?.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(locationPermissionRequest?.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        locationPermissionRequest?.window?.attributes = lp
        val allow = locationPermissionRequest?.findViewById<CustomTextView>(R.id.allow)
        val cancel = locationPermissionRequest?.findViewById<CustomTextView>(R.id.cancel)
        allow?.setOnClickListener {
            // The request code given here is 1; onRequestPermissionsResult ignores the code and
            // checks the permission itself.
            EasyPermission.getInstance().requestSinglePermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, 1)
            locationPermissionRequest?.dismiss()
        }
        cancel?.setOnClickListener {
            locationPermissionRequest?.dismiss()
        }
        locationPermissionRequest?.show()
    }

    override fun onDestroy() {
        if (locationPermissionRequest != null) {
            locationPermissionRequest?.dismiss()
            locationPermissionRequest = null
        }
        // Removing the callback stops the fused provider from calling back into a destroyed
        // activity.
        stopLocationUpdates()
        super.onDestroy()
    }

    private fun init() {
        // Without permission only the dialog is shown; tracking starts later from
        // onRequestPermissionsResult once the user allows.
        if (!EasyPermission.getInstance().checkPermission(this@LocationBaseActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            showDialogForLocation()
            return
        }
        mLocationRequest?.interval = INTERVAL
        mLocationRequest?.fastestInterval = FASTEST_INTERVAL
        mLocationRequest?.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val builder = LocationSettingsRequest.Builder()
        if (mLocationRequest != null)
            builder.addLocationRequest(mLocationRequest!!)
        val locationSettingsRequest = builder.build()
        val settingsClient = LocationServices.getSettingsClient(this@LocationBaseActivity)
        // The settings check runs asynchronously; getLastLocation and startLocationUpdates below
        // do not wait for its result.
        val task = settingsClient.checkLocationSettings(locationSettingsRequest)
        task?.addOnCompleteListener { task ->
            try {
                val response = task.getResult(ApiException::class.java)
            } catch (exception: ApiException) {
                when (exception.statusCode) {
                    // Only RESOLUTION_REQUIRED is acted on. It launches the system dialog for
                    // enabling location, and the answer returns to onActivityResult with
                    // REQUEST_CHECK_SETTINGS; other status codes are dropped.
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                        val resolvable = exception as ResolvableApiException
                        resolvable.startResolutionForResult(this@LocationBaseActivity, REQUEST_CHECK_SETTINGS)
                    } catch (e: ClassCastException) {
                    }
                }
            }
        }
        getLastLocation()
        startLocationUpdates()
    }

    private fun startLocationUpdates() {
        // Request location updates if permission is granted, otherwise ask for it.
        if (EasyPermission.getInstance().checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Callbacks are delivered on the calling thread's looper. These methods are called
            // from lifecycle methods, so that is the main thread, and onLocationChanged runs
            // there.
            LocationServices.getFusedLocationProviderClient(this@LocationBaseActivity).requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper())
            getLastLocation()
        } else {
            EasyPermission.getInstance().requestSinglePermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, 1)
        }
    }

    /**
     * Each batch is reduced to its newest fix; a null result becomes a null location, which
     * onLocationChanged ignores.
     */
    private var mLocationCallback : LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            onLocationChanged(locationResult?.lastLocation)
        }
    }

    private fun stopLocationUpdates() {
        LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(mLocationCallback)
    }

    private fun onLocationChanged(location: Location?) {
        if (null == location)
            return
        // Values are stored as strings, so an accuracy of 12.5f is saved as "12.5".
        sessionMngmnt?.keyAccuracy = location.accuracy.toString()
        currentLocation(location)
        sessionMngmnt?.lat = location.latitude.toString()
        sessionMngmnt?.lng = location.longitude.toString()
        //call geofence for that location
        if (sessionMngmnt?.isLoggedIn ?: false) {
            geofenceManager?.addOrUpdateGeofence()
            if (updateLocation != null) {
                updateLocation?.updateUserLocation(this, location)
                updateLocation?.updateUserLocationSpanish(this, location)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result arrays are not read; the permission as it stands now decides, so tracking
        // restarts whenever the permission is held, whatever the request code.
        if (EasyPermission.getInstance().checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            init()
            if (isGPSEnabled()) {
                startLocationUpdates()
            }
            // Posting a sticky event lets subscribers that register later still learn that
            // permission was granted.
            EventBus.getDefault().postSticky(LocationPermission())
        }
    }

    override fun onResume() {
        appUtils.hideKeyBoard(this@LocationBaseActivity)
        sessionMngmnt?.setIsAppInForeground(true)
        if (EasyPermission.getInstance().checkPermission(this@LocationBaseActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Updates are requested on every resume while permission is held and GPS is on, so
            // that a return from system settings starts tracking.
            if (isGPSEnabled()) {
                startLocationUpdates()
            }
        }
        super.onResume()
    }

     private fun isGPSEnabled(): Boolean {
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Only the GPS provider is checked, so a device with network-only location counts as
        // disabled here.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    override fun onPause() {
        sessionMngmnt?.setIsAppInForeground(false)
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val states = LocationSettingsStates.fromIntent(intent)
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            when (resultCode) {
                // RESULT_OK needs no action because updates were already requested in init.
                Activity.RESULT_OK -> return
                Activity.RESULT_CANCELED -> if (requestCode == REQUEST_CHECK_SETTINGS) {
                    userCanceledGps(true)
                }
            }
        }
    }

    /**
     * Delivers the cached last fix, if there is one, through onLocationChanged, so subclasses get
     * a location before the first periodic update. A SecurityException is logged rather than
     * thrown.
     */
    private fun getLastLocation() {
        try {
            LocationServices.getFusedLocationProviderClient(this).
            lastLocation
                .addOnCompleteListener { task ->
                    if (task.isSuccessful && task.result != null) {
                        val mLastLocation = task.result
                        Log.i("LocationBaseActivity", "previous location: $mLastLocation")
                        if (mLastLocation != null) {
                            onLocationChanged(mLastLocation)
                        }
                    } else {
                        Log.w("LocationBaseActivity", "Failed to get location.")
                    }
                }
        } catch (unlikely: SecurityException) {
            Log.e("LocationBaseActivity", "Lost location permission.$unlikely")
        }
    }
}
