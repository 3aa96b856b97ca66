/*
 * Lets the user pick a point on a map, or type an address, and returns it to the calling activity
 * as a filled-in BlockerBean. Every input path ends up writing the same shared `location` bean:
 * long-pressing or dragging the marker reverse-geocodes the point, and choosing an autocomplete
 * suggestion geocodes the address on a worker thread and hands the result back through
 * `responseHandler`. Typing three or more characters asks the Places autocomplete service for
 * suggestions near the session's stored coordinates. The map is only usable after `onMapReady`
 * runs, and the Done button returns the bean only when its country matches the `countryName`
 * extra.
 */
package com.dortevik.home.maps

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.dortevik.R
import com.dortevik.baseClasses.LocationBaseActivity
import com.dortevik.chat.utils.DialogManagerUtils
import com.dortevik.home.selectLocation.PopularCityBean
import com.dortevik.network.VolleySingleton
import com.dortevik.utils.CustomToasts
import com.dortevik.views.CustomButton

import java.io.IOException
import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale

@Suppress("NAME_SHADOWING")
class SelectLocationMapActivity : LocationBaseActivity(), OnMapReadyCallback {

    /**
     * Stays null until `onMapReady` runs, so every map call goes through `?.` and does nothing
     * before then.
     */
    private var mMap: GoogleMap? = null
    /**
     * Suggestions are requested only when the text is longer than this, so "Lo" sends nothing and
     * "Lon" sends a request.
     */
    private val THRESHOLD = 2
    /**
     * The single result object that reverse geocoding, the suggestion handler and the Done button
     * all read and overwrite; the most recent input path wins.
     */
    private val location = BlockerBean()
    /**
     * The required country; if no extras arrive it stays empty, and Done then only proceeds if the
     * bean's country also compares equal to "".
     */
    private var country = ""

    val TAG_RESULT = "predictions"
    /**
     * Shared with the autocomplete response listener, which appends to it; `onTextChanged`
     * replaces it with a new list before each request.
     */
    var names = ArrayList<String>()
    var adapter: ArrayAdapter<String>? = null
    var geoAutocomplete: AutoCompleteTextView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_location_map)

        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            // Read before `initUI`, because the Done button's country check compares against this
            // value.
            country = extras.getString("countryName")!!
        }
        initUI()

    }

    private fun initUI() {

        findViewById<ImageView>(R.id.backButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        findViewById<CustomButton>(R.id.done).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Blocks the result unless the geocoded country equals the one passed in, so a
                // point outside that country cannot be returned.
                if (country != location.country) {
                    CustomToasts.get().warningToastShort(this@SelectLocationMapActivity, getString(
                        R.string.you_are_not_alow_add_flag_outside_country))
                    return
                }
                val returnIntent = Intent()
                returnIntent.putExtra("location", location as Serializable)
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
        })

        val mapFragment = supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment
        // Map setup continues in `onMapReady` once the fragment delivers the map.
        mapFragment.getMapAsync(this)


        geoAutocomplete = findViewById<AutoCompleteTextView>(R.id.geoAutocomplete)
        val font = Typeface.createFromAsset(assets, "fonts/SF-UI-DISPLAY-REGULAR.TTF")
        geoAutocomplete?.setTypeface(font)
        // The initial reverse geocode runs before `setLocation` adds the text watcher, so filling
        // the field here does not trigger an autocomplete request.
        setLocation()

        DialogManagerUtils.showConfirmation(this, getString(R.string.please_choose_a_location_from_here))
    }

    /**
     * Reverse-geocodes a point into `location` and shows the street text in the search field. This
     * setText happens after the watcher is attached when it is called from a marker drag or a long
     * press, so it also fires an autocomplete request if the text is longer than THRESHOLD.
     */
    private fun getAddressGeoCoder(latitude: Double?, longitude: Double?) {

        if (latitude == null || longitude == null) {
            return
        }

        var address = ""
        val geocoder = Geocoder(this, Locale.getDefault())
        try {
            // Only the first match is used; an empty list or any other failure ends up in the
            // catch, which clears the field.
            val addressList = geocoder.getFromLocation(latitude, longitude, 1)!!
            location.city = addressList[0].locality
            location.state = addressList[0].adminArea
            location.country = addressList[0].countryName
            if (addressList[0].featureName != null)
                address += addressList[0].featureName
            if (addressList[0].subLocality != null)
                address += " " + addressList[0].subLocality
            if (addressList[0].locality != null)
                address += " " + addressList[0].locality
            // Removes every "null" substring from the joined text. Example: feature "12",
            // subLocality "Old Town" and locality "Springfield" give "12 Old Town Springfield".
            address = removeWords(address, "null")
            location.street = address
            // The stored coordinates come from the geocoder's result, not from the point that was
            // passed in.
            location.latitude = addressList[0].latitude.toString()
            location.longitude = addressList[0].longitude.toString()
            geoAutocomplete?.setText(location.street)

            val length = geoAutocomplete?.text?.length
            if (length != null)
                // Places the cursor after the new text.
                geoAutocomplete?.setSelection(length)

        } catch (e: Exception) {
            geoAutocomplete?.setText("")
            e.printStackTrace()
        }

    }

    fun removeWords(word: String, remove: String): String {
        return word.replace(remove, "")
    }

    private fun setLocation() {


        // The session stores coordinates as strings, and they are parsed here; if the session or a
        // value is null, the call returns without doing anything.
        getAddressGeoCoder(sessionMngmnt?.lat?.toDouble(), sessionMngmnt?.lng?.toDouble())

        geoAutocomplete?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                if (s.toString().length > THRESHOLD) {
                    // Starts a fresh list so that results from an earlier query are not mixed into
                    // the new suggestions.
                    names = ArrayList()
                    updateList(s.toString())

                }

            }
        })
        geoAutocomplete?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, clickedView: View?, position: Int, id: Long) {
                appUtils.hideKeyBoard(this@SelectLocationMapActivity)
                geoAutocomplete?.setText(adapter?.getItem(position))
                val length = geoAutocomplete?.text?.length
                if (length != null)
                    geoAutocomplete?.setSelection(length)
                // Geocodes the full description of the chosen suggestion; the result arrives later
                // through `responseHandler`.
                getLocationFromAddress(adapter?.getItem(position))
            }
        }

    }

    /**
     * Runs on the main looper, so it can update the view and the map with results that
     * `getLocationFromAddress` produces on its worker thread.
     */
    val responseHandler = object : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            val bean = msg.obj as PopularCityBean
            // Skips beans with a null or empty latitude, leaving the current selection unchanged.
            if (bean.latitude != null && bean.latitude != "") {
                location.city = bean.city
                location.state = bean.state
                location.country = bean.country
                location.latitude = bean.latitude
                location.longitude = bean.longitude
                // The street is taken from the text the user picked, not from the geocoder's
                // answer.
                location.street = geoAutocomplete?.text.toString()
                // Passes `true`, so the camera jumps to the found point.
                addLocation(location.latitude.toDouble(), location.longitude.toDouble(), true)
            }

        }
    }

    private fun getLocationFromAddress(strAddress: String?) {
        // `run` is overridden, so the thread does not start a looper; it does one lookup, posts
        // the result and ends. A new thread is started for every suggestion the user picks.
        val uiHandlerThread = object : HandlerThread("UIHandlerThread") {
            override fun run() {
                val coder = Geocoder(this@SelectLocationMapActivity)
                val address: List<Address>?

                var bean = PopularCityBean()
                try {
                    // Asks for up to five matches but uses only the first.
                    address = coder.getFromLocationName(strAddress, 5)
                    if (address != null && address.isNotEmpty()) {
                        val location = address[0]
                        bean.latitude = location.latitude.toString()
                        bean.longitude = location.longitude.toString()

                        bean.city = location.locality
                        bean.state = location.adminArea
                        bean.country = location.countryName
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }


                val msg = Message()

                msg.obj = bean

                // A message is always posted, even when the lookup failed, and the handler then
                // ignores the empty bean.
                responseHandler.sendMessage(msg)

            }
        }
        uiHandlerThread.start()

    }

    fun updateList(place: String) {
        val requestNames = names
        var input = ""
        try {
            // Encodes the query for use in a URL, so spaces become "+".
            input = URLEncoder.encode(place, "utf-8")
        } catch (e1: UnsupportedEncodingException) {
            e1.printStackTrace()
        }

        // Biases the suggestions to a 10 km radius around the session coordinates.
        val url = System.getProperty("dortevik.placesUrl", "https://maps.googleapis.com/") + "maps/api/place/autocomplete/json?" + "input=" + input + "&location=" + sessionMngmnt?.lat + "," + sessionMngmnt?.lng + "&radius=" + "10000" + "&sensor=" + "true" +
                "&key=" + getString(R.string.places_api)


        val request = JsonObjectRequest(Request.Method.GET, url, null, Response.Listener { response ->
            try {
                if (requestNames !== names) return@Listener
                val jsonArray = response.getJSONArray(TAG_RESULT)
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    // Only each prediction's human-readable description is kept; this is the text
                    // the user later picks and geocodes.
                    names.add(jsonObject.getString("description"))

                }
                // A new adapter is built for each response, with the row text forced to black.
                adapter = object : ArrayAdapter<String>(applicationContext, android.R.layout.simple_list_item_1, names) {

                    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                        val view = super.getView(position, convertView, parent)
                        val tv = view.findViewById<View>(android.R.id.text1) as TextView
                        tv.setTextColor(Color.BLACK)
                        return view
                    }
                }
                geoAutocomplete?.setAdapter(adapter)
                adapter?.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, Response.ErrorListener {
            Log.e("Maps Activity", "address error")
        })

        VolleySingleton.getInstance(this@SelectLocationMapActivity).addToRequestQueue(request)

    }

    /**
     * Without fine or coarse location permission, this returns before the marker and listeners are
     * set up, so the map stays inert.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        mMap = googleMap
        mMap?.uiSettings?.isZoomControlsEnabled = false
        mMap?.uiSettings?.isMapToolbarEnabled = false
        if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return
        }
        mMap?.isMyLocationEnabled = true

        // Places the first marker at the session location and moves the camera there.
        addLocation(sessionMngmnt?.lat?.toDouble(), sessionMngmnt?.lng?.toDouble(), true)
        mMap?.setOnMarkerDragListener(object : GoogleMap.OnMarkerDragListener {

            override fun onMarkerDragStart(arg0: Marker) {
            }

            // After a drag, the camera is centred on the dropped marker and the point is
            // reverse-geocoded into `location`.
            override fun onMarkerDragEnd(arg0: Marker) {
                mMap?.animateCamera(CameraUpdateFactory.newLatLng(arg0.position))

                getAddressGeoCoder(arg0.position.latitude, arg0.position.longitude)
            }

            override fun onMarkerDrag(arg0: Marker) {
            }
        })

        // A long press replaces the marker without moving the camera and reverse-geocodes the
        // point.
        mMap?.setOnMapLongClickListener(GoogleMap.OnMapLongClickListener { latLng->
            addLocation(latLng.latitude, latLng.longitude, false)
            getAddressGeoCoder(latLng.latitude, latLng.longitude)
         })

    }

    private fun addLocation(latitude: Double?, longitude: Double?, shouldAnimate: Boolean) {

        if (latitude == null || longitude == null) {
            return
        }

        // Clearing the map first keeps exactly one marker on it.
        mMap?.clear()
        val latLng = LatLng(latitude, longitude)

        val markerOption = MarkerOptions()
        markerOption.position(latLng).title(getString(R.string.block_position)).icon(BitmapDescriptorFactory
            .fromResource(R.mipmap.red_block)).draggable(true)
        val airflag = mMap?.addMarker(markerOption)
        airflag?.tag = null

        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15f)
        // When `shouldAnimate` is true, the camera jumps straight to zoom 15 with no animation;
        // when it is false, the view stays where it is.
        if (shouldAnimate)
            mMap?.moveCamera(cameraUpdate)
    }

    /**
     * Saves each location fix in the session as strings, which `setLocation`, `updateList` and
     * `onMapReady` later read back.
     */
    override fun currentLocation(location: Location?) {
        sessionMngmnt?.lat = location?.latitude.toString()
        sessionMngmnt?.lng = location?.longitude.toString()
    }

    override fun userCanceledGps(bool: Boolean) {

    }
}
