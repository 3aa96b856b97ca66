/*
 * Shows a paged, pull-to-refresh list of the users who viewed the current user's profile, fetched
 * by POST with the stored user id and coordinates. initUI attaches an adapter bound to usersList
 * and the endless scroll listener to the recycler, then requests page 0. Pull to refresh resets
 * pagination and asks for page 0 again. Responses reach onResult, which passes the data array to
 * parseUsersData; that method clears the list only during a refresh, appends the parsed rows,
 * tells the scroll listener whether more pages exist and toggles the progress and empty views.
 */
package com.dortevik.me.myProfileView

import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.baseClasses.LocationBaseActivity
import com.dortevik.home.nearBy.UsersBean
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.urlDecodedOrRaw
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.EndlessScrollListener
import com.dortevik.utils.ScreenNamesAndEvent


import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MyProfileViewActivity : LocationBaseActivity() , VolleyCustomRequest.ServiceResultListener {


    //GLOBAL VARIABLES
    private var usersList = ArrayList<UsersBean>()// FOR LIST ITEMS

    /**
     * Page size sent to the backend; the offset is limit times the page number, so page 2 asks for
     * rows starting at 40.
     */
    private val limit = 20
    /**
     * Passed to executeRequest and checked again in onResult, so a response is parsed as a users
     * list only when it carries this code.
     */
    private val codeGetUsers = 1
    private var progressLayout:LinearLayout?=null
    private var noData:LinearLayout?=null

    /** GETTING LOCATION STARTED  */

    override fun currentLocation(location: Location?) {
        // Later requests send these session coordinates; if location is null, each value becomes
        // the text "null", because toString is called on a nullable Double.
        sessionMngmnt?.lat = location?.latitude.toString()
        sessionMngmnt?.lng = location?.longitude.toString()
    }

    /**
     * Cancelling GPS changes nothing, so requests keep whatever coordinates the session already
     * holds.
     */
    override fun userCanceledGps(isCanceled: Boolean) {
    }
    /** GETTING LOCATION ENDED  */


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile_view)

        // initUI looks up views and starts the first request, so it must run after setContentView.
        initUI()
        VipFirebaseAnalytics.getInstance().setScreenName(
            this,
            ScreenNamesAndEvent.get.MY_PROFILE_VIEWERS_SCREEN,
            "") // To track how many times the profile viewers screen was visited


    }


    /**
     * Method is used to initialize the UI elements
     */
    private fun initUI()
    {
        //For BACK BUTTON
        findViewById<ImageView>(R.id.backButton).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })

        progressLayout = findViewById(R.id.lytProgress)
        noData = findViewById(R.id.noData)
        val mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // The adapter holds this same usersList instance, so the list is changed in place and then
        // notified; replacing usersList with a new list would leave the adapter showing stale
        // rows.
        findViewById<RecyclerView>(R.id.myProfileViewRecycler)?.run {

            //SETTING LAYOUT MANAGER
            layoutManager=mLayoutManager

            //SETTING ADAPTER
            adapter= MyProfileViewsAdapter(this@MyProfileViewActivity, usersList)

            //IMPLEMENTING SCROLL FOR LOAD MORE LIST ITEMS
            addOnScrollListener(endScrollListener)

        }

        //GETTING USERS LIST FROM BACKEND ON PAGE LOAD
        getUsersList(0,false)

        //PULL TO REFRESH FOR RELOADING LIST
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            // The pagination state must be reset before page 0 is requested, or scrolling would go
            // on from the old page count. Setting isRefreshing to true is also the flag that makes
            // parseUsersData clear the old rows before it adds the new ones.
            override fun onRefresh() {
                //CLEARING END SCROLL LISTENER VALUES  -- PAGINATION
                endScrollListener.reset()
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
                    //SETTING REFRESH TRUE WHILE THE LIST RELOADS
                    isRefreshing = true
                }

                //GETTING USERS LIST FROM BACKEND
                getUsersList(0,false)
            }

        })
    }


    /**
     * Method calls API to get my profile views users lists
     */
    private fun getUsersList(pageNo:Int,showProgress:Boolean) {

        //CHECKING WHETHER USER HAS INTERNET CONNECTION OR NOT
        if (networkStatus?.isOnline(this) == true) {


            //IF USER HAS INTERNET CONNECTION THEN MAKING API CALL FOR PROFILE VIEWS
            try {
                // A new request object is built on every call, with this activity as its result
                // listener.
                val volleyCustomRequest =
                    VolleyCustomRequest(this)

                volleyCustomRequest.setMethodAndUrl(
                    VolleyCustomRequest.POST,
                    ApiUrls.get.myProfileViews
                )

                // ADDING LISTENER TO GET RESPONSE IN INTERFACE FUNCTIONS
                volleyCustomRequest.setServiceResultListener(this)

                val params = HashMap<String, String>()
                // If sessionMngmnt is null, the non-null assertion throws, the catch below logs it
                // and no request is sent.
                params["user_id"] = sessionMngmnt!!.userId
                params["latitude"] = sessionMngmnt!!.lat
                params["longitude"] = sessionMngmnt!!.lng
                params["limit"] = limit.toString()
                // Rows are skipped by offset rather than by page number, for example page 3
                // becomes offset 60.
                params["offset"] = (limit * pageNo).toString()
                volleyCustomRequest.setParams(params)
                // Every caller in this class passes false, so the request's own progress display
                // is never asked for here.
                volleyCustomRequest.executeRequest(codeGetUsers,showProgress)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            //MESSAGE BOX FOR INFO THAT USER HAS NO INTERNET CONNECTION
            Log.d("NOINTERNETCONNECTION", "MyProfileViewActivity")
            // When offline, no request is made, so the refresh spinner has to be stopped here or
            // it would keep spinning.
            CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))

            //IF USER HAS NO INTERNET CONNECTION, THEN STOPPING REFRESHING FOR PULL TO REFRESH
            if ( findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
                    //STOPPING REFRESH
                    isRefreshing = false
                }
            }

        }
    }


    /**
     *API RESULT
     */

    override fun onResult(resultResponse: String?, requestCode: Int) {
        try {
            val resultedJson = JSONObject(resultResponse)

            // A missing status reads as 0 through optInt, so it takes the failure branch.
            if (resultedJson.optInt("status") == 1) {


                // FOR USERS LIST
                if (requestCode == codeGetUsers) {
                    // getJSONArray throws JSONException if "data" is absent; the catch below then
                    // stops the spinner, hides the progress and shows the empty view if no rows.
                    val data = resultedJson.getJSONArray("data")
                    parseUsersData(data)
                }



            } else {

                //IF FAILS

                if  (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
                    //STOPPING REFRESHING FOR PULL TO REFRESH
                    if ( findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
                            //STOPPING REFRESH
                            isRefreshing = false
                        }
                    }
                }

                // optString returns an empty string when the server sends no message, so the toast
                // may be blank.
                if (requestCode == codeGetUsers) {
                    progressLayout?.visibility = View.GONE
                    if (usersList.isEmpty()) noData?.visibility = View.VISIBLE
                    //WARNING MESSAGE FOR USERS LIST
                    CustomToasts.get().warningToastShort(
                        this,
                        resultedJson.optString("message")
                    )
                }


            }
        } catch (e: JSONException) {

            //STOPPING REFRESHING FOR PULL TO REFRESH
            if  (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {

                if ( findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
                        //STOPPING REFRESH
                        isRefreshing = false
                    }
                }
            }
            progressLayout?.visibility = View.GONE
            if (usersList.isEmpty()) noData?.visibility = View.VISIBLE
            e.printStackTrace()
        }
    }

    /**
     *API FAIL
     */
    override fun onError(
        errorResponse: String?,
        errormessage1: String?,
        errormessage2: String?,
        errorCode: Int,
        requestCode: Int
    ) {
        // A failed request only stops the spinner; the rows already shown and the pagination state
        // stay as they were.
        if  (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
            //STOPPING REFRESHING FOR PULL TO REFRESH
            if ( findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
                    //STOPPING REFRESH
                    isRefreshing = false
                }
            }
        }
    }

    /**
     * Decides between a full reload and an append by checking the swipe layout's refresh state,
     * which onRefresh sets before it requests page 0.
     */
    private fun parseUsersData( data: JSONArray) {

        // Returns without changes if the swipe layout cannot be found, so nothing is parsed in
        // that case.
        if  (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) == null) {
            return
        }

        //CHECKING WHETHER LOAD IS FOR PULL TO REFRESH
        if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {

            //CLEARING USERS LIST
            clearLists()

            //STOPPING REFRESH
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }

        //CHECKING WHETHER DATA RETURNED FROM API
        if (data.length() == 0) {

            //IF DATA NOT RETURNED THEN STOPPING PAGINATION AS NO DATA AVAILABLE FROM BACKEND
            endScrollListener.noMorePages()

        } else {
            //IF DATA RETURNED THEN CALLING AGAIN PAGINATION FUNCTION
            endScrollListener.notifyMorePages()
        }

        // An empty page calls noMorePages and a non-empty one calls notifyMorePages, so scrolling
        // stops only after a page comes back with no rows. Each row is appended in server order.
        for (i in 0 until data.length()) {
            val obj = data.getJSONObject(i)
            // about_me is URL-decoded as UTF-8, so "Hi+there%21" becomes "Hi there!". The final
            // six constructor arguments are filled with empty strings.
            val userBean = UsersBean(
                obj.optString("full_name"),
                obj.optString("gender_id"),
                obj.optString("viewed_by_user_id"),
                obj.optString("user_image"),
                obj.optString("created_at"),
                obj.optString("distance"),
                urlDecodedOrRaw(obj.optString("about_me")),
                obj.optString("is_online"),
                obj.optString("photo_count"),
                obj.optString("city"),  //city
                obj.optString("state"),  //state
                obj.optString("country"),  //country
                obj.optString("age")
            ,obj.optString("is_verified"),
                obj.optString("is_vip")
                ,"","", "", "", "", ""
            )


            //ADDING ALL LIST VALUES INTO USERS LIST
            usersList?.add(userBean)
        }

        // The whole list is rebound after each page. The empty view is shown only when the full
        // list, not just this page, has no rows.
        findViewById<RecyclerView>(R.id.myProfileViewRecycler)?.adapter?.notifyDataSetChanged()

        //FOR PROGRESS
        progressLayout?.visibility = View.GONE


        //CHECKING WHETHER LIST IS EMPTY
        if (usersList.isEmpty()) {

            //IF LIST IS EMPTY THEN SHOWING NO DATA VIEW
            noData?.visibility = View.VISIBLE
        }else{
            //IF LIST HAS SOME VALUES THEN HIDING NO DATA VIEW
            noData?.visibility = View.GONE
        }

    }



    /**
     * INTERFACE OBJECT FOR SCROLL LOAD
     */
    private val endScrollListener = EndlessScrollListener(object :
        EndlessScrollListener.RefreshList {
        // The listener supplies the page number, and getUsersList turns it into the offset.
        override fun onRefresh(page: Int) {
            //LOADING NEXT PAGE OF USERS LIST
            getUsersList(page, false )


        }

    })

    /**
     * CLEAR ALL LIST ARRAY VALUES
     */
    private fun clearLists() {
        // clear keeps the same list instance the adapter reads, so the adapter stays bound to it.
        usersList.clear()
    }
}
