/*
 * Shows a two-column grid of gifts loaded from the server and sends the selected gifts to the user
 * whose id arrives in the launching intent's "toUserId" extra. onCreate builds the UI and starts
 * the first load, and a swipe-to-refresh reloads the grid. Both requests answer through onResult
 * or onError, which tell them apart by codeGetGifts and codeSendGifts. A JSON "status" of 1 means
 * success. The shared list backs SendGiftsAdapter, which keeps the selection that sendGiftProcess
 * reads.
 */
package com.dortevik.me.myGifts.sendGift

import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.chat.socket.SocketBaseActivity
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.AppUtils
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.ScreenNamesAndEvent

import kotlinx.android.synthetic.main.activity_send_gifts.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SendGiftsActivity : SocketBaseActivity(), VolleyCustomRequest.ServiceResultListener {

    /**
     * The same instance is handed to SendGiftsAdapter, so parseData changes it in place and then
     * notifies the adapter instead of building a new list.
     */
    private val list = ArrayList<SendGiftsBean>()
    /**
     * Request codes passed to executeRequest and handed back to onResult and onError, so one
     * listener can tell a list load from a send.
     */
    private val codeGetGifts = 1
    private val codeSendGifts = 2
    private var noData: LinearLayout? = null

    /**
     * Recipient id, empty until initUI reads it from the intent extras.
     */
    private var toUserId = ""
    private var progressLayout: LinearLayout? = null

    private var receivedGiftsUserRecycler: RecyclerView? = null

    private var adapter: SendGiftsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_gifts)
        initUI()

        // set the screen name for analytics
        VipFirebaseAnalytics.getInstance().setScreenName(
            this,
            ScreenNamesAndEvent.get.GIFTS_SCREEN,
            ""
        )
    }

    private fun initUI() {
        val bundle = intent.extras
        if (bundle != null) {
            toUserId = bundle.getString("toUserId")!!
        } else {
            finish()
        }

        backButton.setOnClickListener {
            finish()
        }

        sendGift.setOnClickListener {
            sendGiftProcess()
        }

        progressLayout = findViewById(R.id.progress_layout)
        noData = findViewById(R.id.noData)
        receivedGiftsUserRecycler = findViewById(R.id.sendGiftsRecycler)

        val layoutManager =
            GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false)

        receivedGiftsUserRecycler?.layoutManager = layoutManager
        adapter = SendGiftsAdapter(this, list)
        receivedGiftsUserRecycler?.adapter = adapter

        // The adapter is attached before this call, so the notify in parseData reaches the grid.
        getGifts()

        // Set up swipe refresh functionality
        swipeRefreshLayout.setOnRefreshListener {
            // The refreshing flag also tells parseData to clear the old entries before adding new
            // ones, so a refresh replaces the list instead of appending to it.
            swipeRefreshLayout.isRefreshing = true
            getGifts()
        }
    }

    private fun sendGiftProcess() {
        try {
            val selectedGiftList = ArrayList<String>()
            // Copies the adapter's selection. A null adapter gives an empty list, which the empty
            // check below rejects.
            selectedGiftList.addAll(adapter?.getSelectedGifts() ?: java.util.ArrayList())
            // Comparing with != true treats a null networkStatus the same as being offline.
            if (networkStatus?.isOnline(this) != true) {
                Log.d("NOINTERNETCONNECTION", "SendGiftActivity")
                if (swipeRefreshLayout.isRefreshing) {
                    swipeRefreshLayout.isRefreshing = false
                }
                CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
                return
            }
            if (selectedGiftList.isEmpty()) {
                CustomToasts.get().errorToastShort(this, getString(R.string.please_select_gifts))
                return
            }
            val volleyCustomRequest = VolleyCustomRequest(this)
            volleyCustomRequest.setMethodAndUrl(
                VolleyCustomRequest.POST,
                ApiUrls.get.sendGiftsUrl
            )
            volleyCustomRequest.setServiceResultListener(this)
            val map = HashMap<String, String>()
            AppUtils().encodeString(
                "${sessionMngmnt?.getUserId()}"
            )?.let { map.put("sent_by", it) }
            AppUtils().encodeString(toUserId)?.let { map.put("user_id", it) }
            // The ids are the list's toString with the brackets removed, so [3, 7] becomes "3, 7",
            // with a comma and a space between ids.
            map.put(
                "gift_ids",
                selectedGiftList.toString().replace("[", "").replace("]", "")
            )
            volleyCustomRequest.setParams(map)
            volleyCustomRequest.executeRequest(codeSendGifts, true)

            // The button is disabled once the request is queued, and onResult and onError both
            // turn it back on. Further taps therefore cannot start a second send while one is
            // pending.
            sendGift.isEnabled = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getGifts() {
        if (networkStatus?.isOnline(this) == true) {
            val volleyCustomRequest = VolleyCustomRequest(this)
            volleyCustomRequest.setMethodAndUrl(
                VolleyCustomRequest.POST,
                ApiUrls.get.getGiftsListUrl
            )
            volleyCustomRequest.setServiceResultListener(this)
            val map = HashMap<String, String>()
            // Only language values "1" and "2" are forwarded. Any other value sends the request
            // without a language_id.
            if (sessionMngmnt?.getKeyLanguage() == "1") {
                map.put("language_id", "1")
            } else if (sessionMngmnt?.getKeyLanguage() == "2") {
                map.put("language_id", "2")
            }
            volleyCustomRequest.setParams(map)
            volleyCustomRequest.executeRequest(codeGetGifts, false)
        } else {
            Log.d("NOINTERNETCONNECTION", "SendGiftActivity2")
            if (swipeRefreshLayout.isRefreshing) {
                swipeRefreshLayout.isRefreshing = false
            }
            CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
        }
    }

    override fun onResult(resultResponse: String?, requestCode: Int) {
        // This runs for both request codes, so a list load also re-enables the button.
        sendGift.isEnabled = true
        try {
            Log.d("Base64.decode", resultResponse)
            // Responses for both known codes are Base64 text that decodes to UTF-8 JSON. Any other
            // code is parsed as it arrives.
            val encodeStr =
                if (requestCode == codeGetGifts || requestCode == codeSendGifts) {
                    String(Base64.decode(resultResponse, Base64.DEFAULT), Charsets.UTF_8)
                } else {
                    resultResponse.toString()
                }

            val jsonObject = JSONObject(encodeStr)
            // Any status other than 1 stops the refresh spinner and shows the server's message as
            // a warning, without changing the list.
            if (jsonObject.optInt("status") == 1) {
                if (requestCode == codeGetGifts) {
                    val jsonArray = jsonObject.getJSONArray("data")
                    parseData(jsonArray)
                } else if (requestCode == codeSendGifts) {
                    // to log the event in firebase
                    val params = Bundle()
                    params.putString(
                        ScreenNamesAndEvent.get.onSuccessfullGiftSent,
                        ScreenNamesAndEvent.get.onSuccessfullGiftSent
                    )
                    VipFirebaseAnalytics.getInstance().eventLog(
                        this@SendGiftsActivity,
                        params,
                        ScreenNamesAndEvent.get.onSuccessfullGiftSent
                    )

                    Toast.makeText(this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show()
                    // After a successful send, the screen closes and returns to whatever launched
                    // it.
                    finish()
                }
            } else {
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing) {
                    swipeRefreshLayout.isRefreshing = false
                }
                CustomToasts.get().warningToastShort(this, jsonObject.optString("message"))
            }
        } catch (e: JSONException) {
            e.stackTrace
            // A body that cannot be parsed only stops the spinner, and no message is shown to the
            // user.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing) {
                swipeRefreshLayout.isRefreshing = false
            }
        }
    }

    override fun onError(
        errorResponse: String?,
        errormessage1: String?,
        errormessage2: String?,
        errorCode: Int,
        requestCode: Int
    ) {
        // A failed request restores the button and the spinner so the user can try again.
        sendGift.isEnabled = true
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    private fun parseData(jsonArray: JSONArray) {

        // Returns before touching the list when the synthetic swipeRefreshLayout view is
        // unavailable.
        if (swipeRefreshLayout == null) return
        if (swipeRefreshLayout.isRefreshing) {
            list.clear()
            swipeRefreshLayout.isRefreshing = false
        }

        // Each entry becomes an unselected bean. Missing fields become empty strings through
        // optString.
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)

            val sendGiftsBean = SendGiftsBean(
                jsonObject.optString("name"), jsonObject.optString("gift_image"),
                jsonObject.optString("gift_id"), false
            )

            list.add(sendGiftsBean)

        }
        if (sendGiftsRecycler != null)
            sendGiftsRecycler.adapter?.notifyDataSetChanged()
        adapter?.notifyDataSetChanged()
        // Hides the loading overlay once a parse has finished.
        progressLayout?.visibility = View.GONE
        checkNoData()
    }

    private fun checkNoData() {
        // The empty-state view is shown when the server returned no gifts, for example an empty
        // "data" array.
        if (list.isEmpty()) {
            noData?.visibility = View.VISIBLE
        } else {
            noData?.visibility = View.GONE
        }
    }

    /**
     * Required by SocketBaseActivity. This screen does nothing with socket results.
     */
    override fun onSocketApiResult(requestCode: Int, vararg args: Any) {
    }
}
