/*
 * Lets the user pick a location and returns it to the caller as a Serializable PopularCityBean
 * under the "locationData" extra with RESULT_OK. There are three ways to pick one. The user can
 * tap a popular city, which is fetched from the app's own API at start-up. The user can type more
 * than two characters to query the Places autocomplete service and then tap a prediction, which
 * triggers a Places details request for its coordinates and address parts. Or the user can take
 * the last device fix, which LocationBaseActivity delivers through currentLocation. The
 * listAddress field is shared between the autocomplete response, the address adapter and the click
 * handler, so that positions match.
 */
package com.dortevik.home.selectLocation

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.baseClasses.LocationBaseActivity
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.network.VolleySingleton
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.CustomProgress
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.ScreenNamesAndEvent
import com.dortevik.views.CustomTextView

import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the adapter and request listener interfaces so that city taps, address taps and
 * popular-city responses all call back into this activity.
 */
class SelectLocationActivity : LocationBaseActivity(), PopularCitiesAdapter.CityClickListener,
    VolleyCustomRequest.ServiceResultListener, SelectLocationAdapter.AddressClickListener {

    /**
     * Backing list of the popular-cities adapter; it is filled in place by parseUsersData, so the
     * adapter created in onCreate sees the new rows after notifyDataSetChanged.
     */
    private val list = ArrayList<PopularCityBean>()
    private var geoAutocomplete: AutoCompleteTextView? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Latest autocomplete predictions; it is cleared and refilled on every response and handed to
     * SelectLocationAdapter by reference, so a clicked adapter position indexes this same list.
     */
    private val listAddress = ArrayList<AddressBeen>()
    private var adapter: SelectLocationAdapter? = null
    private val THRESHOLD = 2
    /**
     * Key of the prediction array in the autocomplete JSON response.
     */
    private val TAG_RESULT="predictions"
    /**
     * Last fix from the base class; it stays null until currentLocation is first called, and the
     * "use current location" button checks for that.
     */
    private var location: Location? = null

    /**
     * Runs on the main looper; msg.obj must be a PopularCityBean, otherwise the cast throws.
     */
    val responseHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            CustomProgress.get().disMissProgress()
            val mRespBean = msg.obj as PopularCityBean
            // Only a bean with a non-empty latitude finishes the screen; otherwise the progress is
            // dismissed and the user stays here.
            if (mRespBean.latitude != null && mRespBean.latitude != "") {

                val popularCity=PopularCityBean(mRespBean.city,mRespBean.state,mRespBean.country,mRespBean.stateShort,mRespBean.countryShort)
                popularCity.latitude=mRespBean.latitude
                popularCity.longitude=mRespBean.longitude
                popularCity.street=geoAutocomplete?.text.toString()
                popularCity.locationOrCity=1
                // Extras are added to the intent that launched this activity, and that same intent
                // is passed back as the result.
                intent.putExtra("locationData",popularCity as Serializable)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        }
    }


    /**
     * Callback from LocationBaseActivity; storing the fix is all it does, and the button in
     * onCreate reads it later.
     */
    override fun currentLocation(location: Location?) {
        this.location=location
    }


    /** Started from a home tab ("from" extra), the pick goes to that tab's list as a sticky event. */
    override fun finish() {
        (intent.getSerializableExtra("locationData") as? PopularCityBean)?.takeIf { intent.hasExtra("from") }
            ?.let { it.from = intent.getIntExtra("from", 0); org.greenrobot.eventbus.EventBus.getDefault().postSticky(it) }
        super.finish()
    }

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select_location_layout)
         findViewById<ImageView>(R.id.backButton)
                .setOnClickListener({ finish() })
        findViewById<CustomTextView>(R.id.useCurrentLocation).setOnClickListener {
            if( location!=null){
                val locationBean=PopularCityBean()
                // locationOrCity 2 marks a raw device position, while 1 marks a chosen city or
                // address; only latitude and longitude are filled here, e.g. a latitude of 12.5
                // becomes "12.5".
                locationBean.locationOrCity=2
                locationBean.latitude=location?.latitude.toString()
                locationBean.longitude=location?.longitude.toString()
                val returnIntent = intent
                returnIntent.putExtra("locationData",locationBean as Serializable)
                setResult(Activity.RESULT_OK,returnIntent)
                finish()
            } else{
                CustomToasts.get().infoToastShort(this,getString(R.string.location_not_found))
            }
        }
        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.popularCityRecycler).layoutManager = mLayoutManager
        val adapter = PopularCitiesAdapter(list)
        adapter.setListener(this@SelectLocationActivity)
        findViewById<RecyclerView>(R.id.popularCityRecycler).adapter = adapter
        // The adapter is attached before the request starts, so parseUsersData only has to notify
        // it.
        getPopularCities()
        geoAutocomplete = findViewById(R.id.geoAutocomplete)
        recyclerView  = findViewById(R.id.addressRcycleView)

        val typeface = Typeface.createFromAsset(assets, "fonts/SF-UI-DISPLAY-REGULAR.TTF")
        geoAutocomplete?.setTypeface(typeface)

        geoAutocomplete?.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Searches start only above two characters: "ab" sends nothing, while "abc" sends
                // a request; at one or two characters the panel visibility is left as it was.
                if (s.toString().length > 2) {


                    // The visibility choice uses the predictions of the previous response, because
                    // the request for the current text has not been answered yet.
                    if (listAddress.size == 0) {
                        findViewById<LinearLayout>(R.id.popularCityRecyclerLayout).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.addressRcycleView).visibility =View.INVISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.popularCityRecyclerLayout).visibility = View.INVISIBLE
                        findViewById<RecyclerView>(R.id.addressRcycleView).visibility = View.VISIBLE
                    }
                    updateList(s.toString())
                }else if(s.toString().length==0){
                    findViewById<LinearLayout>(R.id.popularCityRecyclerLayout).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.addressRcycleView).visibility = View.INVISIBLE
                }

            }

        })


        geoAutocomplete?.setOnItemClickListener { parent, view, position, id ->
            appUtils.hideKeyBoard(this)
            // The progress shown here is dismissed by responseHandler or by a successful
            // getPlacesDetails parse.
            CustomProgress.get().showProgress(this,true)
            // Moves the cursor to the end of the filled-in text.
            geoAutocomplete?.text?.length?.let { geoAutocomplete?.setSelection(it) }
        }

         VipFirebaseAnalytics.getInstance().setScreenName(this@SelectLocationActivity, ScreenNamesAndEvent.get.CHOOSE_LOCATION_SCREEN,"")
    }




    /**
     * Fetches details for a prediction's place id, builds a bean with city, state, country and
     * coordinates, and finishes with it as the result.
     */
    private fun getPlacesDetails(placeId:String){
        val lang = sessionMngmnt?.getKeyLanguage()=="1"
        // Only address components and geometry are requested, and the response language is fixed
        // to en_US.
        val url = System.getProperty("dortevik.placesUrl", "https://maps.googleapis.com/") + "maps/api/place/details/json?placeid=" + placeId + "&fields=address_components,geometry&language="+ "en_US"+ "&key=" + getString(R.string.places_api)
        val getRequest = JsonObjectRequest(Request.Method.GET, url, null, Response.Listener<JSONObject> { response ->

            try {
                val result = response.getJSONObject("result")
                val addressArray  = result.getJSONArray("address_components")

                val locationObject = result.getJSONObject("geometry")
                val pick_up= locationObject.get("location") as JSONObject
                // On success the progress is dismissed only after result, address_components and
                // geometry have all parsed.
                CustomProgress.get().disMissProgress()

                var placeBean:PopularCityBean=PopularCityBean()
                var lat = String()
                var lng = String()
                var city=""
                var state=""
                var country=""
                var stateShort=""
                var countryShort=""

                // A component can carry several types; a later component with a matching type
                // overwrites an earlier value, and a type that never appears leaves its field as
                // "".
                for (i in 0..addressArray.length()-1) {
                    val addressObject = addressArray.get(i) as JSONObject
                    val types = addressObject.getJSONArray("types")
                    for(s in 0..types.length()-1){
                        if(types.get(s)=="locality"){
                            city= addressObject.getString("long_name").trim()
                            Log.e("location City", addressObject.getString("long_name").trim())
                        }
                    }
                    for(s in 0..types.length()-1){
                        if(types.get(s)=="administrative_area_level_1"){
                            state= addressObject.getString("long_name").trim()
                            stateShort= addressObject.getString("short_name").trim()
                            Log.e("location State", addressObject.getString("long_name").trim())
                        }
                    }
                    for(s in 0..types.length()-1){
                        if(types.get(s)=="country"){
                            country= addressObject.getString("long_name").trim()
                            countryShort= addressObject.getString("short_name").trim()
                            Log.e("location Country", addressObject.getString("long_name").trim())
                        }
                    }

                }

                    // The coordinates are kept as strings because PopularCityBean holds latitude
                    // and longitude as text.
                    val latitude= pick_up.getString("lat").trim()
                    val longitude= pick_up.getString("lng").trim()

                    placeBean.latitude=latitude
                    placeBean.longitude=longitude
                    placeBean.city=city
                    placeBean.state=state
                    placeBean.country=country
                    placeBean.stateShort=stateShort
                    placeBean.countryShort=countryShort

                           // The result bean is built the same way as in responseHandler, and
                           // street takes the text currently shown in the search field.
                           val popularCity=PopularCityBean(placeBean.city,placeBean.state,placeBean.country,placeBean.stateShort,placeBean.countryShort)
                       popularCity.latitude=placeBean.latitude
                       popularCity.longitude=placeBean.longitude
                       popularCity.street=geoAutocomplete?.text.toString()
                       popularCity.locationOrCity=1
                       intent.putExtra("locationData",popularCity as Serializable)
                       setResult(Activity.RESULT_OK,intent)
                       finish()


            } catch (e: Exception) {
                e.printStackTrace()
                CustomProgress.get().disMissProgress()
                CustomToasts.get().infoToastShort(this@SelectLocationActivity, getString(R.string.location_not_found))
            }
        },
            Response.ErrorListener {
                Log.e("Maps Activity", "address error")
            })

        VolleySingleton.getInstance(this).addToRequestQueue(getRequest)
    }


    /**
     * Sends the typed text to Places autocomplete and shows the returned predictions in the
     * address list.
     */
    fun updateList(place:String) {


        // The text is URL-encoded so that spaces and symbols survive the query string, e.g. "New
        // York" becomes "New+York".
        var address1= try {
            URLEncoder.encode(place, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            ""
        }

        // Predictions are biased around the latitude and longitude stored in the session, within
        // the given radius.
        var url: String = System.getProperty("dortevik.placesUrl", "https://maps.googleapis.com/") + "maps/api/place/autocomplete/json?input="+ address1+ "&location=" + (sessionMngmnt?.getLat() + "," + sessionMngmnt?.getLng()) + "&radius=" + "10000" + "&sensor=true" + "&key=" + getString(R.string.places_api)

        val getRequest: JsonObjectRequest = JsonObjectRequest(Request.Method.GET, url, null, Response.Listener<JSONObject> { response ->

            try {
                if (place != geoAutocomplete?.text.toString()) return@Listener
                val results = response.getJSONArray(TAG_RESULT)
                var addressBeen: AddressBeen
                // The list is cleared only after a successful response, so the old predictions
                // stay until the new ones arrive.
                listAddress.clear()
                for (i in 0..results!!.length() - 1) {
                    val result = results!!.getJSONObject(i)
                    addressBeen= AddressBeen()
                    val address = result.getString("description")
                    val placeId = result.getString("place_id")

                      addressBeen.addressString =address
                      addressBeen.placeID =placeId
                      listAddress.add(addressBeen)
                }
                // A new adapter is created for each response instead of notifying the existing
                // one.
                setAddressAdapter(listAddress)
                findViewById<LinearLayout>(R.id.popularCityRecyclerLayout).visibility = if (listAddress.size == 0) View.VISIBLE else View.INVISIBLE
                findViewById<RecyclerView>(R.id.addressRcycleView).visibility = if (listAddress.size == 0) View.INVISIBLE else View.VISIBLE

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { Log.e("Maps Activity", "address error") })

        VolleySingleton.getInstance(this).addToRequestQueue(getRequest)
    }

    /**
     * Posts lang_id to the popular-cities endpoint when online, and otherwise only shows a
     * no-internet toast.
     */
    private fun getPopularCities() {
        if (networkStatus?.isOnline(this@SelectLocationActivity) == true) {
            val serviceRequest = VolleyCustomRequest(this@SelectLocationActivity)
            serviceRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.popularCities)
           val params: HashMap<String, String> = HashMap()
            params["lang_id"] = sessionMngmnt?.getKeyLanguage()?: ""
            serviceRequest.setParams(params)
            serviceRequest.setServiceResultListener(this@SelectLocationActivity)
            // Request code 1 comes back in onResult, which does not branch on it.
            serviceRequest.executeRequest(1, false)
        } else {
            Log.d("NOINTERNETCONNECTION", "SelectLocationActivity")
             CustomToasts.get().errorToastShort(this@SelectLocationActivity, getString(R.string.no_internet))
        }
    }

    /**
     * A null bean is still put into the result as a null extra; locationOrCity is set to 1 only
     * when the bean is present.
     */
    override fun onCityClicked(popularCityBean: PopularCityBean?) {
        if (popularCityBean != null) {
            popularCityBean.locationOrCity = 1
        }
        intent.putExtra("locationData",popularCityBean as Serializable?)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }

    override fun onResult(resultResponse: String?, requestCode: Int) {
        try {
            val  jsonResponse = JSONObject(resultResponse)

            // A status of 1 means success; any other status, including a missing one, shows the
            // server's message instead.
            if (jsonResponse.optInt("status") == 1) {
                val datArray = jsonResponse.getJSONArray("data")
                parseUsersData(datArray)

            } else {
                CustomToasts.get().warningToastShort(this@SelectLocationActivity, jsonResponse.optString("message"))
            }
        } catch (e: JSONException) {
            e.stackTrace
        }
    }

    private fun parseUsersData(data: JSONArray) {
        // A localized "all" entry with empty state and country is inserted at index 0 before the
        // server cities.
        val popularCityBean = PopularCityBean(getString(R.string.all), "", "", "", "")
        list.add(0, popularCityBean)

        (0 until data.length()).mapTo(list) {
            val jsonObject = data.getJSONObject(it)
            PopularCityBean(jsonObject.optString("city"), jsonObject.optString("state"), jsonObject.optString("country"), jsonObject.optString("state_sort"), jsonObject.optString("country_sort"))
        }
       // Refreshes the adapter already attached to the popular-cities list, which shares this
       // list.
       findViewById<RecyclerView>(R.id.popularCityRecycler)?.adapter?.notifyDataSetChanged()
    }

    /**
     * Errors are only logged, so the popular-cities list stays with whatever it held before.
     */
    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {
        Log.d("popularCities", errorResponse)
    }

    /**
     * Attaches a new vertical layout manager and adapter each time it is called.
     */
    fun setAddressAdapter(list:ArrayList<AddressBeen>){
        val adapter = SelectLocationAdapter(this@SelectLocationActivity, list,this)
        val linearLayoutManager = LinearLayoutManager(this@SelectLocationActivity, LinearLayoutManager.VERTICAL, false)
        recyclerView?.layoutManager = linearLayoutManager

        recyclerView?.adapter=adapter
    }


    /**
     * The position comes from the address adapter, which is backed by listAddress, so it picks the
     * matching place id.
     */
    override fun onAddressClicked(position: Int) {
        val placeID=listAddress[position].placeID
        getPlacesDetails(placeID)
    }

    /**
     * A cancelled GPS prompt is ignored; the screen still works through the search field and the
     * city list.
     */
    override fun userCanceledGps(bool: Boolean) {
    }

}
