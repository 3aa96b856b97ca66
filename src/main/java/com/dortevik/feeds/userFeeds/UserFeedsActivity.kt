/*
 * Shows the feeds posted by a single user, loaded from the server a page at a time, and lets the
 * viewer like or unlike a feed, open its details or report it. initUI reads the user from the
 * launching intent, wires the list, and loads page 0. Later pages come from endless scrolling, and
 * a fresh page 0 comes from pull-to-refresh. Every Volley response arrives in onResult and is
 * routed by its request code: -1 for page loads, and for likes the list position stored in
 * codeLikeFeeds. Sticky EventBus subscribers, registered in onCreate and unregistered in
 * onDestroy, apply feed edits and removals made on other screens to feedList.
 */
package com.dortevik.feeds.userFeeds

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.dortevik.R
import com.dortevik.chat.socket.SocketBaseActivity
import com.dortevik.feeds.MyFeedsBean
import com.dortevik.feeds.feedDetails.FeedDetailsActivity
import com.dortevik.feeds.myFeeds.RemoveMyFeedEvent
import com.dortevik.feeds.publicFeeds.RemovePublicFeedEvent
import com.dortevik.feeds.publicFeeds.RemovePublicFeedRepotedEvent
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.report.ReportActivity
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.EndlessScrollListener
import com.dortevik.views.CustomTextView

import java.net.URLDecoder

import kotlinx.android.synthetic.main.activity_user_feeds.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/*
  Purpose of screen: To list down the feeds posted by a single user. Users can like/unlike
  and report feeds.
*/
class UserFeedsActivity : SocketBaseActivity(), VolleyCustomRequest.ServiceResultListener,
    UserFeedsAdapter.FeedListener {

    /**
     * Backing list shared with UserFeedsAdapter. Every insert, remove or replace here must be
     * followed by an adapter notify call.
     */
    private val feedList = mutableListOf<MyFeedsBean>()
    private var adapter: UserFeedsAdapter? = null
    /**
     * Page size sent to the server. It is also the multiplier that turns a page number into an
     * offset.
     */
    private val limit = 20
    /**
     * Request code for page loads. It is -1 so it cannot equal codeLikeFeeds, which holds a list
     * position of 0 or more once a like is sent.
     */
    private val codeGetFeeds = -1
    /**
     * Holds the position of the feed in the latest like request and doubles as that request's
     * code. onResult and onError use it both to match the response and to index feedList.
     */
    private var codeLikeFeeds = 2
    /**
     * Position of the feed whose option menu was last opened.
     */
    private var feedPosition = 0
    private var userId: String? = null
    private var userName: String? = null

    /**
     * Calls onRefresh with the next page number when scrolling nears the end. The bottom spinner
     * is shown before the request; onResult or onError hides it.
     */
    private val endScrollListener = EndlessScrollListener(object :
        EndlessScrollListener.RefreshList {
        override fun onRefresh(pageNo: Int) {
            setLoadingMore(1)
            getFeeds(pageNo)
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_feeds)

        // Must run before any sticky event can be delivered. onDestroy must unregister it, or the
        // bus keeps a reference to the finished activity.
        EventBus.getDefault().register(this)

        initUI()
    }

    // This method is used to initialize UI
    private fun initUI() {
        backButton.setOnClickListener {
            finish()
        }

        // Setting up RecyclerView with Linear Layout manager
        val staggeredGridLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        userFeedsRecycler?.layoutManager = staggeredGridLayoutManager
        adapter = UserFeedsAdapter(this, feedList, this)
        userFeedsRecycler?.adapter = adapter
        userFeedsRecycler?.addOnScrollListener(endScrollListener)
        // userId and userName come from the launching screen. Without extras, userId stays null
        // and the request below still runs.
        val bundle = intent.extras
        if (bundle != null) {
            userId = bundle.getString("userId")
            userName = bundle.getString("userName")
            titleText.text = userName + getString(R.string.users_feeds_title)
        }

        // The first load happens with no refresh in progress, so parseMyMatchesData appends to the
        // empty list.
        getFeeds(0)
        swipeRefreshLayout.setOnRefreshListener {
            // Resetting the scroll listener first keeps its page counter aligned with the reloaded
            // page 0. Setting isRefreshing is what makes parseMyMatchesData clear the old items
            // before adding the new ones.
            endScrollListener.reset()
            swipeRefreshLayout.isRefreshing = true
            getFeeds(0)
        }
    }

    // This method is used to get feed
    private fun getFeeds(pageNo: Int) {
        // With no connection, no request is sent. The refresh spinner is stopped so it does not
        // spin forever.
        if (networkStatus?.isOnline(this) == true) {
            val volleyCustomRequest = VolleyCustomRequest(this)
            volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.getFeeds)
            volleyCustomRequest.setServiceResultListener(this)
            val params = HashMap<String, String>()
            params["user_id"] = "$userId"
            params["myfeeds"] = "1"
            params["limit"] = "$limit"
            // Offset is limit times pageNo, so page 0 gives 0 and page 3 gives 60.
            params["offset"] = "${limit * pageNo}"
            volleyCustomRequest.setParams(params)
            volleyCustomRequest.executeRequest(codeGetFeeds, false)
        } else {
            if (swipeRefreshLayout.isRefreshing) swipeRefreshLayout.isRefreshing = false
            Log.d("NOINTERNETCONNECTION", "UserFeedsActivity")
            CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
        }
    }

    // This method is used to set progress to the bottom of the list
    private fun setLoadingMore(show: Int) {
        // loadingMore can be null if the view is gone, so it is checked before use. 1 shows the
        // spinner, and any other value hides it.
        if (loadingMore != null) {
            if (show == 1) {
                loadingMore.visibility = View.VISIBLE
            } else {
                loadingMore.visibility = View.GONE
            }
        }
    }

    // This method is used to send a like/unlike request for the feed
    override fun onLikeClicked(position: Int) {
        val volleyCustomRequest = VolleyCustomRequest(this)
        volleyCustomRequest.setMethodAndUrl(
            VolleyCustomRequest.POST, ApiUrls.get.likeFeed
        )
        volleyCustomRequest.setServiceResultListener(this)
        val params = HashMap<String, String>()
        // Likes are sent as the signed-in user, not as the user whose feeds are listed.
        params["user_id"] = sessionMngmnt?.userId ?: ""
        params["feed_id"] = "${feedList[position].id}"
        // The request type is the opposite of the current state. An isLike of "1" sends type "2",
        // "2" sends type "1", and any other value sends no type.
        if (feedList[position].isLike == "1") {
            params["type"] = "2"
        }
        if (feedList[position].isLike == "2") {
            params["type"] = "1"
        }
        volleyCustomRequest.setParams(params)
        // The position becomes the request code, so a later like overwrites the earlier one. Only
        // the latest like's response is matched in onResult.
        codeLikeFeeds = position
        volleyCustomRequest.executeRequest(codeLikeFeeds, false)
    }

    // This method is used to detect item click
    override fun onCardClicked(position: Int) {
        // The detail screen receives the feed as JSON along with its list position. feedFrom 2
        // marks this screen as the source, and a UserFeedEvent carries any changes back to that
        // position.
        startActivity(
            Intent(
                this,
                FeedDetailsActivity::class.java
            ).putExtra("feedBean", Gson().toJson(feedList[position]))
                .putExtra("feedPosition", position).putExtra("feedFrom", 2)
        )
    }


    // This method is used for handle result of requested api
    override fun onResult(resultResponse: String?, requestCode: Int) {
        // Any response ends the bottom loading state, whichever request it answers.
        setLoadingMore(0)
        try {
            val jObj = JSONObject(resultResponse)
            // errorCode 101 causes the feed at codeLikeFeeds to be removed here. The My Feeds and
            // Public Feeds lists are told through sticky events, so they can drop it even if they
            // are not currently subscribed.
            if (jObj.optInt("errorCode") == 101) {
                EventBus.getDefault().postSticky(RemoveMyFeedEvent(feedList[codeLikeFeeds].id))
                EventBus.getDefault()
                    .postSticky(RemovePublicFeedEvent(feedList[codeLikeFeeds].id))
                feedList.removeAt(codeLikeFeeds)
                adapter?.notifyItemRemoved(codeLikeFeeds)
                // Rebinds the rows after the removed one so their positions match their new
                // indexes.
                adapter?.notifyItemRangeChanged(codeLikeFeeds, feedList.size)
                CustomToasts.get()
                    .infoToastShort(this, getString(R.string.feed_no_longer_active))
            }
            if (jObj.optString("status") == "1") {
                if (requestCode == codeGetFeeds) {
                    val data = jObj.getJSONArray("data")
                    parseMyMatchesData(data)
                } else if (requestCode == codeLikeFeeds) {
                    val isLike = jObj.optString("is_like")
                    val likeCount = jObj.optInt("like_count")
                    adapter?.updateFeed(codeLikeFeeds, isLike, likeCount)
                }
            } else {
                // swipeRefreshLayout may be null after the view is torn down, so it is checked
                // before the spinner is stopped.
                if (swipeRefreshLayout != null) {
                    if (swipeRefreshLayout.isRefreshing) {
                        swipeRefreshLayout.isRefreshing = false
                    }
                }
                // For a failed like, revertFeedLike is called on the same position, then the
                // server message is shown.
                if (codeLikeFeeds == requestCode && jObj.optInt("errorCode") != 101) {
                    adapter?.revertFeedLike(codeLikeFeeds)
                }
                CustomToasts.get().errorToastShort(this, jObj.optString("message"))
            }
        } catch (e: JSONException) {
            // A malformed response is handled like a failure: the refresh stops, and a pending
            // like is reverted.
            e.stackTrace
            if (swipeRefreshLayout != null) {
                if (swipeRefreshLayout.isRefreshing) {
                    swipeRefreshLayout.isRefreshing = false
                }
            }
            if (codeLikeFeeds == requestCode) {
                adapter?.revertFeedLike(codeLikeFeeds)
            }
        }
    }

    // This method is used to parse the feed list from the api response
    @Throws(JSONException::class)
    private fun parseMyMatchesData(data: JSONArray) {
        // Without the layout the screen is being destroyed, so the page is dropped.
        if (swipeRefreshLayout == null) return
        // A running pull-to-refresh means this is page 0 again. Clearing here replaces the old
        // items, while endless-scroll pages are appended.
        if (swipeRefreshLayout.isRefreshing) {
            feedList.clear()
            swipeRefreshLayout.isRefreshing = false
        }
        // An empty page tells the scroll listener to stop asking for more. Any non-empty page
        // re-enables paging.
        if (data.length() == 0) {
            endScrollListener.noMorePages()
        } else {
            endScrollListener.notifyMorePages()
        }

        // Each item's gallery array is required: getJSONArray throws if it is missing, and
        // onResult's catch handles that. The other fields fall back to defaults through the opt
        // calls.
        for (j in 0 until data.length()) {
            val recentChatObj = data.getJSONObject(j)
            val imageJsonArray = recentChatObj.getJSONArray("gallery")
            val images = mutableListOf<String>()
            for (i in 0 until imageJsonArray.length()) {
                images.add(imageJsonArray.optString(i))
            }
            feedList.add(
                MyFeedsBean(
                    URLDecoder.decode(recentChatObj.optString("feed_description"), "UTF-8"),
                    URLDecoder.decode(recentChatObj.optString("feed_title"), "UTF-8"),
                    recentChatObj.optString("feed_location_longitude"),
                    recentChatObj.optString("feed_location_latitude"),
                    recentChatObj.optString("feed_location_country"),
                    recentChatObj.optString("feed_location_state"),
                    recentChatObj.optString("feed_location_city"),
                    recentChatObj.optInt("id"),
                    recentChatObj.optString("user_id"),
                    recentChatObj.optInt("like_count"),
                    recentChatObj.optInt("comment_count"),
                    recentChatObj.optString("full_name"),
                    recentChatObj.optString("user_profile_image"),
                    images,
                    appUtils.getFormattedDateFeedTime(recentChatObj.optString("created_at")),
                    recentChatObj.optString("feed_address"),
                    recentChatObj.optString("is_like")
                )
            )
        }

        // A full refresh is used because a page may have replaced or extended the list.
        userFeedsRecycler?.adapter?.notifyDataSetChanged()

        progressLayout?.visibility = View.GONE
        checkNoData()

    }

    // This method is used to for check no data
    private fun checkNoData() {
        if (feedList.isEmpty()) {
            noData?.visibility = View.VISIBLE
            progressLayout?.visibility = View.GONE
        } else {
            noData?.visibility = View.GONE
            progressLayout?.visibility = View.GONE
        }
    }

    // This method is used for handle  api request error
    override fun onError(
        errorResponse: String?,
        errormessage1: String?,
        errormessage2: String?,
        errorCode: Int,
        requestCode: Int
    ) {
        // Transport errors stop the refresh spinner. A like request is matched by its position
        // code and reverted.
        setLoadingMore(0)
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing) {
                swipeRefreshLayout.isRefreshing = false
            }
        }
        if (codeLikeFeeds == requestCode) {
            adapter?.revertFeedLike(codeLikeFeeds)
        }
    }

    override fun onSocketApiResult(requestCode: Int, vararg args: Any?) {}

    // This method is used to unregister from EventBus
    override fun onDestroy() {
        // Unregistered before super.onDestroy, so no event reaches an activity whose views are
        // being destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    // This method is used for update feed modification
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(userFeedEvent: UserFeedEvent) {
        // Replaces the edited feed at the position passed to the detail screen and refreshes the
        // whole list.
        feedList[userFeedEvent.position] = userFeedEvent.myFeedsBean
        adapter?.notifyDataSetChanged()
        // The sticky copy is removed once applied, so it is not delivered again on a later
        // registration.
        EventBus.getDefault().removeStickyEvent(UserFeedEvent::class.java)
    }

    // This method is used to remove the feed matching the event's feed id
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRemoveEvent(feed: RemoveUsersFeedEvent) {
        // Scans the whole list. If several items share the id, the last matching index is removed.
        var removeItem: Int? = null
        feedList.forEachIndexed { index, myFeedsBean ->
            if (myFeedsBean.id == feed.feedId) {
                removeItem = index
            }
        }
        removeItem?.let {
            feedList.removeAt(it)
            adapter?.notifyItemRemoved(it)
            adapter?.notifyItemRangeChanged(it, feedList.size)
        }
        // The sticky event is cleared even when no feed matched.
        EventBus.getDefault().removeStickyEvent(RemoveUsersFeedEvent::class.java)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRemovePublicFeedRepotedEvent(removeItem: RemovePublicFeedRepotedEvent) {
        try {
            var index: Int? = null
            // Same removal as onRemoveEvent, but for feeds reported elsewhere. Any exception is
            // caught and only printed.
            feedList.forEachIndexed { yindex, myFeedsBean ->
                if (myFeedsBean.id?.equals(removeItem.feedId) == true) index = yindex
            }
            index?.let {
                feedList.removeAt(it)
                adapter?.notifyItemRemoved(it)
                adapter?.notifyItemRangeChanged(it, feedList.size)
            }
            // Cleared inside the try, so an exception thrown earlier leaves the sticky event in
            // place.
            EventBus.getDefault().removeStickyEvent(RemovePublicFeedRepotedEvent::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // This method is used to detect option menu click
    override fun onOptionMenuClicked(position: Int) {
        // The feed id is passed as text because the report screen receives it as a string extra.
        feedPosition = position
        val feedData = feedList[position]
        showReportBlockDialog("${feedData.id}")
    }

    // This method is used to display the report popup
    private fun showReportBlockDialog(id: String) {
        val reportBlockDialog = Dialog(this)
        // The title bar is removed before setContentView, and the transparent background lets the
        // layout's own shape show.
        reportBlockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        reportBlockDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        reportBlockDialog.window!!.setGravity(Gravity.CENTER)
        reportBlockDialog.setContentView(R.layout.dialog_report_block)
        val lp = WindowManager.LayoutParams()
        val window = reportBlockDialog.window
        lp.copyFrom(window!!.attributes)
        // The window is sized to its content, overriding the default dialog width.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp

        val cancel: CustomTextView = reportBlockDialog.findViewById(R.id.cancel)
        val reportAndBlock: CustomTextView = reportBlockDialog.findViewById(R.id.reportAndBlock)
        val block: CustomTextView = reportBlockDialog.findViewById(R.id.block)
        // The shared report/block layout is reused: its first action is relabelled Report, and the
        // block option is hidden.
        reportAndBlock.text = getString(R.string.report)
        block.visibility = View.GONE
        cancel.setOnClickListener {
            reportBlockDialog.dismiss()
        }
        reportAndBlock.setOnClickListener {
            reportBlockDialog.dismiss()
            // Opens the report screen with the feed id. The feed and type extras tell it what kind
            // of item is being reported.
            startActivity(
                Intent(
                    this,
                    ReportActivity::class.java
                ).putExtra("id", id)
                    .putExtra(
                        "feed",
                        "1"
                    ).putExtra("type", "2")
            )
        }

        reportBlockDialog.show()
    }
}
