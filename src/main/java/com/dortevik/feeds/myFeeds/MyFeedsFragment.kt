/*
 * Shows the feed posts fetched for the session user (the request sends myfeeds set to "1") in a
 * paged, pull-to-refresh list, with search, liking, reporting and a detail screen. getMyFeeds
 * sends each page through VolleyCustomRequest, and every answer comes back to onResult or onError.
 * Those two callbacks tell a list load (request code -1) from a like request, whose code is the
 * tapped row's position kept in codeLikeFeeds. parseMyMatchesData turns the JSON into MyFeedsBean
 * rows in feedList, the list the adapter draws. Sticky EventBus events, received only between
 * onStart and onStop and removed once handled, trigger reloads, row replacement, removal or a new
 * search.
 */
package com.dortevik.feeds.myFeeds

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.crystal.crystalpreloaders.widgets.CrystalPreloader
import com.google.gson.Gson
import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.baseClasses.BaseFragment
import com.dortevik.feeds.FilterEventMy
import com.dortevik.feeds.MyFeedsBean
import com.dortevik.feeds.addFeeds.MyNewFeed
import com.dortevik.feeds.feedDetails.FeedDetailsActivity
import com.dortevik.feeds.publicFeeds.RemovePublicFeedEvent
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.report.ReportActivity
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.EndlessScrollListener
import com.dortevik.utils.ScreenNamesAndEvent
import java.net.URLDecoder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements both the network result listener and the adapter's tap listener, so network answers
 * and row taps all land on this one instance and share its fields.
 */
class MyFeedsFragment : BaseFragment(), VolleyCustomRequest.ServiceResultListener, MyFeedsAdapter.FeedListener {

    /**
     * Built in initUI over feedList itself, so every change to feedList must be followed by a
     * notify call on this adapter.
     */
    private var adapter: MyFeedsAdapter? = null
    /**
     * Cleared when page 0 arrives or a refresh finishes, and appended to for later pages.
     */
    private val feedList = ArrayList<MyFeedsBean>()
    /**
     * Page size; with offset pageNo * limit, pageNo 3 asks for rows 60 to 79.
     */
    private val limit: Int = 20
    /**
     * Request code for list loads; it cannot match a like request because like codes are row
     * positions, which are 0 or more.
     */
    private val codeGetFeeds = -1
    /**
     * Position of the row whose like was sent last; it is also that request's code, so a result
     * with this code is handled as the like answer for that row.
     */
    private var codeLikeFeeds: Int = 2
    /**
     * isSearching and keyword decide whether refreshes and later pages repeat the last search.
     */
    private var isSearching = false
    private var keyword = ""
    /**
     * Index of the last page requested; parseMyMatchesData clears the list when a response arrives
     * while it is 0.
     */
    private var pageNo = 0
    private var vb: Vibrator? = null
    private var mp: MediaPlayer? = null
    /**
     * False while a like request is pending; each like branch of onResult and onError sets it back
     * to true.
     */
    private var isLikeApiCall = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Dropping any pending MyNewFeed here means the sticky delivery on register in onStart
        // does not start a second reload on top of the first load.
        EventBus.getDefault().removeStickyEvent(MyNewFeed::class.java)
        return inflater.inflate(R.layout.fragment_my_feeds, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUI()
        VipFirebaseAnalytics.getInstance()
            .setScreenName(
                activity, ScreenNamesAndEvent.get?.MY_FEED_SCREEN,
                ""
            )
    }

    override fun onDestroyView() {
        // Nulling after release makes playClick skip the player, since it checks mp for null
        // before starting it.
        mp?.release()
        mp = null
        super.onDestroyView()
    }

    private fun initUI() {
        // The empty-state view stays hidden until a load finishes and checkNoData decides.
        requireView().findViewById<LinearLayout>(R.id.noData)?.visibility = View.GONE
        // MediaPlayer.create can return null; playClick checks for that.
        mp = MediaPlayer.create(activity, R.raw.like_sound_mp3)
        vb = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.myFeedsRecycler)?.layoutManager = layoutManager
        adapter = MyFeedsAdapter(
            activity,
            feedList,
            this
        )
        requireView().findViewById<RecyclerView>(R.id.myFeedsRecycler)?.adapter = adapter
        // endScrollListener is a property set up when the fragment is constructed, so it already
        // exists here.
        requireView().findViewById<RecyclerView>(R.id.myFeedsRecycler)?.addOnScrollListener(endScrollListener)

        // First load of page 0 with no keyword.
        getMyFeeds(pageNo, "")

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Resetting the scroll listener and pageNo makes paging start over from the first
                // page.
                endScrollListener.reset()
                pageNo = 0
                // The spinner stays on until parseMyMatchesData sees isRefreshing, clears the old
                // rows and turns it off.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                if (isSearching) {
                    getMyFeeds(pageNo, keyword)
                } else
                    getMyFeeds(pageNo, "")
            }
        })
    }

    /**
     * Status 1 shows the footer loader; any other value hides it.
     */
    private fun setLoadingMore(status: Int) {
        if (requireView().findViewById<CrystalPreloader>(R.id.loadingMore) != null)
            if (status == 1) {
                requireView().findViewById<CrystalPreloader>(R.id.loadingMore).visibility = View.VISIBLE
            } else {
                requireView().findViewById<CrystalPreloader>(R.id.loadingMore).visibility = View.GONE
            }
    }


    /**
     * Offline, no request is sent and no callback will follow, so the spinner and footer loader
     * are stopped here directly.
     */
    private fun getMyFeeds(pageNo: Int, searchKeyword: String) {
        if (networkStatus?.isOnline(activity) == true) {
            val serviceRequester = VolleyCustomRequest(activity)
            serviceRequester.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get?.getFeeds!!)
            serviceRequester.setServiceResultListener(this)
            val jsonParams = HashMap<String, String>()
            // An empty user_id is sent when there is no session.
            jsonParams["user_id"] = sessionMngmnt?.getUserId() ?: ""
            jsonParams["myfeeds"] = "1"
            jsonParams["keyword"] = searchKeyword
            jsonParams["limit"] = limit.toString()
            // Offset counts rows, not pages: pageNo 2 with limit 20 sends offset 40.
            jsonParams["offset"] = (pageNo * limit).toString()
            serviceRequester.setParams(jsonParams)
            requireView().findViewById<LinearLayout>(R.id.noData)?.visibility = View.GONE
            serviceRequester.executeRequest(codeGetFeeds, false)
        } else {
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            Log.d("keyword", "MyFeedsFragment" + searchKeyword)
            setLoadingMore(0)
            CustomToasts.get()?.errorToastShort(activity, getString(R.string.no_internet))
        }
    }

    /**
     * Feedback plays only when the row's isLike is "2", the case that sends type "1"; a row at "1"
     * sends type "2" silently.
     */
    override fun onLikeClicked(position: Int) {
        try {
            if (feedList[position]?.getIsLike() == "2"){
                // handle sounds and vibration for Like
                val audioManager = activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // Silent gives no feedback, vibrate mode gives vibration only, and normal mode
                // gives the sound plus vibration.
                when (audioManager.ringerMode) {
                    AudioManager.RINGER_MODE_SILENT -> {
                    }
                    AudioManager.RINGER_MODE_VIBRATE -> {
                        playClick(false)
                    }
                    AudioManager.RINGER_MODE_NORMAL -> playClick(true)
                }
            }
            // to handle double hit API
            if (isLikeApiCall){
                // Taps made while a like is pending still play feedback but send no request.
                isLikeApiCall = false
                val serviceRequester = VolleyCustomRequest(activity)
                serviceRequester.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get?.likeFeed!!)
                serviceRequester.setServiceResultListener(this)
                val jsonParams = HashMap<String, String>()
                jsonParams["user_id"] = sessionMngmnt?.getUserId() ?: ""
                jsonParams["feed_id"] = feedList[position].getId().toInt().toString()
                // isLike "1" maps to type "2" and "2" to type "1"; any other value leaves type out
                // of the parameters.
                if (feedList[position]?.getIsLike() == "1") {
                    jsonParams["type"] = "2"
                }
                if (feedList[position]?.getIsLike() == "2"){
                    jsonParams["type"] = "1"
                }
                serviceRequester.setParams(jsonParams)
                // The position is stored before sending, so the answer can be matched to this
                // request and applied to the same row.
                codeLikeFeeds = position
                serviceRequester.executeRequest(codeLikeFeeds, false)
            }
        }catch (ex:Exception){}
    }

    /**
     * The sound starts at once when isNormal is true; the 100 ms vibration always follows 350 ms
     * later through a Handler on the calling thread's looper.
     */
    fun playClick(isNormal: Boolean) {
        try {
            if (isNormal) {
                if (mp != null) {
                    mp!!.start()
                }
            }
            Handler().postDelayed({
                // API 26 and above take a VibrationEffect; older versions use the plain duration
                // overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (vb != null) {
                        vb!!.vibrate(
                            VibrationEffect.createOneShot(
                                100,
                                VibrationEffect.DEFAULT_AMPLITUDE
                            )
                        )
                    }
                } else {
                    if (vb!= null) {
                        // Vibrate for 100 milliseconds
                        vb!!.vibrate(100)
                    }
                }
            }, 350)
        } catch (ex: Exception) {
        }
    }

    /**
     * A repeat index of -1 plays the pattern once; without a vibrator service the call returns
     * without doing anything.
     */
    fun Context.vibrate(pattern: LongArray) {
        var v: Vibrator? = null
        v = applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        if (v == null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createWaveform(pattern, -1))
        } else {
            v.vibrate(pattern, -1)
        }
    }

    /**
     * Called by the scroll listener with the next page index; it shows the footer loader and
     * requests that page with the current search keyword, if any.
     */
    private val endScrollListener = EndlessScrollListener(object : EndlessScrollListener.RefreshList {
        override fun onRefresh(pageNo: Int) {
            setLoadingMore(1)
            if (isSearching) {
                getMyFeeds(pageNo, keyword)
            } else
                getMyFeeds(pageNo, "")
            // The field is set after the request starts, but the response arrives later, so
            // parseMyMatchesData sees the new non-zero page and appends instead of clearing.
            this@MyFeedsFragment.pageNo = pageNo
        }
    })

    /**
     * The row is passed as JSON along with its index in feedList and the current pageNo.
     */
    override fun onCardClicked(position: Int) {
        startActivity(
            Intent(
                context,
                FeedDetailsActivity::class.java
            ).putExtra("feedBean", Gson().toJson(feedList[position]))
                .putExtra("feedPosition", position).putExtra("myfeed", 1).putExtra("pageNo", pageNo)
                .putExtra("feedFrom", 1)

        )
    }

    override fun onResult(resultResponse: String?, requestCode: Int) {
        // With the view gone, requireView would throw, so only the like lock is released before
        // returning.
        if (view == null) {
            if (requestCode == codeLikeFeeds) isLikeApiCall = true
            return
        }
        // The footer loader is hidden for every response, whatever the request.
        setLoadingMore(0)
        try {
            val jsonObject = JSONObject(resultResponse)
            // errorCode 101 is checked before status and for any request code; it removes the row
            // at codeLikeFeeds, tells the public list through a sticky RemovePublicFeedEvent and
            // unlocks likes.
            if (jsonObject.optInt("errorCode") == 101) {
                EventBus.getDefault().postSticky(RemovePublicFeedEvent(feedList[codeLikeFeeds].getId()))
                feedList.removeAt(codeLikeFeeds)
                adapter?.notifyItemRemoved(codeLikeFeeds)
                // Rows after the removed one are rebound so their positions match feedList again.
                adapter?.notifyItemRangeChanged(codeLikeFeeds, feedList.size)
                CustomToasts.get()?.infoToastShort(activity, getString(R.string.feed_no_longer_active))
                isLikeApiCall = true
                return
            }
            if (jsonObject.optString("status") == "1") {
                if (requestCode == codeGetFeeds) {
                    val jArray = jsonObject.getJSONArray("data")
                    parseMyMatchesData(jArray)
                } else if (requestCode == codeLikeFeeds){
                    isLikeApiCall = true
                    // The server's is_like and like_count replace the row's values through the
                    // adapter.
                    val info = jsonObject.optString("is_like")
                    val count = jsonObject.optInt("like_count")
                    adapter?.updateFeed(codeLikeFeeds,info,count)
                }
            } else {
                // A failed status stops the refresh spinner; a failed like reverts that row and
                // returns without a toast, while other failures show the server's message.
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null)
                    if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                if (codeLikeFeeds == requestCode) {
                    isLikeApiCall = true
                    adapter?.revertFeedLike(codeLikeFeeds)
                    return
                }
                CustomToasts.get()?.errorToastShort(activity, jsonObject.optString("message"))
            }
        } catch (e: Exception) {
            // Parsing failures, such as a non-JSON body or a missing data or gallery array, get
            // the same cleanup; a failed list load also redraws and updates the empty state.
            e.stackTrace
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null)
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            if (codeLikeFeeds == requestCode) {
                isLikeApiCall = true
                adapter?.revertFeedLike(codeLikeFeeds)
            }
            if (requestCode == codeGetFeeds) {
                adapter?.notifyDataSetChanged()
                checkNoData()
            }
        }

    }

    /**
     * The list is cleared when page 0 arrives or when a pull-to-refresh is running, so a refresh
     * never appends to stale rows.
     */
    private fun parseMyMatchesData(dataArray: JSONArray) {
        if (pageNo == 0) {
            feedList.clear()
            requireView().findViewById<RecyclerView>(R.id.myFeedsRecycler)?.adapter?.notifyDataSetChanged()
        }
        // findViewById returns null when the layout has no such view, and then no rows are added.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) == null)
            return
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
            feedList.clear()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
        // An empty page tells the scroll listener to stop asking for more; any row re-enables
        // paging.
        if (dataArray.length() == 0) {
            endScrollListener.noMorePages()
        } else {
            endScrollListener.notifyMorePages()
        }

        for (i in 0 until dataArray.length()) {
            val jsonObject = dataArray.getJSONObject(i)
            // getJSONArray throws when gallery is missing, which ends parsing and leads to the
            // catch block in onResult.
            val urlArray = jsonObject.getJSONArray("gallery")
            val temp = ArrayList<String>()

            for (j in 0 until urlArray.length()) {
                temp.add(urlArray.optString(j))
            }
            feedList.add(
                MyFeedsBean(
                    URLDecoder.decode(jsonObject.optString("feed_description"), "UTF-8"),
                    URLDecoder.decode(jsonObject.optString("feed_title"), "UTF-8"),
                    jsonObject.optString("feed_location_longitude"),
                    jsonObject.optString("feed_location_latitude"),
                    jsonObject.optString("feed_location_country"),
                    jsonObject.optString("feed_location_state"),
                    jsonObject.optString("feed_location_city"),
                    jsonObject.optInt("id"),
                    jsonObject.optString("user_id"),
                    jsonObject.optInt("like_count"),
                    jsonObject.optInt("comment_count"),
                    jsonObject.optString("full_name"),
                    jsonObject.optString("user_profile_image"),
                    temp,
                    appUtils?.getFormattedDateFeedTime(jsonObject.optString("created_at")),
                    jsonObject.optString("feed_address"),
                    jsonObject.optString("is_like")

                )
            )
        }

        requireView().findViewById<RecyclerView>(R.id.myFeedsRecycler)?.adapter?.notifyDataSetChanged()
        requireView().findViewById<LinearLayout>(R.id.progressLayout)?.visibility = View.GONE

        // Runs after the rows are drawn so the empty state matches the final list.
        checkNoData()
    }

    private fun checkNoData() {
        // The progress layout is hidden in both branches; noData shows only for an empty list.
        if (feedList.isEmpty()){
            requireView().findViewById<LinearLayout>(R.id.noData)?.visibility = View.VISIBLE
            requireView()?.findViewById<LinearLayout>(R.id.progressLayout)?.visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.noData)?.visibility = View.GONE
            requireView()?.findViewById<LinearLayout>(R.id.progressLayout)?.visibility = View.GONE
        }
    }

    /**
     * Mirrors the failure path of onResult: stop the loaders, unlock and revert a like request,
     * and update the empty state for a list load.
     */
    override fun onError(
        errorResponse: String?,
        errormessage1: String?,
        errormessage2: String?,
        errorCode: Int,
        requestCode: Int
    ) {
        if (view == null) {
            if (requestCode == codeLikeFeeds) isLikeApiCall = true
            return
        }
        setLoadingMore(0)
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null)
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        if (codeLikeFeeds == requestCode) {
            isLikeApiCall = true
            adapter?.revertFeedLike(codeLikeFeeds)
        }
        if (requestCode == codeGetFeeds) checkNoData()
        if (activity != null) {
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering delivers any sticky event posted while the fragment was stopped, so those
        // handlers can run right after onStart.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Reloads page 0 with no keyword while leaving isSearching, keyword and the pageNo field
     * unchanged; the running spinner makes parseMyMatchesData clear the old rows.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(myNewFeed: MyNewFeed) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        getMyFeeds(pageNo = 0, searchKeyword = "")
        EventBus.getDefault().removeStickyEvent(MyNewFeed::class.java)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRemoveEvent(feed: RemoveMyFeedEvent) {
        // A linear scan where the last match wins; with no match only the sticky event is cleared.
        var removeIndex: Int? = null
        for (i in 0 until feedList.size) {
            if (feedList[i]?.getId() == feed.getFeedId())
                removeIndex = i
        }
        if (removeIndex != null) {
            feedList.removeAt(removeIndex)
            adapter?.notifyItemRemoved(removeIndex)
            // Rows after the removed index are rebound so their positions stay correct.
            adapter?.notifyItemRangeChanged(removeIndex, feedList.size)
        }
        EventBus.getDefault().removeStickyEvent(RemoveMyFeedEvent::class.java)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(myFeedEvent: MyFeedEvent) {
        // Replaces the row at the index carried by the event with the bean it carries.
        feedList[myFeedEvent.getPosition()] = myFeedEvent.getMyFeedsBean()
        requireView().findViewById<RecyclerView>(R.id.myFeedsRecycler)?.adapter?.notifyDataSetChanged()
        EventBus.getDefault().removeStickyEvent(MyFeedEvent::class.java)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onFilterEvent(myFeedEvent: FilterEventMy) {
        val params = Bundle()
        params.putString(
            ScreenNamesAndEvent.get?.onSuccessfullsearchedfeed,
            ScreenNamesAndEvent.get?.onSuccessfullsearchedfeed + " My Feeds"
        )
        VipFirebaseAnalytics.getInstance()
            .eventLog(activity, params, ScreenNamesAndEvent.get?.onSuccessfullsearchedfeed)
        // A new search starts paging over from the first page with the spinner running.
        pageNo = 0
        endScrollListener.reset()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        // Only the blank check trims: "  " ends the search, while " cat " is stored and sent with
        // its spaces.
        if (myFeedEvent.getFilterText().trim() == "") {
            isSearching = false
            getMyFeeds(pageNo, "")
        } else {
            isSearching = true
            keyword = myFeedEvent.getFilterText()
            // Old rows are removed at once so results from the previous search are not shown while
            // the new one loads.
            feedList.clear()
            requireView().findViewById<RecyclerView>(R.id.myFeedsRecycler)?.adapter?.notifyDataSetChanged()
            getMyFeeds(pageNo, keyword)
        }
        EventBus.getDefault().removeStickyEvent(FilterEventMy::class.java)
    }

    override fun onOptionMenuClicked(view: View, position: Int) {
        // The feed id is passed to the menu as a string for the report screen.
        showPopupMenu(view, feedList[position].getId().toInt().toString())
    }

    @SuppressLint("RestrictedApi")
    private fun showPopupMenu(view: View, id: String) {
        // No menu is shown for a missing, finishing or destroyed activity.
        if (activity == null || (activity != null && activity!!.isFinishing))
            return
        if (activity != null && activity!!.isDestroyed)
            return

        // PopupMenu only inflates the menu; MenuPopupHelper shows it, and that restricted API is
        // why the lint warning is suppressed.
        val popup = PopupMenu(activity!!, view)
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.feeds_options, popup.menu)

        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                if (menuItem.itemId == R.id.report) {
                    startActivity(
                        Intent(
                            activity,
                            ReportActivity::class.java
                        ).putExtra("id", id).putExtra("feed", "1").putExtra("type", "2")
                    )
                }
                // Returns false for every item, the report item included.
                return false
            }
        })

        val menuHelper = MenuPopupHelper(activity!!, popup.menu as MenuBuilder, view)
        menuHelper.setForceShowIcon(false)
        menuHelper.show()
    }

    /**
     * Each resume reloads the list from the first page with the current search keyword, which also
     * runs right after the first load started in initUI.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<LinearLayout>(R.id.noData)?.visibility = View.GONE
        endScrollListener.reset()
        // Resetting pageNo before the request makes the response replace the list instead of
        // appending to it.
        pageNo = 0
        getMyFeeds(pageNo, if (isSearching) keyword else "")
    }
}
