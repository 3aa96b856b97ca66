/*
 * Fetches the FAQ entries for the session's language and shows them in a vertical RecyclerView.
 * initUI binds the adapter to the shared list once and then calls getList, which posts the
 * language id tagged with codeGetList. onResult checks the status and the request code, then hands
 * the data array to parseUsersData. parseUsersData appends one FaqBean per entry, refreshes the
 * adapter and hides the progress layout. Because the adapter holds this same list instance, new
 * rows must be added to list rather than put in a new list.
 */
package com.dortevik.me.faq

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.chat.socket.SocketBaseActivity
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.ScreenNamesAndEvent
import kotlinx.android.synthetic.main.activity_faq.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FaqActivity : SocketBaseActivity(), VolleyCustomRequest.ServiceResultListener {

    private var progressLayout: LinearLayout? = null
    private var noData: LinearLayout? = null
    /**
     * Shared by reference with FaqAdapter, so appending here and then notifying the adapter is how
     * new rows appear.
     */
    private val list = ArrayList<FaqBean>()

    private val codeGetList = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        initUI()
        VipFirebaseAnalytics.getInstance().setScreenName(this, ScreenNamesAndEvent.get.FAQ_SCREEN, "")
    }

    private fun initUI(){
        backButton.setOnClickListener { finish() }
        progressLayout = findViewById(R.id.progressLayout)
        noData = findViewById(R.id.noData)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        faqRecycler?.layoutManager = layoutManager
        val adapter = FaqAdapter(this, list)
        faqRecycler?.adapter = adapter
        // Called with false for showLoader; progressLayout is hidden only by parseUsersData after
        // a successful reply.
        getList(false)
    }

    private fun getList(showLoader: Boolean) {
        if (networkStatus?.isOnline(this) == true) {
            val volleyCustomRequest = VolleyCustomRequest(this)
            volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.faqUrl)
            volleyCustomRequest.setServiceResultListener(this)
            val hashMap = HashMap<String, String>()
            // If sessionMngmnt is null, the safe call yields null, and toString turns it into the
            // text "null", which is then sent as language_id.
            hashMap["language_id"] = sessionMngmnt?.getKeyLanguage().toString()
            volleyCustomRequest.setParams(hashMap)
            volleyCustomRequest.executeRequest(codeGetList, showLoader)
        } else {
            Log.d("NOINTERNETCONNECTION", "FAQActivity")
            CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
        }
    }

    private fun parseUsersData(dataArray: JSONArray){
        val length = dataArray.length()
        // Entries are appended without clearing the list first; an empty array adds nothing but
        // still hides the progress layout.
        for (i in 0 until length) {
            val dataObject = dataArray.getJSONObject(i)
            val faqBean = FaqBean(dataObject.optString("faq_id"),
                    dataObject.optString("question"), dataObject.optString("answer"))
            list.add(faqBean)
        }
        faqRecycler?.adapter?.notifyDataSetChanged()
        progressLayout?.visibility=View.GONE

    }

    override fun onResult(resultResponse: String?, requestCode: Int) {
        try {
            val jsonData = JSONObject(resultResponse)
            if (jsonData.optInt("status") == 1) {
                if (requestCode == codeGetList){
                    // getJSONArray throws JSONException when data is absent or is not an array;
                    // the catch then ends the method, leaving the list and progress layout
                    // unchanged.
                    val dataArray = jsonData.getJSONArray("data")
                    parseUsersData(dataArray)
                }
            } else {
                CustomToasts.get().warningToastShort(this, jsonData.optString("message"))
            }
        } catch (e: JSONException) {
            e.stackTrace
        }
    }

    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {
    }

    override fun onSocketApiResult(requestCode: Int, vararg args: Any) {
    }
}
