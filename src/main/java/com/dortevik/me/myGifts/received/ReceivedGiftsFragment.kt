/*
 * Shows the gifts the signed-in user has received as a horizontal strip of gift types and, below
 * it, a vertical list of the users who sent the selected gift. Setting up the view starts a
 * request for the gifts; its reply fills giftList, marks the first gift selected and asks for that
 * gift's senders, whose reply fills userList. Tapping a gift asks for its senders again, and
 * tapping send greetings on a sender posts a greeting and then marks that row. All three requests
 * report to the same onResult and onError, which tell them apart by request code and ignore any
 * reply that arrives after the fragment has lost its view.
 */
package com.dortevik.me.myGifts.received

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
import com.dortevik.utils.NotificationUtils
import com.dortevik.utils.RemovePush
import com.dortevik.utils.ScreenNamesAndEvent
import com.dortevik.views.CustomTextView

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ReceivedGiftsFragment  : BaseFragment(), ReceivedGiftsAdapter.OnSendGreetingsAction, GiftsAdapter.OnGiftsAction,
    VolleyCustomRequest.ServiceResultListener {
    private var receivedGiftsUserRecycler: RecyclerView? = null
    private var adapter: ReceivedGiftsAdapter? = null
    private val limit: Int = 20
    /**
     * One listener serves all three requests, so these distinct codes are the only way onResult
     * and onError know which reply they hold.
     */
    private val codeGetGifts = 1
    private val codeGetUserByGifts = 2
    private val codeSendGreetingsGifts = 3
    /**
     * Shared with ReceivedGiftsAdapter; it is cleared and refilled in place so the adapter keeps
     * seeing the same list.
     */
    private val userList = ArrayList<UsersBean>()
    private val giftList = ArrayList<GiftsBean>()
    private var progressLayout: LinearLayout? = null
    private var giftsProgressLayout: LinearLayout? = null
    private var noData: LinearLayout? = null
    private var giftsNoData: LinearLayout? = null
    /**
     * Kept because the greeting reply carries only a request code, not the row; a second tap
     * before the first reply overwrites it, so that reply updates the row tapped last.
     */
    private var sendGreetingsPosition: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_received_gifts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        intiUI(view)
        // Clears pending notifications of both received-gift kinds, since opening this screen
        // shows what they announced.
        RemovePush.removeNotification(activity, NotificationUtils.RECEIVE_GIFT)
        RemovePush.removeNotification(activity, NotificationUtils.RECEIVE_GIFTS)
        activity?.let {
            VipFirebaseAnalytics.getInstance().setScreenName(it, ScreenNamesAndEvent.get.RECEIVE_GIFT_SCREEN, "")
        }
    }

    private fun intiUI(view: View) {
        progressLayout = view.findViewById(R.id.progressLayout)
        noData = view.findViewById(R.id.noData)
        giftsProgressLayout = view.findViewById(R.id.giftsProgressLayout)
        giftsNoData = view.findViewById(R.id.giftsNoData)
        requireView().findViewById<RecyclerView>(R.id.giftsRecycler)?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.giftsRecycler)?.adapter = GiftsAdapter(activity, giftList, this)
        // This runs before the sender list's adapter is set; reply paths that touch that adapter
        // use null-safe calls.
        receivedGifts()
        receivedGiftsUserRecycler = view.findViewById(R.id.receivedGiftsUserRecycler)
        receivedGiftsUserRecycler?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        adapter = ReceivedGiftsAdapter(activity, userList)
        adapter?.setOnSendGreetingsActionListener(this)
        receivedGiftsUserRecycler?.adapter = adapter
    }

    private fun receivedGifts(){
        val activity = activity?: return
        if(getNetworkStatus()?.isOnline(activity) != true){
            Log.d("NOINTERNETCONNECTION","ReceivedGiftsFragment")
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
            return
        }
        val serviceCall = VolleyCustomRequest(activity)
        serviceCall.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.receivedGiftsUrl)
        serviceCall.setServiceResultListener(this)
        val params = HashMap<String, String>()
        // Without a session an empty user id is sent rather than skipping the request.
        params["user_id"] = sessionMngmnt?.userId ?: ""
        // Asks for up to 200 gifts from the first one, with no paging.
        params["limit"] = "200"
        params["offset"] = "0"
        serviceCall.setParams(params)
        serviceCall.executeRequest(codeGetGifts, false)
    }

    override fun onSendGreetingsClicked(position: Int) {
        sendGreetingsPosition = position
        sendGreetingsApi(position)
    }

    /**
     * The position must still index userList; the list is replaced whenever another gift is
     * chosen.
     */
    private fun sendGreetingsApi(position: Int){
        if(getNetworkStatus()?.isOnline(activity) != true){
            Log.d("NOINTERNETCONNECTION","ReceivedGiftsFragment2")
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
            return
        }
        val serviceCall = VolleyCustomRequest(activity)
        serviceCall.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.sendGreetingsUrl)
        serviceCall.setServiceResultListener(this)
        val params = HashMap<String, String>()
        params["user_id"] = sessionMngmnt?.userId ?: ""
        params["id"] = userList[position].lastSeen.toString()
        serviceCall.setParams(params)
        serviceCall.executeRequest(codeSendGreetingsGifts, true)
    }

    override fun onGiftsClicked(position: Int, giftId: String) {
        getReceivedGiftUsers(position)
    }

    override fun onResult(resultResponse: String?, requestCode: Int) {
        // Replies can land after the user leaves; without this guard requireView and the layout
        // fields would be used on a fragment with no view.
        if (!isAdded || view == null) return
        try {
            val mainObject = JSONObject(resultResponse)
            // Status is compared as the string "1"; any other value shows the server's message as
            // an error toast.
            if (mainObject.optString("status") == "1") {
                if (requestCode == codeGetGifts) {
                    val data = mainObject.getJSONArray("data")
                    parseGiftsData(data)
                }
                else if (requestCode == codeGetUserByGifts) {
                    val data = mainObject.getJSONArray("data")
                    parseUserByGiftsData(data)
                }
                else if (requestCode == codeSendGreetingsGifts) {
                    // A null sendGreetingsPosition or an index past the current userList throws
                    // here and is only printed, so the reply then changes nothing.
                    try {
                        // Setting isVip to "1" and redrawing is how the row shows that a greeting
                        // went out.
                        userList[sendGreetingsPosition!!].isVip = "1"
                        adapter?.notifyDataSetChanged()
                        CustomToasts.get().successToastShort(activity, mainObject.optString("message"))
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }
            } else
                CustomToasts.get().errorToastShort(activity, mainObject.optString("message"))
        } catch (e: JSONException) {
            // A malformed reply ends here without touching the views, so any visible progress
            // indicator stays shown.
            e.stackTrace
        }
    }

    private fun parseGiftsData(data: JSONArray){
        // The list is replaced rather than appended, as a view made again asks for the gifts
        // again.
        giftList.clear()
        for(i in 0 until data.length()){
            val dataObject = data.optJSONObject(i)
            giftList.add(GiftsBean(dataObject.optString("name"),
                    dataObject.optString("gift_image"),
                    dataObject.optString("count"),
                    dataObject.optString("gift_id"), false))
        }
        if(giftList.isNotEmpty()){
            // Selects the first gift and loads its senders; for example, a reply with three gifts
            // marks index 0 and requests the users who sent that gift. An empty reply requests no
            // users.
            giftList[0].isSelected = true
            getReceivedGiftUsers(0)
        }
        requireView().findViewById<RecyclerView>(R.id.giftsRecycler)?.adapter?.notifyDataSetChanged()
        checkNoData()
    }

    private fun parseUserByGiftsData(data: JSONArray){
        userList.clear()
        for(i in 0 until data.length()){
            val dataObject = data.optJSONObject(i)
            // Fields the reply lacks are filled with the six trailing empty strings, and
            // created_date is passed through the feed-time formatter before it is stored.
            val bean = UsersBean(dataObject.optString("full_name"),
                dataObject.optString("short_gender_text"),
                dataObject.optString("sent_by_id"),
                dataObject.optString("user_image"),
                dataObject.optString("id"),
                dataObject.optString("distance"),
                dataObject.optString("about_me"),
                dataObject.optString("is_online"),
                getAppUtils().getFormattedDateFeedTime(dataObject.optString("created_date")),
                dataObject.optString("city"),
                dataObject.optString("state"),
                dataObject.optString("country"),
                dataObject.optString("age"),
                dataObject.optString("is_verified"),
                dataObject.optString("is_greeting_sent"),
                "", "", "", "", "", "")
            userList.add(bean)
        }
        receivedGiftsUserRecycler?.adapter?.notifyDataSetChanged()
        checkNoUsers()
    }

    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {
        if (!isAdded || view == null) return
        // Only the two list requests settle their empty or progress states on failure; a failed
        // greeting has no branch and shows nothing.
        when (requestCode) {
            codeGetGifts -> checkNoData()
            codeGetUserByGifts -> checkNoUsers()
        }
    }

    private fun getReceivedGiftUsers(giftPosition: Int){
        // Also reached from a reply callback, so it checks that the fragment is still attached
        // before using activity.
        if(activity==null||!isAdded) { return }
        if(getNetworkStatus()?.isOnline(activity) != true){
            Log.d("NOINTERNETCONNECTION","ReceivedGiftsFragment3")
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
            return
        }
        // The old senders are cleared and drawn away before the request, so while it runs the list
        // shows only the progress layout rather than another gift's users.
        userList.clear()
        adapter?.notifyDataSetChanged()
        progressLayout?.visibility = View.VISIBLE
        val serviceCall = VolleyCustomRequest(activity)
        serviceCall.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.receivedGiftsUsersUrl)
        serviceCall.setServiceResultListener(this)
        val params = HashMap<String, String>()
        params["user_id"] = sessionMngmnt?.userId ?: ""
        // giftPosition must index giftList; it comes from the gift adapter's click or from index 0
        // after a non-empty reply.
        params["gift_id"] = giftList[giftPosition].giftId
        serviceCall.setParams(params)
        serviceCall.executeRequest(codeGetUserByGifts, false)
    }

    /**
     * Both branches hide both progress layouts; the only difference is whether the noGifts text is
     * shown.
     */
    private fun checkNoData(){
        if(giftList.isEmpty()){
            requireView().findViewById<CustomTextView>(R.id.noGifts)?.visibility = View.VISIBLE
            progressLayout?.visibility = View.GONE
            giftsProgressLayout?.visibility = View.GONE
        }else{
            requireView().findViewById<CustomTextView>(R.id.noGifts)?.visibility = View.GONE
            giftsProgressLayout?.visibility = View.GONE
            progressLayout?.visibility = View.GONE
        }
    }

    /**
     * Called after each sender reply or failure, so it always hides progressLayout and shows
     * noData only when the list came back empty.
     */
    private fun checkNoUsers(){
        if(userList.isEmpty()){
            noData?.visibility = View.VISIBLE
            progressLayout?.visibility = View.GONE
        }else{
            noData?.visibility = View.GONE
            progressLayout?.visibility = View.GONE
        }
    }

}
