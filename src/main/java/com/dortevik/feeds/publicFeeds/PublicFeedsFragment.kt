/*
 * Shows a paged, searchable list of public feeds in a RecyclerView, fetching each page with a POST
 * request and handling both feed and like responses in one onResult/onError pair. Request codes
 * tell the two apart: fetches use -1, while each like request uses the tapped row's position, kept
 * in codeLikeFeeds so the response can update, revert or remove that row. Pages are requested by
 * the endless scroll listener, swipe refresh and search events, and pageNo decides whether
 * parseFeedData replaces or extends the list. Sticky EventBus events, registered for the
 * fragment's whole life rather than its view's, replace or remove rows and start keyword searches.
 */
package com.dortevik.feeds.publicFeeds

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
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.RequiresApi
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
import com.dortevik.feeds.FilterEventPublic
import com.dortevik.feeds.MyFeedsBean
import com.dortevik.feeds.feedDetails.FeedDetailsActivity
import com.dortevik.feeds.myFeeds.RemoveMyFeedEvent
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.report.ReportActivity
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.EndlessScrollListener
import com.dortevik.utils.ScreenNamesAndEvent
import java.net.URLDecoder
import java.util.TreeSet
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as the result listener for every request it sends and as the adapter's callback for like,
 * card and option-menu taps.
 */
class PublicFeedsFragment : BaseFragment(), VolleyCustomRequest.ServiceResultListener,
    PublicFeedsAdapter.FeedListener {
    /**
     * The adapter is built over this same list, so each change here is followed by a notify call
     * on the adapter.
     */
    private val feedList = ArrayList<MyFeedsBean>()
    /**
     * Page size; the request offset is limit times the page number.
     */
    private val limit = 20
    /**
     * A like's request code is a list position, 0 or more, so -1 never matches a like request.
     */
    private val codeGetFeeds = -1
    /**
     * Reassigned to the tapped position before each like request; responses compare their request
     * code with it and use it as the row to update, revert or remove.
     */
    private var codeLikeFeeds = 2
    /**
     * Last page requested; when it is 0, parseFeedData clears the list before adding the response.
     */
    private var pageNo = 0
    private var adapter: PublicFeedsAdapter? = null
    private var vb: Vibrator? = null
    private var mp: MediaPlayer? = null
    private var feedPosition = 0
    /**
     * Read only while isSearching is true; both fields outlive the view, so initUI resumes the
     * same search when the view is recreated.
     */
    private var keyword = ""
    private var isSearching = false

    /**
     * Allows only one like request at a time; it is set false before sending and set true again
     * when the like response arrives or the like request fails.
     */
    private var isLikeApiCall = true
    /**
     * Loads the next page when the list is scrolled near its end, with the current keyword if a
     * search is active.
     */
    private val endScrollListener: EndlessScrollListener = EndlessScrollListener(
        object : EndlessScrollListener.RefreshList {
            override fun onRefresh(page: Int) {
                setLoadingMore(1)
                if (isSearching) {
                    getPublicFeeds(page, keyword)
                } else {
                    getPublicFeeds(page, "")
                }
                // Recorded so parseFeedData, on the response, knows this was not page 0 and
                // appends instead of clearing.
                pageNo = page
            }
        }
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?   = inflater.inflate(R.layout.fragment_public_feeds, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        VipFirebaseAnalytics.getInstance().setScreenName(activity, ScreenNamesAndEvent.get.PUBLIC_FEED_SCREEN, "")
    }

    /**
     * Wires the list, sound and refresh handling to the newly created view, then requests the page
     * held in pageNo.
     */
    private fun initUI() {
        requireView().findViewById<LinearLayout>(R.id.noData).visibility=View.GONE
        vb = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // initUI runs on each view creation, so any earlier player is released before a new one is
        // created.
        mp?.release()
        mp = MediaPlayer.create(activity, R.raw.like_sound_mp3)
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                requireView().findViewById<RecyclerView>(R.id.publicFeedsRecycler)?.layoutManager = layoutManager
        adapter = PublicFeedsAdapter(activity, feedList, this, sessionMngmnt?.keyLanguage)
        requireView().findViewById<RecyclerView>(R.id.publicFeedsRecycler)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.publicFeedsRecycler)?.addOnScrollListener(endScrollListener)
        // pageNo keeps its value across view recreation, so this may request a page above 0; the
        // refresh indicator set next also makes parseFeedData clear the list before adding the
        // response.
        if (isSearching) getPublicFeeds(pageNo, keyword) else getPublicFeeds(pageNo, "")
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(
            object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // A pull-to-refresh starts paging over: the scroll listener and pageNo are
                    // reset before page 0 is requested.
                    endScrollListener.reset()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                    pageNo = 0
                    if (isSearching) getPublicFeeds(pageNo, keyword) else getPublicFeeds(pageNo, "")
                }
            }
        )
    }

    /**
     * A status of 1 shows the bottom loader; any other value hides it.
     */
    private fun setLoadingMore(status: Int) {
        if (requireView().findViewById<CrystalPreloader>(R.id.loadingMore) != null) {
            if (status == 1) {
                requireView().findViewById<CrystalPreloader>(R.id.loadingMore).visibility = View.VISIBLE
            } else {
                requireView().findViewById<CrystalPreloader>(R.id.loadingMore).visibility = View.GONE
            }
        }
    }

    private fun getPublicFeeds(page: Int, query: String) {
        // When offline, no request is sent; both loading indicators are stopped so the list is not
        // left spinning.
        if (networkStatus?.isOnline(activity) != true) {
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            }
            setLoadingMore(0)
            Log.d("NOINTERNETCONNECTION","PublicFeedsFragment")
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
            return
        }
        val vollyCustomRequest = VolleyCustomRequest(requireActivity())
        vollyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.getFeeds)
        vollyCustomRequest.setServiceResultListener(this)
        val params: HashMap<String?, String?> = HashMap<String?, String?>()
        params["user_id"] = sessionMngmnt?.userId ?: ""
        params["myfeeds"] = "0"
        params["keyword"] = query
        params["is_show_ads"] = "1"
        params["limit"] = limit.toString()
        // For example, page 3 gives offset 20 * 3 = 60, skipping the first three pages.
        params["offset"] = (limit * page).toString()
        vollyCustomRequest.setParams(params)
        vollyCustomRequest.executeRequest(codeGetFeeds, false)
    }

    /**
     * Plays feedback first, then sends the like request only if no other like request is pending;
     * a tap during a pending request gives feedback but changes nothing.
     */
    override fun onLikeClicked(position: Int) {
        try {
            val feedsBean = feedList[position]
            // Feedback plays only for rows whose isLike is "2", the ones this tap will send with
            // type "1".
            if (feedsBean.isLike == "2") {
                val audio = requireActivity().getSystemService(Context.AUDIO_SERVICE) as AudioManager
                when (audio.ringerMode) {
                    // Silent mode gets neither sound nor vibration; vibrate mode gets vibration
                    // only.
                    AudioManager.RINGER_MODE_SILENT -> {}
                    AudioManager.RINGER_MODE_VIBRATE -> playClick(false)
                    AudioManager.RINGER_MODE_NORMAL -> playClick(true)
                }
            }

            if (isLikeApiCall) {
                isLikeApiCall = false
                executeLikeFun(position)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Sends a like toggle for the row at position and records that position as the request code,
     * so the response can be matched to its row.
     */
    private fun executeLikeFun(position: Int) {
        val vollyCustomRequest = VolleyCustomRequest(requireActivity())
        vollyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.likeFeed)
        vollyCustomRequest.setServiceResultListener(this)
        val params: HashMap<String?, String?> = HashMap<String?, String?>()
        params["user_id"] = sessionMngmnt?.userId ?: ""
        params["feed_id"] = feedList[position].id.toString() + ""
        // isLike "1" sends type "2" and "2" sends type "1"; any other isLike value sends no type
        // at all.
        if (feedList[position].isLike == "1") {
            params["type"] = "2"
        }
        if (feedList[position].isLike == "2") {
            params["type"] = "1"
        }
        vollyCustomRequest.setParams(params)
        codeLikeFeeds = position
        vollyCustomRequest.executeRequest(codeLikeFeeds, false)
    }

    /**
     * Starts the like sound at once when isNormal is true, and vibrates for 100 ms after a 350 ms
     * delay in either case.
     */
    fun playClick(isNormal: Boolean) {
        try {
            if (isNormal) {
                mp?.start()
            }
            Handler().postDelayed({
                // VibrationEffect exists from API 26; older devices use the duration-only call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vb?.vibrate(
                        VibrationEffect.createOneShot(
                            100,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                } else {
                    vb?.vibrate(100)
                }
            }, 350)
        } catch (_: Exception) {
        }
    }

    /**
     * Opens the detail screen with the row serialized as JSON, plus its position and the current
     * page.
     */
    override fun onCardClicked(position: Int) {
        try {
            // The bean also carries its own index inside the JSON extra.
            feedList[position]!!.position = position
            startActivity(
                Intent(context, FeedDetailsActivity::class.java)
                    .putExtra("feedBean", Gson().toJson(feedList[position]))
                    .putExtra("feedPosition", position)
                    .putExtra("pageNo", pageNo)
                    .putExtra("myfeed", 0)
                    .putExtra("feedFrom", 0)
            )
        } catch (e: ArrayIndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

    /**
     * Handles both feed and like responses; requestCode -1 is a fetch and a code equal to
     * codeLikeFeeds is a like.
     */
    override fun onResult(resultResponse: String?, requestCode: Int) {
        Log.d("PUBLICFEED  ---  ",resultResponse)
        // With no view there is nothing to update, but the like lock is still released so later
        // likes are not blocked.
        if (view == null) {
            if (requestCode == codeLikeFeeds) isLikeApiCall = true
            return
        }
        setLoadingMore(0)
        try {
            val json = JSONObject(resultResponse)
            // errorCode 101 removes the row at codeLikeFeeds from this list and posts a sticky
            // RemoveMyFeedEvent carrying its id.
            if (json.optInt("errorCode") == 101) {
                EventBus.getDefault().postSticky(RemoveMyFeedEvent(feedList[this.codeLikeFeeds].id))
                feedList.removeAt(this.codeLikeFeeds)
                adapter?.notifyItemRemoved(this.codeLikeFeeds)
                // Rebinding from the removed index onward keeps the positions the adapter passes
                // back in line with the shrunken list.
                adapter?.notifyItemRangeChanged(codeLikeFeeds, feedList.size)
                CustomToasts.get().infoToastShort(activity, getString(R.string.feed_no_longer_active))
            }

            if (json.optString("status") == "1") {
                if (requestCode == codeGetFeeds) {
                    parseFeedData(json.getJSONArray("data"))
                    System.out.println("-->" + Gson().toJson(json.getJSONArray("data")))
                } else if (requestCode == codeLikeFeeds) {
                    // Releases the like lock and applies the server's like state and count to the
                    // row.
                    isLikeApiCall = true
                    val isLike = json.optString("is_like")
                    val total = json.optInt("like_count")
                    adapter?.updateFeed(codeLikeFeeds, isLike, total)
                }
            } else {
                // Any non-success response stops the pull-to-refresh indicator.
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null
                    && requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing
                ) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                }
                if (this.codeLikeFeeds == requestCode) {
                    isLikeApiCall = true
                    // A failed like is reverted in the adapter, unless errorCode 101 has already
                    // removed the row above.
                    if (json.optInt("errorCode") != 101) adapter?.revertFeedLike(this.codeLikeFeeds)
                } else {
                    // Failed fetches show the server's message.
                    CustomToasts.get().errorToastShort(activity, json.optString("message"))
                }
            }
        } catch (e: java.lang.Exception) {
            e.stackTrace
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null && requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            }
            // Malformed like responses also unlock further likes and revert the row.
            if (this.codeLikeFeeds == requestCode) {
                isLikeApiCall = true
                adapter?.revertFeedLike(this.codeLikeFeeds)
            }
        }
    }

    /**
     * Turns one page of JSON into MyFeedsBean rows, replacing the list on page 0 or during a
     * refresh and appending otherwise.
     */
    private fun parseFeedData(jsonArray: JSONArray) {
        if (pageNo == 0) {
            feedList.clear()
            requireView().findViewById<RecyclerView>(R.id.publicFeedsRecycler)?.adapter?.notifyDataSetChanged()
        }
        // Without the swipe layout the method returns before any rows from this response are
        // added.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) == null) {
            return
        }
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
            feedList.clear()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
        // An empty page tells the scroll listener to stop asking for more; any other page lets it
        // continue.
        if (jsonArray.length() == 0) {
            endScrollListener.noMorePages()
        } else {
            endScrollListener.notifyMorePages()
        }
        for (i in 0 until jsonArray.length()) {
            val obj = jsonArray.getJSONObject(i)
            val galleryImages = ArrayList<String?>()
            // gallery is optional; without it the row gets an empty image list.
            if (obj.has("gallery")) {
                val gallery = obj.getJSONArray("gallery")
                for (si in 0 until gallery.length()) {
                    galleryImages.add(gallery.optString(si))
                }
            }

            // Title and description arrive URL-encoded and are decoded as UTF-8; created_at is
            // reformatted for display.
            val feeds = MyFeedsBean(
                URLDecoder.decode(
                    obj.optString("feed_description"),
                    "UTF-8"
                ),
                URLDecoder.decode(obj.optString("feed_title"), "UTF-8"),
                obj.optString("feed_location_longitude"),
                obj.optString("feed_location_latitude"),
                obj.optString("feed_location_country"),
                obj.optString("feed_location_state"),
                obj.optString("feed_location_city"),
                obj.optInt("id"),
                obj.optString("user_id"),
                obj.optInt("like_count"),
                obj.optInt("comment_count"),
                obj.optString("full_name"),
                obj.optString("user_profile_image"),
                galleryImages,
                appUtils!!.getFormattedDateFeedTime(obj.optString("created_at")),
                obj.optString("feed_address"),
                obj.optString("is_like")
            )
            feeds.isMyFeed = obj.optString("is_my_feed")
            // Rows with is_feed "1" are regular feeds with no adsBean; any other value builds an
            // AdsBean from the ad fields of the same object.
            if (obj.optString("is_feed") == "1") {
                feeds.adsBean = null
            } else {
                feeds.adsBean = AdsBean(
                    obj.optString("ad_id"),
                    obj.optString("image"),
                    obj.optString("click_url"),
                    obj.optString("ad_english_title"),
                    obj.optString("ad_spanish_title")
                )
            }
            feedList.add(feeds)
            val seen = HashSet<Int?>()
            val uniquelist = feedList.filter { seen.add(it.id) }
        }
        // The whole list is rebound after the loop, since page 0 and refreshes replace the list.
        requireView().findViewById<RecyclerView>(R.id.publicFeedsRecycler)?.adapter?.notifyDataSetChanged()
        if (requireView().findViewById<LinearLayout>(R.id.progressLayout) != null) {
            requireView().findViewById<LinearLayout>(R.id.progressLayout).setVisibility(View.GONE)
        }
        // Progress is already hidden here; checkNoData adds the empty-state view when no rows
        // remain.
        checkNoData()
    }

    /**
     * Sorts the given list into a TreeSet and rebuilds feedList from it in the set's order, so
     * entries that MyFeedsBean's ordering treats as equal keep only one copy. The returned value
     * is the input list; the deduplicated result is left in feedList.
     */
    fun removeDuplicates(list: List<MyFeedsBean>): List<MyFeedsBean> {
        val set = TreeSet<MyFeedsBean>()
        set.addAll(list)

        feedList.clear()
        for (listItem in set) {
            if (!feedList.contains(listItem)) {
                feedList.add(listItem)
            }
        }
        return list
    }

    /**
     * Shows the empty-state view only when the list is empty; the progress layout is hidden in
     * both cases.
     */
    private fun checkNoData() {
        if (feedList.isEmpty()) {
            if (requireView().findViewById<LinearLayout>(R.id.noData) != null) requireView().findViewById<LinearLayout>(R.id.noData).visibility = View.VISIBLE
            if (requireView().findViewById<LinearLayout>(R.id.progressLayout) != null) requireView().findViewById<LinearLayout>(R.id.progressLayout).setVisibility(View.GONE)
        } else {
            if (requireView().findViewById<LinearLayout>(R.id.noData) != null) requireView().findViewById<LinearLayout>(R.id.noData).visibility = View.GONE
            if (requireView().findViewById<LinearLayout>(R.id.progressLayout) != null) requireView().findViewById<LinearLayout>(R.id.progressLayout).setVisibility(View.GONE)
        }
    }

    /**
     * Network failure path: stops both loaders and, for a like request, unlocks likes and reverts
     * the row.
     */
    override fun onError(
        errorResponse: String?,
        errormessage1: String?,
        errormessage2: String?,
        errorCode: Int,
        requestCode: Int
    ) {
        Log.d("PUBLICFEED  ---  ",errorResponse)
        // As in onResult, a missing view still releases the like lock.
        if (view == null) {
            if (requestCode == codeLikeFeeds) isLikeApiCall = true
            return
        }
        setLoadingMore(0)
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null && requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
        if (this.codeLikeFeeds == requestCode) {
            isLikeApiCall = true
            adapter?.revertFeedLike(this.codeLikeFeeds)
        }
    }

    /**
     * Registered in onCreate rather than with the view, so events can arrive while no view exists;
     * handlers that touch the view check for that.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The player is tied to the view and recreated by initUI.
     */
    override fun onDestroyView() {
        mp?.release()
        mp = null
        super.onDestroyView()
    }

    /**
     * Replaces the row at the event's position with the event's bean; position -1 means no row to
     * replace.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(publicFeedEvent: PublicFeedEvent) {
        try {
            if (publicFeedEvent.position != -1) {
                feedList[publicFeedEvent.position!!] = publicFeedEvent.myFeedsBean
                adapter?.notifyDataSetChanged()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // Removing the sticky event stops it from being redelivered the next time a subscriber
        // registers.
        EventBus.getDefault().removeStickyEvent(PublicFeedEvent::class.java)
    }

    /**
     * Removes the row whose id matches the reported feed id, skipping rows with a null id.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRemovePublicFeedRepotedEvent(removeItem: RemovePublicFeedRepotedEvent) {
        try {
            var postPosition: Int? = null
            // The loop keeps the last matching index, so only one row is removed even if the id
            // appears more than once.
            for (m in feedList.indices) {
                val cls = feedList[m]
                if (cls!!.id == null) continue
                if (cls.id == removeItem.feedId) {
                    postPosition = m
                }
            }
            if (postPosition != null) {
                feedList.removeAt(postPosition)
                adapter?.notifyItemRemoved(postPosition)
                adapter?.notifyItemRangeChanged(postPosition, feedList.size)
            }
            EventBus.getDefault().removeStickyEvent(RemovePublicFeedRepotedEvent::class.java)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same removal as for reported feeds, without the null-id check or exception guard.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRemoveEvent(feed: RemovePublicFeedEvent) {
        var postPosition: Int? = null
        for (m in feedList.indices) {
            if (feedList[m]!!.id == feed.feedId) {
                postPosition = m
            }
        }
        if (postPosition != null) {
            feedList.removeAt(postPosition)
            adapter?.notifyItemRemoved(postPosition)
            adapter?.notifyItemRangeChanged(postPosition, feedList.size)
        }
        EventBus.getDefault().removeStickyEvent(RemovePublicFeedEvent::class.java)
    }

    /**
     * Starts a fresh search from page 0, or drops back to the full list when the filter text is
     * blank.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onFilterEvent(publicFeedEvent: FilterEventPublic) {
        val bundle = Bundle()
        bundle.putString(ScreenNamesAndEvent.get.onSuccessfullsearchedfeed,ScreenNamesAndEvent.get.onSuccessfullsearchedfeed + "  Public Feeds")
        VipFirebaseAnalytics.getInstance().eventLog(activity, bundle,ScreenNamesAndEvent.get.onSuccessfullsearchedfeed)

        pageNo = 0
        endScrollListener.reset()
        // With no view, only the search state is stored; initUI later reads isSearching and
        // keyword to request the matching page.
        if (view == null) {
            isSearching = publicFeedEvent.filterText.trim() != ""
            if (isSearching) keyword = publicFeedEvent.filterText
            EventBus.getDefault().removeStickyEvent(FilterEventPublic::class.java)
            return
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        // A blank filter keeps the current rows until page 0 arrives and parseFeedData replaces
        // them.
        if (publicFeedEvent.filterText.trim() == "") {
            isSearching = false
            getPublicFeeds(pageNo, "")
        } else {
            isSearching = true
            keyword = publicFeedEvent.filterText
            // A keyword search empties the list at once, so old rows are not shown while results
            // load.
            feedList.clear()
            adapter?.notifyDataSetChanged()
            getPublicFeeds(pageNo, keyword)
        }
        EventBus.getDefault().removeStickyEvent(FilterEventPublic::class.java)
    }

    /**
     * Opens the row's options menu, passing its id as a string for the report screen.
     */
    override fun onOptionMenuClicked(view: View, position: Int) {
        feedPosition = position
        showPopupMenu(view, feedList[position].id.toString())
    }

    @SuppressLint("RestrictedApi")
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun showPopupMenu(v: View, feed: String) {
        // Skips the popup once the activity is gone or finishing, since the menu needs a live
        // window.
        if (activity == null || activity!!.isFinishing || activity!!.isDestroyed) return
        val popup = PopupMenu(activity!!, v)
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.feeds_options, popup.menu)
        // Only the report item does anything: it opens ReportActivity with the feed id and fixed
        // "feed" and "type" values.
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.report -> startActivity(
                    Intent(activity, ReportActivity::class.java)
                        .putExtra("id", feed)
                        .putExtra("feed", "1")
                        .putExtra("type", "2")
                )
            }
            // Returning false marks the click as not consumed.
            false
        }
        // MenuPopupHelper is restricted AppCompat API, hence the lint suppression; it shows the
        // popup anchored to the tapped view.
        val menuHelper =
            MenuPopupHelper(activity!!, popup.menu as MenuBuilder, v)
        menuHelper.setForceShowIcon(false)
        menuHelper.show()
    }
}
