/*
 * Shows a map of nearby users and reported police, ambulance and accident flags, and lets the user
 * search places, add or delete flags and toggle whether they are visible on the map. Control
 * starts in onCreate, which either shows the visibility dialog or checks the location permission
 * and runs initUI. initUI wires the buttons and asks for the map fragment asynchronously;
 * onMapReady then sets up the camera listeners and makes the first findUsers call. Every request
 * reports back to onResult or onError, which route by request code. User responses are paged
 * through findUsersPagination while isUsersApiCalling keeps only one user request in flight. Place
 * search pairs Places autocomplete suggestions with a Geocoder lookup on a background thread that
 * posts its result to responseHandler.
 */
package com.dortevik.home.maps

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.location.Geocoder
import android.location.Location
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.VisibleRegion
import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.chat.socket.ConversationBaseActivity
import com.dortevik.chat.utils.ClickGuard
import com.dortevik.chat.utils.DateFormatUtils
import com.dortevik.home.HomeActivity
import com.dortevik.home.selectLocation.PopularCityBean
import com.dortevik.home.userDetails.UserProfileDetailActivity
import com.dortevik.logInSignUp.LogInAndSignUp
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.network.VolleySingleton
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.AppUtils
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.EasyPermission
import com.dortevik.utils.NotificationUtils
import com.dortevik.utils.RemovePush
import com.dortevik.utils.ScreenNamesAndEvent
import com.dortevik.views.CustomTextView
import com.transitionseverywhere.TransitionManager

import de.hdodenhof.circleimageview.CircleImageView

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import kotlin.text.Charsets

import kotlinx.android.synthetic.main.activity_maps.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * WHAT : Class use for show maps activity
 */

class MapsActivity : ConversationBaseActivity(), OnMapReadyCallback, VolleyCustomRequest.ServiceResultListener {

    /**
     * Request code for the first page of users; executeRequest passes it back to onResult, which
     * uses it to pick the parsing branch.
     */
    private val codeGetMapUsers: Int = 1
    /**
     * Request code for the follow-up pages; onResult appends these users to usersList instead of
     * replacing them.
     */
    private val codeGetMapUsersPagination: Int = 11
    /**
     * Request code for the visibility toggle; onResult Base64-decodes this response before parsing
     * it as JSON.
     */
    private val codeShowMeOnMap: Int = 2
    /**
     * Request code for deleting a flag; its success clears the map and resets paging.
     */
    private val codeDeleteBlocker: Int = 3
    /**
     * Null until onMapReady runs; every use goes through a safe call, so map operations made
     * earlier do nothing.
     */
    internal var mMap: GoogleMap? = null
    /**
     * Centre used for paging requests. initUI sets it from the session coordinates, and the camera
     * move listener moves it to the camera target once the view has drifted more than distance
     * miles.
     */
    private var currentLocation: Location? = null
    /**
     * Custom pin drawn by addMyLocation, which removes the old one before adding a new one so at
     * most one exists.
     */
    private var myLocationMarker: Marker? = null
    /**
     * Accuracy circle around the custom pin, replaced on each addMyLocation call.
     */
    private var circle: Circle? = null
    private var customInfoWindow: CustomInfoWindowGoogleMap? = null
    /**
     * Set once the permission is granted; the currentLocation callback then runs initUI a single
     * time and clears the flag.
     */
    private var shouldInitialize = false
    /**
     * Users gathered across pages: cleared when a first-page response arrives and appended to by
     * pagination responses.
     */
    private val usersList = ArrayList<MapUsersBean>()
    /**
     * Flags parsed from each response's blocklocations array.
     */
    private val blockerList = ArrayList<BlockerBean>()
    /**
     * Read from the MapFrom extra; the value 4 sends navigateToHome through the task-restart path.
     */
    private var mapFrom: Int? = 0
    /**
     * Read from the IsAppInForeground extra; with MapFrom 4, true just finishes and false rebuilds
     * the task.
     */
    private var isAppInForeground = false
    private var circleOptions: CircleOptions? = null
    /**
     * "1" means the user is visible on the map. It stays null until the first users response fills
     * it, and taps on the toggle are ignored while it is null.
     */
    private var shouldShowOnMap: String? = null
    /**
     * Last marker whose info window was tapped; it is hidden on pause and back, and removed after
     * a flag delete.
     */
    private var activeMarker: Marker? = null
    /**
     * Set when a user profile is opened, so the next onResume requests another page once and then
     * clears the flag.
     */
    private var shouldStartTimer: Boolean = false
    /**
     * Request code for BlockerActivity, matched in onActivityResult together with RESULT_OK.
     */
    private val BLOCKED_RESULT_CODE = 9097
    /**
     * Distance in miles the camera target may move from currentLocation before the button offers
     * to search this area; 20 miles is about 32187 m.
     */
    private var distance = 20
    /**
     * Largest visible radius, in miles, at which a search of this area is allowed; above it the
     * user is told to zoom in.
     */
    private var MaxZoomedDistance = 30
    /**
     * Lets the first addMyLocation call move the camera; later calls only redraw the pin and
     * circle.
     */
    private var shouldAnimateMap = true
    private val THRESHOLD = 2
    /**
     * Main-thread handler; stopTimerRefresh drops every callback and message queued on it.
     */
    internal val refreshHandler = Handler()
    /**
     * Page index for user requests; the offset sent is limit*pageNo. findUsersPagination
     * increments it before sending, and the onResult branches step it back once paging ends.
     */
    private var pageNo = 0
    /**
     * Offset of the latest pagination response, recomputed as limit*pageNo in onResult.
     */
    private var offset = 0
    /**
     * pageNo at the last pagination response, restored when a page adds no new users.
     */
    private var pageNo2 = 0
    private val refreshDelayTime: Long = 30000
    private val refreshDelayTime2: Long = 2000
    /**
     * Cleared by stopTimerRefresh along with the handler queue.
     */
    private var isRefreshHandlerRunning = false
    /**
     * Sent as text in the distance argument of every findUsers and findUsersPagination call.
     */
    private var refreshingDistance = 50

    /**
     * Gate for user requests. true lets the next findUsers or findUsersPagination call send; both
     * set it to false before sending, and onResult's user branches and onError set it back to
     * true. It starts true so the first request goes out.
     */
    private var isUsersApiCalling: Boolean = true


    /**
     * Key of the suggestions array in a Places autocomplete JSON response.
     */
    internal val TAG_RESULT = "predictions"
    /**
     * Suggestion texts for the current query. A fresh list is made for each change longer than two
     * characters, and the adapter is rebuilt from it.
     */
    internal var names: ArrayList<String>? = ArrayList()
    internal var geoAutocomplete: AutoCompleteTextView? = null
    internal var adapter: ArrayAdapter<String>? = null

    /**
     * Page size for user requests, set back to 100 whenever paging is reset.
     */
    private var limit=100
    /**
     * usersList size after the latest pagination response; compared with markerssize1 to see
     * whether the page added anyone.
     */
    private var markerssize=0
    /**
     * usersList size after the previous pagination response. If both sizes are equal, the last
     * page brought nothing new and paging stops.
     */
    private var markerssize1=1


    private fun startTimerRefresh(isProgressVisible: Boolean) {
    }
    /**
     * Receives the PopularCityBean posted by getLocationFromAddress. Because it is bound to the
     * main looper, the camera move and findUsers run on the UI thread. A lookup that found nothing
     * leaves latitude unset or empty, so the message is dropped. Otherwise the camera animates to
     * zoom 15 on the point, and isUsersApiCalling is forced to true so the search is sent even if
     * a user request is still open.
     */
    val responseHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val bundle = msg.obj as PopularCityBean
            if (bundle != null) {
                if (bundle.latitude != null && bundle.latitude!!.isNotEmpty()) {
                    val lat = bundle.latitude!!.toDouble()
                    val lng = bundle.longitude!!.toDouble()
                    val coordinate = LatLng(lat, lng)
                    val yourLocation = CameraUpdateFactory.newLatLngZoom(coordinate, 15f)
                    mMap?.animateCamera(yourLocation)
                    Log.d("Mapusers ========", ""+coordinate.latitude+" "+coordinate.longitude )
                    isUsersApiCalling = true
                    findUsers(coordinate.latitude, coordinate.longitude, refreshingDistance.toString(), false,"handleMessage")
                }
            }
        }
    }

    /**
     * Clears anything queued on refreshHandler, then asks for the next page around
     * currentLocation. The isFinishing check avoids starting a request while the activity is
     * closing. The request only goes out if isUsersApiCalling is true.
     */
    private fun startTimerRefresh2(isProgressVisible: Boolean) {
        if (!isFinishing) {
            stopTimerRefresh()

            findUsersPagination(currentLocation?.latitude,currentLocation?.longitude, refreshingDistance.toString())
        }
    }

    /**
     * Drops every pending callback and message on refreshHandler; passing null matches them all.
     */
    private fun stopTimerRefresh() {
        isRefreshHandlerRunning = false
        refreshHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Hides any open info window so it is not still showing when the screen comes back.
     */
    override fun onPause() {
        if (activeMarker != null) {
            activeMarker?.hideInfoWindow()
        }
        super.onPause()
    }
    /**
     * Only the return from a user profile, flagged by shouldStartTimer, triggers a page request
     * here, and the flag is cleared so this happens once.
     */
    override fun onResume() {
        super.onResume()
        if (shouldStartTimer) {
            startTimerRefresh2(false)
            shouldStartTimer = false
        }
    }

    /**
     * Unregistering must pair with the register call in onCreate; the info window adapter, which
     * was built with this activity, is detached from the map.
     */
    override fun onDestroy() {
        stopTimerRefresh()
        mMap?.setInfoWindowAdapter(null)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * super is not called; navigateToHome decides between finishing and restarting the task.
     */
    override fun onBackPressed() {
        stopTimerRefresh()

        if (activeMarker != null) {
            activeMarker?.hideInfoWindow()
        }
        mMap?.setInfoWindowAdapter(null)
        navigateToHome()
    }

    /**
     * With MapFrom 4 and the app not in the foreground, starts HomeActivity if the session is
     * logged in, otherwise LogInAndSignUp, as a new task. finishAffinity then closes this task's
     * activities. Every other case simply finishes.
     */
    private fun navigateToHome() {
        if(mapFrom != null && mapFrom == 4) {
            if (isAppInForeground) {
                finish()
            } else {
                val sessionMngmnt = sessionMngmnt
                val intent = if (sessionMngmnt != null && sessionMngmnt!!.isLoggedIn) {
                    Intent(this, HomeActivity::class.java)
                } else {
                    Intent(this, LogInAndSignUp::class.java)
                }
                // NEW_TASK with CLEAR_TASK replaces the whole task, so back from the new screen
                // does not return here.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finishAffinity()
            }
        } else{
            finish()
        }
    }
    /**
    WHAT:Basic initialization
    WHY: Need to initialize all views
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)

        val extras = intent.extras
        hideDialogForLocation()

        // Launched with showDialog, the screen only shows the visibility dialog; initUI never runs
        // in this path.
        if (extras != null && extras!!.containsKey("showDialog")) {
            showMeOnMapDialog()
        } else {
            // Without the permission, request code 1 is asked for and initUI is deferred.
            // onRequestPermissionsResult sets shouldInitialize, and the currentLocation callback
            // then builds the UI.
            if (!EasyPermission.getInstance().checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                EasyPermission.getInstance().requestSinglePermissions(this@MapsActivity, Manifest.permission.ACCESS_FINE_LOCATION, 1)
            } else {
                initUI()
            }
        }
        // Navigation extras are read after the UI branch; they are only needed later by
        // navigateToHome.
        if (extras != null) {
            if (extras!!.containsKey("MapFrom")) {
                mapFrom = extras!!.getInt("MapFrom")
            }
            if (extras!!.containsKey("IsAppInForeground")) {
                isAppInForeground = extras!!.getBoolean("IsAppInForeground")
            }
        }
        // onRemoveFlag is a sticky subscriber, so EventBus delivers any pending RemoveFlagBeen as
        // soon as this registers, possibly before mMap exists.
        EventBus.getDefault().register(this)
        // Clears every nearby-flag notification variant, single and combined, because this screen
        // now shows those flags.
        RemovePush.removeNotification(this, NotificationUtils.NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE)
        RemovePush.removeNotification(this, NotificationUtils.NOTIFICATION_ADD_FLAG_NEARBY_USERS_AMBULANCE)
        RemovePush.removeNotification(this, NotificationUtils.NOTIFICATION_ADD_FLAG_NEARBY_USERS_ACCIDENT)
        RemovePush.removeNotification(this, NotificationUtils.NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE_WITH_COUNT)
        RemovePush.removeNotification(this, NotificationUtils.NOTIFICATION_ADD_FLAG_NEARBY_USERS_AMBULANCE_WITH_COUNT)
        RemovePush.removeNotification(this, NotificationUtils.NOTIFICATION_ADD_FLAG_NEARBY_USERS_ACCIDENT_WITH_COUNT)
        RemovePush.removeNotification(this, NotificationUtils.NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE_WITH_AMBULANCE)
        RemovePush.removeNotification(this, NotificationUtils.NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE_WITH_ACCIDENT)
        RemovePush.removeNotification(this, NotificationUtils.NOTIFICATION_ADD_FLAG_NEARBY_USERS_AMBULANCE_WITH_ACCIDENT)
        RemovePush.removeNotification(this, NotificationUtils.NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE_WITH_AMBULANCE_AND_ACCIDENT)

        VipFirebaseAnalytics.getInstance().setScreenName(this, ScreenNamesAndEvent.get.MAP_SCREEN,"")

    }

    /**
     * Checks the permission state directly instead of grantResults. A denial shows a toast and
     * closes the screen; a grant leaves initialization to the next location update.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (!EasyPermission.getInstance().checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Toast.makeText(this, getString(R.string.location_permission_needed_for_map), Toast.LENGTH_LONG).show()
            finish()
        } else {
            shouldInitialize = true
        }
    }

    /**
     * WHAT : Initialise views and load map fragment
     * WHY : To load map fragment and user data on maps
     */
    private fun initUI() {
        // Stops the refresh and detaches the info window before running the normal back handling.
        backButtonMap.setOnClickListener {
            stopTimerRefresh()

            if (activeMarker != null) {
                activeMarker?.hideInfoWindow()
            }

            mMap?.setInfoWindowAdapter(null)
            onBackPressed()
        }

        // Stops the refresh while flags are added; the new flag comes back through
        // onActivityResult under BLOCKED_RESULT_CODE.
        blocker.setOnClickListener {
            stopTimerRefresh()

            startActivityForResult(Intent(this@MapsActivity, BlockerActivity::class.java), BLOCKED_RESULT_CODE)
        }

        // Recentres at zoom 15 on the session coordinates, refreshes the address and reloads users
        // there. An empty latitude is skipped, and a coordinate that fails to parse is caught and
        // logged.
        myLocation.setOnClickListener {
            stopTimerRefresh()

            try {
                if (sessionMngmnt?.lat != "") {

                    val yourLocation = CameraUpdateFactory.newLatLngZoom(LatLng(sessionMngmnt?.lat?.toDouble()!!, sessionMngmnt?.lng?.toDouble()!!), 15f)
                    mMap?.animateCamera(yourLocation)
                    setLocation()
                    findUsers(sessionMngmnt?.lat?.toDouble(), sessionMngmnt?.lng?.toDouble(), refreshingDistance.toString(), true,"myLocation.setOnClickListener")
                }
            }catch (e:Exception) {e.printStackTrace()}

        }

        // "1" means the user is visible, so a tap hides them at once by sending "0"; any other
        // value opens the confirmation dialog instead.
        showMeOnMap.setOnClickListener {
            stopTimerRefresh()

            if (shouldShowOnMap != null) {
                when {
                    shouldShowOnMap == "1" -> changeShowMeOnMap("0")
                    else -> showMeOnMapDialog()
                }
            }
        }

        // The map arrives later through onMapReady; until then mMap is null.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment
        mapFragment.getMapAsync(this)

        // The button has two captions. Refresh resets paging to page 0 with a limit of 100, clears
        // every marker and reloads around currentLocation. Any other caption, such as the one set
        // by the camera move listener, first checks the visible radius.
        searchArea.setOnClickListener {
            stopTimerRefresh()
            TransitionManager.beginDelayedTransition(mapViewLayout)
            if (searchArea.text == getString(R.string.refresh)) {
                searchArea?.text = getString(R.string.refreshing)
                pageNo=0
                limit=100
                if(mMap != null) {
                    mMap?.clear()
                }
                findUsers(currentLocation?.latitude,currentLocation?.longitude, refreshingDistance.toString(), true,"searchArea")
            }
            else  {
                searchArea?.text = getString(R.string.refreshing)
                if(mMap != null && currentLocation != null) {
                    try {
                        // The radius is in meters. For example 60000 m is about 37.3 miles, which
                        // is over 30, so the zoom-in toast is shown instead of a search.
                        val latLng = calculateVisibleRadius(mMap?.projection?.visibleRegion!!)
                        if (getMiles(latLng) > MaxZoomedDistance) {
                        CustomToasts.get().warningToastLong(this@MapsActivity, getString(R.string.zoom_in_and_try_again))

                    } else {
                        findUsers(currentLocation?.latitude,currentLocation?.longitude, refreshingDistance.toString(), true,"searchArea 2")
                    }
                    }catch (e:Exception){}
                }

            }

        }
        // With no stored latitude, initUI stops here: the buttons are wired, but currentLocation
        // and the search field are not set up.
        if (sessionMngmnt?.lat == "") {
            return
        }

        // Location needs a provider name; this string only labels a point built from the session
        // coordinates.
        currentLocation = Location("locationA")
        currentLocation?.latitude = sessionMngmnt?.lat?.toDouble() ?: 0.0
        currentLocation?.longitude = sessionMngmnt?.lng?.toDouble() ?: 0.0


        searchLocationOnMap()




        ClickGuard.guard(showMeOnMap, myLocation, blocker, searchArea)

        // On release over the trailing drawable area, the text is cleared. Either way the event is
        // passed to the view's own onTouchEvent so normal editing still works.
        searchLocation.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event!= null) {
                    if (event!!.action == MotionEvent.ACTION_UP) {
                        // A touch on the trailing drawable clears the search text
                        if (event!!.rawX >= (searchLocation.right - searchLocation.totalPaddingRight)) {
                            searchLocation.setText("")
                            return if (v != null) {
                                v!!.onTouchEvent(event)
                            } else {
                                true
                            }
                        }
                    }
                }
                return if (v != null) {
                    v!!.onTouchEvent(event)
                } else {
                    false
                }
            }
        })

    }

    /**
     * WHAT : Set up the place search field with suggestions and selection handling
     */
    private fun searchLocationOnMap() {
        // The field also gets a custom font loaded from assets and an attempt to resolve the
        // stored location to an address.
        geoAutocomplete = findViewById(R.id.searchLocation)
        val typeface = Typeface.createFromAsset(assets, "fonts/SF-UI-DISPLAY-REGULAR.TTF")
        geoAutocomplete?.typeface = typeface
        setLocation()
        geoAutocomplete?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Text longer than two characters pauses paging and fetches suggestions; shorter
                // text resumes paging. setText calls on the field also reach this watcher.
                if (s.toString().length > 2) {
                    stopTimerRefresh()
                    names = ArrayList()
                    updateList(s.toString())
                } else {
                    startTimerRefresh2(false)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
        // Hides the keyboard, puts the chosen suggestion in the field with the cursor at the end,
        // then geocodes it.
        geoAutocomplete?.setOnItemClickListener { _, _, i, _ ->
            appUtils.hideKeyBoard(this@MapsActivity)
            geoAutocomplete?.setText(adapter?.getItem(i))
            geoAutocomplete?.setSelection(geoAutocomplete?.text?.length!!)
            getLocationFromAddress(adapter?.getItem(i))
        }
    }

    /**
     * WHAT : Geocode the selected address off the main thread and post the result to responseHandler
     * @param strAddress : address picked from the suggestions
     */
    private fun getLocationFromAddress(strAddress: String?) {
        // Overriding run on a HandlerThread means no looper is prepared; the new thread simply
        // runs this block once, which keeps the blocking Geocoder call off the main thread.
        object : HandlerThread("UIHandlerThread") {
            override fun run() {
                val geocoder = Geocoder(this@MapsActivity)
                val result = PopularCityBean()
                try {
                    // Asks for up to five matches but only uses the first.
                    val addressList = geocoder.getFromLocationName(strAddress, 5)
                    if (addressList != null && addressList.isNotEmpty()) {
                        val address = addressList[0]
                        result.latitude = address.latitude.toString()
                        result.longitude = address.longitude.toString()
                        result.city = address.locality
                        result.state = address.adminArea
                        result.country = address.countryName
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // A message is posted even when nothing matched or an IOException occurred;
                // responseHandler then sees an unset latitude and ignores it.
                val message = Message()
                message.obj = result
                responseHandler.sendMessage(message)
            }
        }.start()
    }

    /**
     * WHAT : Request place suggestions for the typed text
     * @param place : text typed in the search field
     */
    fun updateList(place: String) {
        // The query is URL-encoded; if that fails, an empty input is sent. Results are biased
        // toward the session coordinates within 10000 meters, and the key comes from a string
        // resource.
        names?.clear()
        val input = try {
            URLEncoder.encode(place, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            ""
        }
        val url = System.getProperty("dortevik.placesUrl", "https://maps.googleapis.com/") + "maps/api/place/autocomplete/json?" + "input=" + input +
                "&location=" + sessionMngmnt?.lat + "," + sessionMngmnt?.lng +
                "&radius=10000&sensor=true&key=" + getString(R.string.places_api)
        // The description of each prediction becomes one suggestion. Any error from the request is
        // ignored, and a failure while parsing is only logged.
        val requestNames = names
        val jsonObjReq = JsonObjectRequest(Request.Method.GET, url, null,
                Response.Listener<JSONObject> { response ->
                    if (requestNames !== names) return@Listener
                    try {
                        val predictions = response.getJSONArray(TAG_RESULT)
                        for (i in 0 until predictions.length()) {
                            names?.add(predictions.getJSONObject(i).optString("description"))
                        }
                        // A new adapter is built for every response and replaces the one on the
                        // field.
                        adapter = ArrayAdapter(this@MapsActivity, android.R.layout.simple_list_item_1, names ?: ArrayList())
                        geoAutocomplete?.setAdapter(adapter)
                        adapter?.notifyDataSetChanged()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { })
        VolleySingleton.getInstance(this).addToRequestQueue(jsonObjReq)
    }

    /**
     * After a flag is added in BlockerActivity, users are reloaded and the new flag's marker is
     * drawn at once. Categories "1", "2" and "3" use the police, ambulance and accident pins, and
     * the bean is set as the tag so a tap on its info window reaches the flag branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == BLOCKED_RESULT_CODE) {
            findUsers(sessionMngmnt?.lat?.toDouble(), sessionMngmnt?.lng?.toDouble(), refreshingDistance.toString(), false, "onActivityResult")
            // The cast expects a BlockerBean under the location extra.
            val blockerBean = data?.getSerializableExtra("location") as BlockerBean
            // A coordinate that fails to parse is caught and skips both the marker and the success
            // toast.
            try {
                val coordinate = LatLng(blockerBean.latitude?.toDouble()!!, blockerBean.longitude?.toDouble()!!)
                val markerOptions = MarkerOptions()
                if (blockerBean.flagCategory == "1") {
                    markerOptions.position(coordinate).title(blockerBean.street)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.police_pin))
                } else if (blockerBean.flagCategory == "2") {
                    markerOptions.position(coordinate).title(blockerBean.street)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ambulance_pin))
                } else if (blockerBean.flagCategory == "3") {
                    markerOptions.position(coordinate).title(blockerBean.street)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.accident_pin))
                }
                val mapMarker = mMap?.addMarker(markerOptions)
                mapMarker?.tag = blockerBean
                CustomToasts.get().successToastShort(this@MapsActivity, getString(R.string.blocker_has_been_added))
            } catch (e: Exception) {
            }
        }
        startTimerRefresh(false)
    }

    /**
     * WHAT : use for currentLocation of app
     * @Param location : currentLocation in object format
     */
    override fun currentLocation(location: Location?) {
        // Stores the update as strings in the session, which is where the other methods read
        // coordinates from.
        sessionMngmnt?.lat = location?.latitude.toString()
        sessionMngmnt?.lng = location?.longitude.toString()
        // Runs the initUI that was deferred by the permission flow, once.
        if (shouldInitialize) {
            initUI()
            shouldInitialize = false
        }
        // The custom pin and accuracy circle are drawn only without the permission; with it,
        // onMapReady turns on the map's built-in location layer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            addMyLocation()
        }
    }

    /**
     * WHAT : show showMeOnMapDialog Dialog
     */
    private fun showMeOnMapDialog() {
        // Builds a full-screen dialog with a transparent background that cannot be dismissed by
        // tapping outside it.
        if (isFinishing) {
            return
        }
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.setContentView(R.layout.dialog_show_me_on_map)
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams();
        lp.copyFrom(dialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.window?.attributes = lp;
        // Tapping the view with id cancel dismisses the dialog and closes the screen if it was
        // opened with showDialog. Tapping the view with id allow dismisses it and sends "1".
        val allow = dialog.findViewById<CustomTextView>(R.id.cancel)
        val cancel = dialog.findViewById<CustomTextView>(R.id.allow)
        allow.setOnClickListener {
            dialog.dismiss()
            if (intent.extras != null && intent.extras!!.containsKey("showDialog")) {
                finish()
            }
        }
        cancel.setOnClickListener {
            dialog.dismiss()
            changeShowMeOnMap("1")
        }
        dialog.show()
    }

    /**
     * WHAT : Resolve the user's address from the stored location
     */
    private fun setLocation() {
        // Reverse-geocodes the stored coordinates in the US locale and joins the feature name,
        // sublocality and locality that are present, for example "12 Downtown Springfield". An
        // empty address list raises an exception, which is caught and clears the search field.
        var getPlace = ""
        val ccActivity: MapsActivity = this
        val gcd = Geocoder(ccActivity, Locale.US)
        try {
            if (sessionMngmnt?.lat == "") {

            } else {
                val addresses = gcd.getFromLocation(sessionMngmnt?.lat?.toDouble()!!, sessionMngmnt?.lng?.toDouble()!!, 1)
                if (addresses[0].featureName != null) {
                    getPlace = addresses[0].featureName
                }
                if (addresses[0].subLocality != null) {
                    getPlace = getPlace + " " + addresses[0].subLocality
                }
                if (addresses[0].locality != null) {
                    getPlace = getPlace + " " + addresses[0].locality
                }

                geoAutocomplete?.setText(getPlace)
                geoAutocomplete?.setSelection(geoAutocomplete?.text?.length!!)

            }

        } catch (e: Exception) {
            geoAutocomplete?.setText("")
            e.printStackTrace()
        }
    }

    /**
     * WHAT : load map and set default latlng of map
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        // Turns off the map's zoom controls and toolbar.
        mMap = googleMap
        mMap?.uiSettings?.isZoomControlsEnabled = false
        mMap?.uiSettings?.isMapToolbarEnabled = false
        // With the permission, the built-in location layer replaces the custom pin and the camera
        // jumps to the session coordinates at zoom 15. With no stored latitude it returns here, so
        // the listeners below and the first user request are never set up.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            myLocationMarker?.remove()
            mMap?.isMyLocationEnabled = true
            if (sessionMngmnt?.lat == "") {
                return
            }
            val yourLocation = CameraUpdateFactory.newLatLngZoom(LatLng(sessionMngmnt?.lat?.toDouble() ?: 0.0, sessionMngmnt?.lng?.toDouble() ?: 0.0), 15f)
            mMap?.moveCamera(yourLocation)
        } else {
            addMyLocation()
        }
        mMap?.uiSettings?.isMyLocationButtonEnabled = false
        // Every camera move asks for the next page, which is still gated by isUsersApiCalling. It
        // also measures from currentLocation to the camera target: moving 40 km gives about 24.9
        // miles, over 20, so the caption becomes the search-this-area text and currentLocation
        // moves to the target. Later moves are then measured from there.
        mMap?.setOnCameraMoveListener {
            startTimerRefresh2(false)
            val location = Location("locationB")
            location.latitude = mMap?.cameraPosition?.target?.latitude ?: 0.0
            location.longitude = mMap?.cameraPosition?.target?.longitude ?: 0.0
            val distanceInMeters = currentLocation?.distanceTo(location)?.toDouble()
            if (distanceInMeters != null) {
                if (getMiles(distanceInMeters) > distance) {
                    TransitionManager.beginDelayedTransition(mapViewLayout)
                    searchArea?.text = getString(R.string.search_this_area)
                    currentLocation = location
                }

            }
        }

        mMap?.setOnCameraIdleListener { }

        mMap?.setOnCameraMoveStartedListener { }


        // The marker's tag decides the action. A user opens their profile and sets
        // shouldStartTimer for the resume. A flag with is_delete "1" asks to confirm a delete, and
        // any other flag opens the vote screen with its details. A null tag, as on the custom
        // location pin, does nothing.
        mMap?.setOnInfoWindowClickListener { marker ->
            run {
                activeMarker = marker
                when {
                    marker.tag is MapUsersBean -> {
                        // Paging resumes in onResume once the profile screen is closed.
                        shouldStartTimer = true
                        stopTimerRefresh()
                        val selectedUser = marker.tag as MapUsersBean

                        startActivity(Intent(this, UserProfileDetailActivity::class.java)
                                .putExtra("id", selectedUser.id)
                                .putExtra("userName", selectedUser.userName)
                                .putExtra("profileImage", selectedUser.profilePic)
                                .putExtra("age", selectedUser.age)
                                .putExtra("aboutMe", selectedUser.aboutMe)
                                .putExtra("distance", selectedUser.distance))
                    }
                    marker.tag is BlockerBean -> {
                        val blockerBean = marker.tag as BlockerBean
                        when (blockerBean.isDeletable) {
                            "1" -> {
                                displayDeleteConfirmationDialog(blockerBean)
                            }
                            else -> {
                                startActivity(Intent(this, VoteActivity::class.java)
                                        .putExtra("id", blockerBean.id)
                                        .putExtra("description", blockerBean.description)
                                        .putExtra("title", blockerBean.name)
                                        .putExtra("created_at", blockerBean.createdDate)
                                        .putExtra("startDate", blockerBean.startDate)
                                        .putExtra("lat", blockerBean.latitude)
                                        .putExtra("long", blockerBean.longitude)
                                        .putExtra("cityState", blockerBean.city + " " + blockerBean.state)
                                        .putExtra("isVote", blockerBean.isVote)
                                        .putExtra("flagCategory", blockerBean.flagCategory)
                                        .putStringArrayListExtra("images", blockerBean.images as java.util.ArrayList<String>)
                                        .putExtra("address", blockerBean.street))
                            }
                        }
                    }
                }
            }
        }

        // The adapter is built with this activity, which is why onDestroy and onBackPressed detach
        // it from the map.
        customInfoWindow = CustomInfoWindowGoogleMap(this)
        mMap?.setInfoWindowAdapter(customInfoWindow)

        // First user request, sent only after the listeners and adapter are in place so the
        // markers it creates respond to taps.
        findUsers(sessionMngmnt?.lat?.toDouble(), sessionMngmnt?.lng?.toDouble(), refreshingDistance.toString(), false,"onMapReady")
    }

    /**
     * WHAT : show message before delete the blocker
     * @param: blockerBean : blocker bean
     */
    private fun displayDeleteConfirmationDialog(blockerBean: BlockerBean) {
        // Paging is stopped while the dialog is open. Yes sends the delete request; no resumes
        // paging. The dialog cannot be dismissed without choosing one.
        stopTimerRefresh()
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(getString(R.string.delete_blocker_title))
        alertDialogBuilder.setMessage(getString(R.string.delete_this_msg))
        alertDialogBuilder.setPositiveButton(getString(R.string.yes), object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                di?.dismiss()
                callBlockerRemoveApi(blockerBean)
            }
        })
        alertDialogBuilder.setNegativeButton(getString(R.string.no), object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                di?.dismiss()
                startTimerRefresh2(false)
            }
        })
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.show()
    }

    /**
     * WHAT : call the api for the blocker delete
     * @param: blockerBean : blocker bean
     */

    private fun callBlockerRemoveApi(blockerBean: BlockerBean) {
        // Returns early only when the id is present but empty.
        if (blockerBean.id != null && blockerBean.id.isEmpty()) {
            return
        }
        val volleyCustomRequest = VolleyCustomRequest(this)
        volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.deleteBlocker)
        volleyCustomRequest.setServiceResultListener(this)
        val mapRequestParams = HashMap<String, String>()
        mapRequestParams.put("user_id", sessionMngmnt?.userId ?: "")
        mapRequestParams.put("id", blockerBean.id)
        volleyCustomRequest.setParams(mapRequestParams)
        // true shows a progress indicator; the response comes back to onResult under
        // codeDeleteBlocker.
        volleyCustomRequest.executeRequest(codeDeleteBlocker, true)
    }

    /**
     * WHAT : add the my currentLocation marker on map
     */
    private fun addMyLocation() {
        // Redraws the custom location pin from the session coordinates. The camera moves there
        // only the first time, guarded by shouldAnimateMap, and any failure is logged.
        try {
            myLocationMarker?.remove()
            if (sessionMngmnt?.lat == "") {

            } else {
                val currentLatLng = LatLng(sessionMngmnt?.lat?.toDouble() ?: 0.0, sessionMngmnt?.lng?.toDouble() ?: 0.0)
                val markerOptions = MarkerOptions()
                markerOptions.position(currentLatLng).title(getString(R.string.my_location))
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.my_location_pin))
                myLocationMarker = mMap?.addMarker(markerOptions)
                // A null tag makes a tap on this pin's info window match neither branch of the
                // click listener.
                myLocationMarker?.tag = null

                if (shouldAnimateMap) {
                    val yourLocation = CameraUpdateFactory.newLatLngZoom(currentLatLng, 15f)
                    mMap?.moveCamera(yourLocation)
                    shouldAnimateMap = false
                }
                // The old circle is always removed. A new one is drawn only when an accuracy value
                // is stored, used as the radius in meters, so "25" gives a 25 m circle.
                circle?.remove()
                if (sessionMngmnt?.keyAccuracy != "") {

                    circleOptions = CircleOptions().center(currentLatLng).radius(sessionMngmnt?.keyAccuracy?.toDouble() ?: 0.0).strokeWidth(0f)
                            .fillColor(ContextCompat.getColor(this, R.color.locationRadius))
                    circle = mMap?.addCircle(circleOptions)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * WHAT : call the api for the all user details
     * @param: lat : latitude of the search centre
     * @param: lng : longitude of the search centre
     */
    private fun findUsers(lat: Double?, lng: Double?, distance: String, isProgressVisible: Boolean, callfrom: String) {
        // Only proceeds while isUsersApiCalling is true, and closes the gate before sending.
        // Offline, the gate is reopened and a toast is shown.
        if(isUsersApiCalling) {
            isUsersApiCalling = false


            if (!networkStatus?.isOnline(this)!!) {
                isUsersApiCalling = true
                CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
                return
            }
            // callfrom only labels the log line.
            Log.d("Mapusers ========", ""+callfrom )

            val volleyCustomRequest = VolleyCustomRequest(this)
            volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.mapsUsers)
            volleyCustomRequest.setServiceResultListener(this)
            val mapRequestParams = HashMap<String, String>()
            mapRequestParams.put("user_id", sessionMngmnt?.userId ?: "")
            // my_latitude and my_longitude carry the user's own session position; latitude and
            // longitude carry the search centre, which may differ after the camera has moved.
            mapRequestParams.put("my_latitude", sessionMngmnt?.lat.toString())
            mapRequestParams.put("my_longitude", sessionMngmnt?.lng ?: null.toString())
            mapRequestParams.put("latitude", lat.toString())
            mapRequestParams.put("longitude", lng.toString())
            if (mMap != null) mapRequestParams.put("distance_radius",getMapVisibleRadius().toString());
            mapRequestParams.put("distance_radius", "1000");
            mapRequestParams.put("limit", limit.toString());
            // pageNo is not changed here; callers that want the first page set it to 0 first,
            // giving offset 0.
            mapRequestParams.put("offset", (limit*pageNo).toString());
            volleyCustomRequest.setParams(mapRequestParams)
            // The progress indicator is shown only when the caller asks for it, as the buttons do.
            volleyCustomRequest.executeRequest(codeGetMapUsers, isProgressVisible)
        }
    }

    /**
     * WHAT : call the success result of the APIs
     * @param: resultResponse : api response result
     * @param: requestCode for which request call
     */
    override fun onResult(resultResponse: String?, requestCode: Int) {
        // Only the visibility toggle's response is Base64-decoded before parsing. Any other status
        // than 1 shows the server message in a warning toast. Only JSONException is caught here.
        try {
            Log.d("Base64.decode", resultResponse)
            val result = if (requestCode == codeShowMeOnMap) {
                String(Base64.decode(resultResponse, Base64.DEFAULT), Charsets.UTF_8)
            } else {
                resultResponse.toString()
            }
            val resultObject = JSONObject(result)
            if (resultObject.optInt("status") == 1) {
                // First page: reopen the gate, read the visibility flag once if it is still
                // unknown, replace usersList, draw the flags, then keep paging while limit*pageNo
                // is below TotalRecordCount.
                if (requestCode == codeGetMapUsers) {
                    isUsersApiCalling= true
                    val currentCaption = searchArea.text
                    if (currentCaption == getString(R.string.refresh)) {
                    }
                    if(shouldShowOnMap == null) {
                            // Set only on the first users response; after that, the toggle's own
                            // response keeps it current.
                            shouldShowOnMap = resultObject.optJSONObject("user_details").optString("show_me_on_map")
                            showMeOnMap.visibility = View.VISIBLE
                            if (shouldShowOnMap == "1") {
                                showMeOnMap.text = getString(R.string.hide_yourself_on_map)
                            } else {
                                showMeOnMap.text = getString(R.string.show_me_on_map)
                            }
                    }

                    var arrayResponse = resultObject.getJSONArray("data")
                    parseUsersData(arrayResponse!!, true)
                    arrayResponse = resultObject.getJSONArray("blocklocations")
                    parseBlocksData(arrayResponse)
                    val TotalRecordCount = resultObject.optInt("TotalRecordCount")

                        // Example with 250 records: pageNo 0 gives 0 < 250, so page 1 (offset 100)
                        // is requested and paging continues in the branch below.
                        if (limit * pageNo < TotalRecordCount) {
                            Log.d("Mapusers-  ", "CALL AGAIN \n Offset : "+(limit*pageNo)+"\nLimit : "+limit+"\n TotalRecordCount : "+TotalRecordCount)

                            findUsersPagination(currentLocation?.latitude,currentLocation?.longitude, refreshingDistance.toString())
                        } else {
                            Log.d("Mapusers-  ", "NOT CALL \n Offset : "+(limit*pageNo)+"\nLimit : "+limit+"\n TotalRecordCount : "+TotalRecordCount)
                            // Paging stops here with pageNo one lower. For example, with no
                            // records pageNo 0 becomes -1, and the next findUsersPagination, which
                            // increments first, requests offset 0 again.
                            pageNo--
                        }
                }
                else if (requestCode == codeGetMapUsersPagination) {
                    // Later pages: reopen the gate, append users without clearing, draw this
                    // page's flags, then decide whether to fetch another page.
                    isUsersApiCalling= true
                    var arrayResponse = resultObject.getJSONArray("data")
                    parseUsersData(arrayResponse!!, false)


                    arrayResponse = resultObject.getJSONArray("blocklocations")
                    parseBlocksData(arrayResponse)
                    val TotalRecordCount = resultObject.optInt("TotalRecordCount")

                    var ll=true;

                    // usersList only grows in this branch, so an equal size means the page added
                    // nobody. For example, 200 users after page 2 and still 200 after page 3 sets
                    // ll to false and restores pageNo to 2.
                    markerssize=usersList.size

                    // No new users since the last page: stop paging
                    if(markerssize == markerssize1) {
                        ll = false
                        pageNo =pageNo2;
                    }

                    pageNo2 = pageNo
                    markerssize1 = markerssize
                    offset = limit*pageNo;

                         // Continue while the next offset is below the total and the last page
                         // added users. With 250 records, after page 2 200 < 250 requests page 3
                         // at offset 300; that response fails 300 < 250 and steps pageNo back.
                         if (limit * pageNo < TotalRecordCount && ll){
                            Log.d("Mapusers-  ", "CALL AGAIN Pagination \n Offset : "+(limit*pageNo)+"\nLimit : "+limit+"\n TotalRecordCount : "+TotalRecordCount)

                            findUsersPagination(currentLocation?.latitude,currentLocation?.longitude, refreshingDistance.toString())
                        } else {
                             // Stepping back means the next findUsersPagination, which increments
                             // first, asks for the last page again. In the empty-page example,
                             // pageNo goes 3 to 2 to 1, so the next request is offset 200.
                             pageNo--

                            Log.d("Mapusers-  ", "NOT CALL Pagination \n Offset : "+(limit*pageNo)+"\nLimit : "+limit+"\n TotalRecordCount : "+TotalRecordCount)
                        }
                } else if (requestCode == codeShowMeOnMap) {
                    // The toggle's response carries the new visibility and the online status; the
                    // status is saved to the session. The button caption and the analytics event
                    // follow the new value.
                    val dataObject = resultObject.optJSONObject("data")
                    shouldShowOnMap = dataObject.optString("show_me_on_map")
                    sessionMngmnt?.setKeyIsOnline(dataObject.optString("online_status"))

                    if (shouldShowOnMap == "1") {
                        showMeOnMap.text = getString(R.string.hide_yourself_on_map)
                        val ScreenRequest = Bundle()
                        ScreenRequest.putString(ScreenNamesAndEvent.get.onSuccessfullHideyourselfonMap,
                                ScreenNamesAndEvent.get.onSuccessfullHideyourselfonMap)
                        VipFirebaseAnalytics.getInstance().eventLog(this@MapsActivity, ScreenRequest, ScreenNamesAndEvent.get.onSuccessfullHideyourselfonMap)
                    } else {
                        showMeOnMap.text = getString(R.string.show_me_on_map)
                        val ScreenRequest = Bundle()
                        ScreenRequest.putString(ScreenNamesAndEvent.get.onSuccessfullShowyourselfonMap,
                                ScreenNamesAndEvent.get.onSuccessfullShowyourselfonMap)
                        VipFirebaseAnalytics.getInstance().eventLog(this@MapsActivity, ScreenRequest, ScreenNamesAndEvent.get.onSuccessfullShowyourselfonMap)
                    }
                    // Opened only for the dialog via showDialog, the screen closes once the change
                    // is saved.
                    if (intent.extras != null && intent!!.extras!!.containsKey("showDialog")) {
                        finish()
                    }
                } else if (requestCode == codeDeleteBlocker) {
                    // A delete resets paging to page 0 with a limit of 100, clears every marker
                    // and removes the tapped one, then shows the server message.
                    pageNo=0
                    limit=100
                    val ScreenRequest = Bundle()
                    ScreenRequest.putString(ScreenNamesAndEvent.get.onSuccessfullDeleteFlagsonMap,
                            ScreenNamesAndEvent.get.onSuccessfullDeleteFlagsonMap)
                    VipFirebaseAnalytics.getInstance().eventLog(this@MapsActivity, ScreenRequest, ScreenNamesAndEvent.get.onSuccessfullDeleteFlagsonMap)
                    if(mMap != null) {
                        mMap?.clear()
                    }
                    if (activeMarker != null) {
                        activeMarker?.hideInfoWindow()
                    }
                    if (activeMarker != null) {
                        activeMarker?.remove()
                    }
                    // The message may contain HTML; Html.fromHtml reduces it to plain text, using
                    // FROM_HTML_MODE_LEGACY from API 24 and the single-argument form below that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        CustomToasts.get().warningToastLong(this@MapsActivity, Html.fromHtml(resultObject.optString("message"), Html.FROM_HTML_MODE_LEGACY).toString())
                    } else {
                        CustomToasts.get().warningToastLong(this@MapsActivity, Html.fromHtml(resultObject.optString("message")).toString())
                    }
                    isUsersApiCalling = true
                    findUsers(currentLocation?.latitude,currentLocation?.longitude, refreshingDistance.toString(), true,"codeDeleteBlocker")
                }
            } else {
                if (requestCode == codeGetMapUsers || requestCode == codeGetMapUsersPagination) {
                    isUsersApiCalling = true
                }
                CustomToasts.get().warningToastShort(this@MapsActivity, resultObject.optString("message"))
            }
        } catch (e: JSONException) {
            if (requestCode == codeGetMapUsers || requestCode == codeGetMapUsersPagination) {
                isUsersApiCalling = true
            }
            e.printStackTrace()
        }
        // Runs after every handled response, success or not, so the button always returns to its
        // Refresh caption.
        searchArea?.text = getString(R.string.refresh)
        startTimerRefresh(false)
    }

    /**
     * WHAT : call the api for the all user details on Pagination
     * @param: lat : latitude of the search centre
     * @param: lng : longitude of the search centre
     */
    private fun findUsersPagination(lat: Double?, lng: Double?, distance: String) {
        // Same gate as findUsers. pageNo is incremented before sending, so the offset is limit
        // times the new page; when offline the increment is undone and the gate reopened. Page
        // requests use a fixed radius of 5000 and never show progress.
        if(isUsersApiCalling) {
            isUsersApiCalling = false
            pageNo++
            if (!networkStatus?.isOnline(this)!!) {
                pageNo--
                isUsersApiCalling = true
                Log.d("NOINTERNETCONNECTION","MapsActivity")
                CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
                return
            }

            val volleyCustomRequest = VolleyCustomRequest(this)
            volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.mapsUsers)
            volleyCustomRequest.setServiceResultListener(this)
            val mapRequestParams = HashMap<String, String>()
            mapRequestParams.put("user_id", sessionMngmnt?.userId ?: "")
            mapRequestParams.put("my_latitude", sessionMngmnt?.lat.toString())
            mapRequestParams.put("my_longitude", sessionMngmnt?.lng ?: null.toString())
            mapRequestParams.put("latitude", lat.toString())
            mapRequestParams.put("longitude", lng.toString())
            mapRequestParams.put("distance_radius", "5000");
            mapRequestParams.put("limit", limit.toString());
            mapRequestParams.put("offset", (limit * pageNo).toString());

            volleyCustomRequest.setParams(mapRequestParams)
            volleyCustomRequest.executeRequest(codeGetMapUsersPagination, false)
        }


    }
    /**
     * Width is measured between the midpoints of the left and right edges, height between the
     * midpoints of the top and bottom edges. The result is half the diagonal: width 6000 m and
     * height 8000 m give sqrt(36e6+64e6)/2 = 5000 m. It expects a ready map, since the corners are
     * unwrapped with !!.
     */
    private fun getMapVisibleRadius(): Double {
        val latLngBounds = mMap?.projection?.visibleRegion

        val diagonalDistance = FloatArray(1)
        val nearYDistance = FloatArray(1)

        val farRight = latLngBounds?.farRight
        val farLeft  = latLngBounds?.farLeft
        val nearRight =latLngBounds?.nearRight
        val nearLeft = latLngBounds?.nearLeft

        Location.distanceBetween((farLeft!!.latitude+nearLeft!!.latitude)/2, farLeft.longitude, (farRight!!.latitude+nearRight!!.latitude)/2, farRight!!.longitude, diagonalDistance)
        Location.distanceBetween(farRight!!.latitude, ((farRight.longitude+farLeft.longitude)/2), nearRight.latitude, (nearRight.longitude+nearLeft.longitude)/2, nearYDistance)


        // The float distances are converted to Double through their string form before squaring.
        val diagonalDistanceVisibleRadius = Math.sqrt(Math.pow(diagonalDistance[0].toString().toDouble(), 2.0)+ Math.pow(nearYDistance[0].toString().toDouble(), 2.0)) / 2
        Log.d("Mapusers RADIUS --- ",""+diagonalDistanceVisibleRadius)

        return diagonalDistanceVisibleRadius
    }


    /**
     * WHAT : Use parse blocker JSON
     * @param blocks : array of all blockers
     */
    private fun parseBlocksData(blocks: JSONArray) {
        // Builds a BlockerBean for each entry and adds a pin for it. start_time is converted from
        // "yyyy-MM-dd HH:mm:ss" into "dd MMM yyyy | hh:mm a" for the local timezone. An exception
        // inside one entry is caught, so only that flag is skipped.
        for (i in 0 until blocks.length()) {
            val flag = blocks.getJSONObject(i)
            Log.d("BLOCKLOCATION-  ", flag.toString())
            try {
                val blockLocation = BlockerBean(flag.optString("latitude"), flag.optString("longitude"), flag.optString("title"), flag.optString("description"),
                        flag.optString("address"), flag.optString("created_at"), flag.optString("modified_at"), flag.optString("is_vote"),
                        DateFormatUtils.convertDateAccordingToTimezone("yyyy-MM-dd HH:mm:ss", "dd MMM yyyy | hh:mm a", flag.optString("start_time").toString()))
                blockLocation.isDeletable = flag.optString("is_delete")
                blockLocation.id = flag.optString("id")
                blockLocation.city = flag.optString("city")
                blockLocation.state = flag.optString("state")
                blockLocation.country = flag.optString("country")
                blockLocation.flagCategory = flag.optString("categories")
                // Gallery URLs are copied in order when the array is present and non-empty.
                if (flag.has("gallery")) {
                    val imagesArray = flag.getJSONArray("gallery")
                    if (imagesArray != null && imagesArray.length() > 0) {
                        (0 until imagesArray.length()).mapTo(blockLocation.images) { imagesArray.get(it).toString() }
                    }
                }
                // "mapView" is always appended after the gallery URLs, so the list is never empty
                // when passed to the vote screen.
                blockLocation.images.add("mapView")
                // The pin icon follows categories: "1" police, "2" ambulance, "3" accident. The
                // bean is set as the tag so info-window taps reach the flag branch.
                val coordinate = LatLng(flag.optString("latitude").toDouble(), flag.optString("longitude").toDouble())
                var mapMarker: Marker? = null
                val markerOptions = MarkerOptions()
                if (blockLocation.flagCategory == "1") {
                    markerOptions.position(coordinate).title(flag.optString("address"))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.police_pin))
                } else if (blockLocation.flagCategory == "2") {
                    markerOptions.position(coordinate).title(flag.optString("address"))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ambulance_pin))
                } else if (blockLocation.flagCategory == "3") {
                    markerOptions.position(coordinate).title(flag.optString("address"))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.accident_pin))
                }
                mapMarker = mMap?.addMarker(markerOptions)
                mapMarker?.tag = blockLocation
                blockerList.add(blockLocation)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * WHAT : call the error result of the APIs
     * @param: errorResponse : api call error response
     * @param: errormessage1
     * @param: errormessage2
     * @param: errorCode
     * @param: requestCode for which request call
     */
    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {
        // Any failure reopens the user-request gate so the next refresh can be sent, and resets
        // the button caption.
        isUsersApiCalling= true
        searchArea?.text = getString(R.string.refresh)
        startTimerRefresh(false)

    }

    /**
     * WHAT : Use parse JSON of results
     * @param jsonArrayUSer : array of all users
     * @Param isClear : don't clear array list if call has pagigation,
     */
    @Throws(JSONException::class)
    private fun parseUsersData(jsonArrayUSer: JSONArray, isClear: Boolean) {
        // isClear is true for the first page only, so later pages extend the list built by earlier
        // ones.
        if (isClear) {
            usersList.clear()
        }
        for (i in 0 until jsonArrayUSer.length()) {
            val userObject = jsonArrayUSer.getJSONObject(i)
            // Fields are passed to MapUsersBean by position, so this order must match its
            // constructor.
            val usersDetails = MapUsersBean(userObject.optString("full_name"), userObject.optString("gender_id"),
                    userObject.optString("id"), userObject.optString("user_image"), userObject.optString("time_period"),
                    userObject.optString("my_distance"), userObject.optString("about_me"),
                    userObject.optString("is_online"),userObject.optString("photo_count"),
                    userObject.optString("city"),
                    userObject.optString("state"),
                    userObject.optString("country"),
                    userObject.optString("age"),
                    userObject.optString("is_verified"),
                    userObject.optString("is_vip"),
                    userObject.optString("latitude"),
                    userObject.optString("longitude")
            )
            usersList.add(usersDetails)
        }
        // The whole accumulated list is handed to placeMarkers, not just this page.
        placeMarkers(usersList)
    }

    /**
     * WHAT : Use for placing the markers on map
     * @param usersList : array of all users
     */
    private fun placeMarkers(usersList: ArrayList<MapUsersBean>) {
        // Without the permission, the custom location pin is redrawn alongside the users.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            addMyLocation()
        }



        Log.d("Mapusers-  ", "LIST SIZE ================ : "+usersList.size)

        for (i in 0 until usersList.size) {
            try {
                // Each profile picture loads asynchronously through Glide. When ready, it is put
                // into the map_marker layout, rendered to a bitmap and used as the marker icon.
                // The bean is set as the tag and also keeps the marker.
                Glide.with(this).asBitmap().load(usersList[i].profilePic).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        try {
                            // The callback can arrive after the screen has closed, so it stops
                            // before touching views or the map.
                            if (isFinishing || isDestroyed) {
                                return
                            }
                            val factory = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                            val view = factory.inflate(R.layout.map_marker, null)
                            val profileImage = view.findViewById<CircleImageView>(R.id.userImageMarker)
                            profileImage.setImageBitmap(resource)
                            val bmp = loadBitmapFromView(view)

                            // No marker is added if the view could not be turned into a bitmap.
                            if (bmp == null) {
                                return
                            }
                            // Each callback uses the index captured on its own pass through the
                            // loop, so it reads its own user's coordinates.
                            val coordinate = LatLng(usersList[i].latitude?.toDouble()!!, usersList[i].longitude?.toDouble()!!)
                            val markerOptions = MarkerOptions()
                            markerOptions.position(coordinate).title(usersList[i].userName).icon(BitmapDescriptorFactory.fromBitmap(bmp))
                            var mapMarker: Marker? = null
                            mapMarker = mMap?.addMarker(markerOptions)
                            mapMarker?.tag = usersList.get(i)
                            usersList?.get(i)?.marker = mapMarker
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            } catch (exp: Exception) {
                exp.printStackTrace()
            }

        }

    }
    /**
     * WHAT : Use load bitmap from view
     * @param v : view of marker
     */
    fun loadBitmapFromView(v: View): Bitmap? {
        // Measures, lays out and draws the view into an ARGB_8888 bitmap, which keeps the
        // transparent area around the circular image. This happens only while the view has no
        // measured height, as with a freshly inflated marker; a view that is already measured
        // returns null.
        if (v.measuredHeight <= 0) {
            v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val bitmap = Bitmap.createBitmap(v.measuredWidth, v.measuredHeight, Bitmap.Config.ARGB_8888)
            val c = Canvas(bitmap)
            v.layout(0, 0, v.measuredWidth, v.measuredHeight)
            v.draw(c)
            return bitmap
        }
        return null
    }

    /**
     * WHAT : call the api for the show me on map or hide yourself
     * @param: isVisible : user visible on the map or not
     */
    internal fun changeShowMeOnMap(isVisible: String) {
        // The user id goes through AppUtils.encodeString and is added only when that returns
        // non-null. The response is Base64-decoded in onResult under codeShowMeOnMap, and a
        // progress indicator is shown.
        if (isFinishing) {
            return
        }
        val volleyCustomRequest = VolleyCustomRequest(this)
        volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.userSettings)
        volleyCustomRequest.setServiceResultListener(this)
        val mapRequestParams = HashMap<String, String>()
        AppUtils().encodeString(sessionMngmnt?.userId ?: "")?.let { mapRequestParams["user_id"] = it }
        mapRequestParams["show_me_on_map"] = isVisible
        volleyCustomRequest.setParams(mapRequestParams)
        volleyCustomRequest.executeRequest(codeShowMeOnMap, true)
    }
    /**
     * WHAT : Use for calculating visible radius
     * @param visibleRegion : visible distance area
     */
    private fun calculateVisibleRadius(visibleRegion: VisibleRegion):Double {
        // Returns half of the smaller of the visible width and height, in meters. Width 4000 m and
        // height 7000 m give 2000 m, which the search-area button then converts to miles.
        val diagonalDistance = FloatArray(1)
        val nearYDistance = FloatArray(1)
        val farRight = visibleRegion.farRight
        val farLeft = visibleRegion.farLeft
        val nearRight = visibleRegion.nearRight
        val nearLeft = visibleRegion.nearLeft

        // calculation of distance between the middle points of the left and right edges
        Location.distanceBetween((farLeft.latitude + nearLeft.latitude) / 2, farLeft.longitude,
                (farRight.latitude + nearRight.latitude) / 2, farRight.longitude, diagonalDistance)

        //calculation of distance between two points in the middle of near and far points
        Location.distanceBetween(farRight.latitude, (farRight.longitude + farLeft.longitude) / 2,
                nearRight.latitude, (nearRight.longitude + nearLeft.longitude) / 2, nearYDistance)
        return if (diagonalDistance[0] < nearYDistance[0]) {
            (diagonalDistance[0]).toDouble() / 2
        } else {
            (nearYDistance[0]).toDouble() / 2
        }
    }

    /**
     * WHAT : Use for remove the pin from the map
     * @param bean : remove flag event
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRemoveFlag(bean: RemoveFlagBeen) {
        mMap?.clear()
        startTimerRefresh2(true)

        EventBus.getDefault().removeStickyEvent(RemoveFlagBeen::class.java)
    }
    /**
     * WHAT : use for convert meters to miles
     * @param distanceInMeters : distance in meters
     */
    private fun getMiles(distanceInMeters: Double): Double {
        // Converts meters to miles with 1 m = 0.000621371192 mi; for example 32187 m gives 20.0
        // miles.
        return distanceInMeters * 0.000621371192
    }

    /**
     * The lint suppression covers an inner AsyncTask holding a reference to this activity. The
     * background step only returns the picture URL, and the post step loads it through Glide with
     * the application context into a target that ignores the bitmap.
     */
    @SuppressLint("StaticFieldLeak")
    inner class LoadImageAsyncTask(val context: Context, val user: MapUsersBean) : AsyncTask<Void, Void, String>() {
        override fun doInBackground(vararg params: Void): String? {
           return user.profilePic
        }

        override fun onPostExecute(bitmap: String?) {
            try {
                Glide.with(context.getApplicationContext()).asBitmap().load(user.profilePic).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    }
                })
            } catch (exp: java.lang.Exception) {
                exp.printStackTrace()
            }
        }
    }
    override fun userCanceledGps(bool: Boolean) {
    }
    override fun onSocketApiResult(requestCode: Int, vararg args: Any?) {

    }
}
