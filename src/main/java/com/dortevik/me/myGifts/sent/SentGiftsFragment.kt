package com.dortevik.me.myGifts.sent

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.baseClasses.BaseFragment
import com.dortevik.home.nearBy.UsersBean
import com.dortevik.me.myGifts.GiftsAdapter
import com.dortevik.me.myGifts.GiftsBean
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.ScreenNamesAndEvent
import com.dortevik.views.CustomTextView

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SentGiftsFragment : BaseFragment(), SentGiftsAdapter.OnSendGreetingsAction,
    GiftsAdapter.OnGiftsAction,
    VolleyCustomRequest.ServiceResultListener {

    private var sentGiftsUserRecycler: RecyclerView? = null
    private var progressLayout: LinearLayout? = null
    private var noData: LinearLayout? = null
    private var adapter: SentGiftsAdapter? = null
    private var giftsProgressLayout: LinearLayout? = null
    private var giftsNoData: LinearLayout? = null
    private val limit = 20
    /**
     * Request codes tell onResult which call a response belongs to; the two values must differ.
     */
    private val codeGetGifts = 1
    private val codeGetUserByGifts = 2

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sent_gifts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        intiUI(view)
        VipFirebaseAnalytics.getInstance()?.setScreenName(activity,ScreenNamesAndEvent.get.SEND_GIFT_SCREEN,"")

    }


    /**
     * initialize all UI layouts of sent gifts fragment
     */
    private fun intiUI(view: View) {
        progressLayout = view.findViewById(R.id.progressLayout)
        noData = view.findViewById(R.id.noData)
        giftsProgressLayout = view.findViewById(R.id.giftsProgressLayout)
        giftsNoData = view.findViewById(R.id.giftsNoData)

        //set up for sent gifts list
        /**
         * set layout manager to gifts recycler view
         */
        val giftLayoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        // requireView() can be used here because intiUI runs from onViewCreated, after
        // onCreateView has returned the view.
        requireView().findViewById<RecyclerView>(R.id.giftsRecycler)?.setLayoutManager(giftLayoutManager)

        /**
         * set adapter to gifts recycler view
         */
        requireView().findViewById<RecyclerView>(R.id.giftsRecycler)?.setAdapter(
            GiftsAdapter(
                activity as Context, giftList, this
            )
        )
        // The request is asynchronous, so its result is parsed after intiUI returns, by which
        // point the user recycler and its adapter below are set up.
        sentGifts() //call API for get sent gifts

        sentGiftsUserRecycler = view.findViewById(R.id.sentGiftsUserRecycler)
        /**
         * set layout manager to user recycler view
         */
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        sentGiftsUserRecycler?.setLayoutManager(layoutManager)

        /**
         * set adapter to user recycler view
         */
        adapter = SentGiftsAdapter(activity as Context, userList)
        adapter?.setOnSendGreetingsActionListener(this)
        sentGiftsUserRecycler?.setAdapter(adapter)

    }

    /**
     * API for fetching gifts list
     * this api is called from intiUI()
     */
    private fun sentGifts() {
        // When offline, only a toast is shown, and the progress layouts keep their current
        // visibility.
        if (getNetworkStatus()?.isOnline(activity as Context) == true) {

            //set api url
            val request = VolleyCustomRequest(activity as Context)
            request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.sentGiftsUrl)
            request.setServiceResultListener(this)

            val map = HashMap<String, String>()
            // If getUserId() yields null, toString() sends the text "null".
            map["user_id"] = getSessionMngmnt()?.getUserId().toString()
            // One page is fetched from offset 0, with 200 gifts at most.
            map["limit"] = "200" //constant limit fetches 200 gifts from backend
            map["offset"] = "0"

            request.setParams(map)
            request.executeRequest(codeGetGifts, false)

        } else {
            Log.d("NOINTERNETCONNECTION", "SendGiftFragment")
            CustomToasts.get().errorToastShort(
                activity,
                getString(R.string.no_internet)
            )
        }
    }


    private val giftList: ArrayList<GiftsBean> = ArrayList()

    /**
     * implemented from below @Link GiftsAdapter.OnGiftsAction for getting selected gift
     */
    override fun onGiftsClicked(position: Int, giftId: String?) {
        // giftId is not used; the gift id is read from giftList at the same position, so the
        // adapter's order must match giftList.
        getSentGiftUsers(position)
    }

    /**
     * API for fetching gifted user to selected gifts
     * this api is called from onGiftsClicked() and parseGiftsData()
     * to get user it takes gift_id and user_id
     */
    private fun getSentGiftUsers(position: Int) {
        if (getNetworkStatus()?.isOnline(activity as Context) == true) {

            //clear the list
            userList.clear()
            adapter?.notifyDataSetChanged()
            // The user progress layout stays visible until checkNoUsers hides it after a
            // successful parse.
            progressLayout?.visibility = View.VISIBLE

            //set api url
            val request = VolleyCustomRequest(activity as Context)
            request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.sentGiftsUsersUrl)
            request.setServiceResultListener(this)

            val map = HashMap<String, String>()
            map["user_id"] = getSessionMngmnt()?.getUserId().toString()
            // position must be a valid index into giftList, or get() throws
            // IndexOutOfBoundsException.
            map["gift_id"] = giftList.get(position).giftId

            request.setParams(map)
            request.executeRequest(codeGetUserByGifts, false)

        } else {
            Log.d("NOINTERNETCONNECTION", "SendGiftFragment2")
            CustomToasts.get().errorToastShort(
                activity,
                getString(R.string.no_internet)
            )
        }
    }


    private val userList: ArrayList<UsersBean> = ArrayList()

    override fun onError(
        errorResponse: String?,
        errormessage1: String?,
        errormessage2: String?,
        errorCode: Int,
        requestCode: Int
    ) {
        if (!isAdded || view == null) return
        when (requestCode) {
            codeGetGifts -> checkNoData()
            codeGetUserByGifts -> checkNoUsers()
        }
    }

    /**
     * required callback from [VolleyCustomRequest.ServiceResultListener] for api result
     * get the data from API in @param resultResponse
     * @param requestCode for distinguish result on events
     */
    override fun onResult(resultResponse: String?, requestCode: Int) {
        if (!isAdded || view == null) return
        try {

            val jsonResponse = JSONObject(resultResponse)
            // status is compared as a string, so only "1" counts as success; anything else shows
            // the message, which is empty when the key is absent.
            if (jsonResponse.optString("status") == "1") {

                /**
                 * get the data object from APIS & call parse function
                 */
                if (requestCode == codeGetGifts) {
                    // getJSONArray throws if "data" is missing or not an array; the catch below
                    // then leaves the lists unchanged and the progress layouts as they were.
                    val jsonArray = jsonResponse.getJSONArray("data")
                    parseGiftsData(jsonArray)

                } else if (requestCode == codeGetUserByGifts) {
                    val jsonArray = jsonResponse.getJSONArray("data")
                    parseUserByGiftsData(jsonArray)

                }
            } else {
                /**
                 * any error came from backend it will display on Toast
                 */
                CustomToasts.get().errorToastShort(
                    activity,
                    jsonResponse.optString("message"))
            }
        } catch (e: JSONException) {
            e.stackTrace
        }
    }


    /**
     * parse @param getData JSON DATA for gifts list
     */

    private fun parseGiftsData(getData: JSONArray) {
        // The list is replaced rather than appended, as a view made again asks for the gifts
        // again. An empty array leaves giftList empty, so checkNoData shows the no-gifts view.
        giftList.clear()
        for (index in 0..getData.length() - 1) {
            val data = getData.optJSONObject(index)

            //add the data of gifts after parsing in list
            giftList.add(
                GiftsBean(
                    data.optString("name"),
                    data.optString("gift_image"),
                    data.optString("count"),
                    data.optString("gift_id"),
                    false
                )
            )
        }
        /**
         * select the first gift and load its users
         */
        if (giftList.isNotEmpty() && activity != null && isAdded) {
            // The first gift is marked selected so it shows as chosen, and its users load straight
            // away.
            giftList.get(0).isSelected = true
            getSentGiftUsers(0)
        }
        requireView().findViewById<RecyclerView>(R.id.giftsRecycler)?.adapter?.notifyDataSetChanged()
        checkNoData()
    }

    /**
     * parse @param getData JSON DATA for fetching users who send gifts
     */
    private fun parseUserByGiftsData(getData: JSONArray) {
        //clear list
        userList.clear()
        // The list was already cleared in getSentGiftUsers; clearing again here means only this
        // response's users are shown.
        for (index in 0..getData.length() - 1) {
            val data = getData.optJSONObject(index)

            //add the data of gifts users after parsing in list
            val user = UsersBean(
                data.optString("full_name"), data.optString("short_gender_text"), data.optString("user_id"),
                    data.optString("user_image"), data.optString("created_at"), data.optString("distance"),
                    data.optString("about_me"), data.optString("is_online"), data.optString("gift_sent_count"),
                    data.optString("city"), data.optString("state"), data.optString("country"),
                    data.optString("age"), data.optString("is_verified"),
                    data.optString("is_vip"), "","","","", "", "")

            userList.add(user)
        }
        sentGiftsUserRecycler?.adapter?.notifyDataSetChanged()
        checkNoUsers()
    }

    /**
     * With no gifts, no user request is made, so both progress layouts are hidden here; otherwise
     * only the gifts progress is hidden, and the user progress is left to checkNoUsers.
     */
    private fun checkNoData() {
        if (giftList.isEmpty()) {
            requireView().findViewById<CustomTextView>(R.id.noGifts)?.visibility = View.VISIBLE
            giftsProgressLayout?.visibility = View.GONE
            progressLayout?.visibility = View.GONE
        } else {
            requireView().findViewById<CustomTextView>(R.id.noGifts)?.visibility = View.GONE
            giftsProgressLayout?.visibility = View.GONE
        }
    }

    /**
     * Both branches hide the user progress; only the no-data view depends on whether the list is
     * empty.
     */
    private fun checkNoUsers() {
        if (userList.isEmpty()) {
            noData?.visibility = View.VISIBLE
            progressLayout?.visibility = View.GONE
        } else {
            noData?.visibility = View.GONE
            progressLayout?.visibility = View.GONE
        }
    }


    /**
     * implemented from below @Link SentGiftsAdapter.OnSendGreetingsAction for sending greetings to gifted user
     */
    override fun onSendGreetingsClicked(position: Int) {

    }


}
