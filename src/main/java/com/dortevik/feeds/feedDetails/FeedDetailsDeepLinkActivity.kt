/*
 * Shows one feed opened by its id from the launching intent: fetches the feed details, fills the
 * header, gallery pager and like/comment counters, then loads the feed's comments into a list.
 * Every server call goes through VolleyCustomRequest with this activity as the listener, and each
 * result comes back to onResult tagged with a request code. Those codes pick the parser: details,
 * comments list, new comment, reply or like. The activity owns commentList and shares that same
 * list instance with CommentsAdapter. The adapter calls onReply back, and any rollback after a
 * failed request edits the shared list and refreshes the RecyclerView.
 */
package com.dortevik.feeds.feedDetails

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dortevik.R
import com.dortevik.chat.socket.SocketBaseActivity
import com.dortevik.chat.utils.ClickGuard
import com.dortevik.feeds.MyFeedsBean
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.report.ReportActivity
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.AppUtils
import com.dortevik.utils.CustomToasts
import com.dortevik.views.CustomEditText
import com.dortevik.views.CustomTextView
import com.dortevik.views.CustomViewPager

import de.hdodenhof.circleimageview.CircleImageView

import java.net.URLDecoder
import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap

import me.relex.circleindicator.CircleIndicator

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Listens for Volley results and for replies typed in the comments adapter; the feed-detail
 * request must succeed before likes, comments or replies can use feed.
 */
class FeedDetailsDeepLinkActivity : SocketBaseActivity(), VolleyCustomRequest.ServiceResultListener, CommentsAdapter.OnSendReply {
    override fun onSocketApiResult(requestCode: Int, vararg args: Any?) {
    }

    /**
     * Fixed request codes are negative so they never collide with codeAddReply, which holds a list
     * position of zero or more.
     */
    private val codeGetFeedComments = -1
    private val codeAddComment = -2
    /**
     * Carries the position of the comment last replied to and is also sent as that reply's request
     * code, so onResult and onError can find the comment to roll back.
     */
    private var codeAddReply = 0

    private var codeLikeFeeds = -4
    private var codeFeedDetails = -5
    /**
     * Stays null until the feed-details response is parsed; every later request reads its id and
     * like state from here.
     */
    private var feed: MyFeedsBean? = null
    /**
     * Filled by parseData and parseCommentResponse and handed by reference to CommentsAdapter, so
     * changes show up only after a notify call on the recycler's adapter.
     */
    private val commentList = ArrayList<CommentsBean>()
    /**
     * Read from the "feedId" intent extra and sent both as the details request parameter and to
     * CommentsAdapter.
     */
    private var feedId = ""
    /**
     * Passed to CommentsAdapter: "en" when the session language key is "1", otherwise "es".
     */
    private var langId: String = ""

    private var isError = false

    /*
     * Called when the activity is first created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_details)
        initUI()
        langId = if (sessionMngmnt!!.getKeyLanguage() == "1") {
            "en"
        } else {
            "es"
        }
    }

    private fun initUI() {
        val bundle = intent.extras
        if (bundle == null){
            finish()
            return
        }

        // Requires a "feedId" string extra; a missing extra throws here.
        feedId = bundle!!.getString("feedId")!!
        getFeedDetails(feedId)

    }


    /**
     * Posts feed_id to the feed-details endpoint; the answer arrives in onResult under
     * codeFeedDetails and is rendered by parseMyMatchesData. When offline it only logs and shows a
     * toast, so the screen keeps its layout without data.
     */
    private fun getFeedDetails(feedId: String){

        if (networkStatus?.isOnline(this) == true) {

            val volleyCustomRequest = VolleyCustomRequest(this)
            volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.feedDetails)
            volleyCustomRequest.setServiceResultListener(this)

            val params = HashMap<String, String>()
            params["feed_id"] = feedId
            volleyCustomRequest.setParams(params)
            volleyCustomRequest.executeRequest(codeFeedDetails, true)

        } else {
            Log.d("NOINTERNETCONNECTION","FeedDetailsDeeplinkActivity")

            CustomToasts.get().errorToastShort(this, this.getString(R.string.no_internet))
        }

    }


    /**
     * MenuBuilder and MenuPopupHelper are library-internal AppCompat classes, hence the
     * RestrictedApi suppression. The helper shows the menu in place of popup.show().
     */
    @SuppressLint("RestrictedApi")
    private fun showPopupMenu(view: View, id: String) {
        val popup = PopupMenu(this, view)
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.feeds_options, popup.menu)
        popup.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.report) {
                startActivity(
                        Intent(this@FeedDetailsDeepLinkActivity, ReportActivity::class.java).putExtra(
                                "id",
                                id
                        ).putExtra("feed", "1").putExtra("type", "2")
                )
            }
            // Returning false leaves the click unconsumed; the report screen is already started
            // with id, feed "1" and type "2".
            false
        }
        // The inflated menu is cast to MenuBuilder so MenuPopupHelper can anchor it to the tapped
        // view with icons hidden.
        val menu = popup.menu as MenuBuilder
        val menuHelper = MenuPopupHelper(this, menu, view)
        menuHelper.setForceShowIcon(false)
        menuHelper.show()
    }

    /**
     * Sends a like toggle for the current feed. The result goes to updateFeed, and a failure goes
     * to revertFeedLike.
     */
    private fun onFeedLike() {

        if (networkStatus?.isOnline(this) == true) {

            val volleyCustomRequest = VolleyCustomRequest(this)
            volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.likeFeed)
            volleyCustomRequest.setServiceResultListener(this)

            val params = HashMap<String, String>()
            params["user_id"] = sessionMngmnt?.getUserId() ?: ""
            params["feed_id"] = feed?.id.toString()

            // isLike "1" means liked and "2" not liked, so type "2" asks to unlike and "1" to
            // like. For any other value no type is sent.
            if (feed?.isLike == "1") {
                params["type"] = "2"
            }
            if (feed?.isLike == "2") {
                params["type"] = "1"
            }
            volleyCustomRequest.setParams(params)
            volleyCustomRequest.executeRequest(codeLikeFeeds, false)

        } else {
            Log.d("NOINTERNETCONNECTION","FeedDetailsDeeplinkActivity2")

            CustomToasts.get().errorToastShort(this, this.getString(R.string.no_internet))
        }

    }

    /**
     * Posts the text from commentEditText as a top-level comment. The field is cleared right after
     * the request is queued, not when the server answers.
     */
    private fun callPostCommentApi(feed: MyFeedsBean?) {

        if (networkStatus?.isOnline(this) == true) {

            val volleyCustomRequest = VolleyCustomRequest(this)
            volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.addCommentOnFeed)
            volleyCustomRequest.setServiceResultListener(this)

            val params = HashMap<String, String>()
            params["user_id"] = sessionMngmnt?.getUserId() ?: ""
            params["feed_id"] = feed?.id.toString()

            val commentEditText = findViewById<CustomEditText>(R.id.commentEditText)
            // Encoded with UTF-8 form encoding, so "hi there" is sent as "hi+there".
            // parseCommentResponse decodes the echoed comment the same way.
            params["comment"] = URLEncoder.encode(commentEditText.text.toString(), "UTF-8")
            volleyCustomRequest.setParams(params)
            volleyCustomRequest.executeRequest(codeAddComment, false)
            findViewById<CustomEditText>(R.id.commentEditText).setText("")

        } else {
            Log.d("NOINTERNETCONNECTION","FeedDetailsDeeplinkActivity3")

            CustomToasts.get().errorToastShort(this, this.getString(R.string.no_internet))
        }

    }

    /**
     * Requests the full comment list for the feed id; the response clears commentList and rebuilds
     * it in parseData. A null id is sent as the text "null".
     */
    private fun getFeedComments(id: Int?) {

        if (networkStatus?.isOnline(this) == true) {

            val volleyCustomRequest = VolleyCustomRequest(this)
            volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.getFeedComments)
            volleyCustomRequest.setServiceResultListener(this)

            val params = HashMap<String, String>()

            params["feed_id"] = id.toString()

            volleyCustomRequest.setParams(params)
            volleyCustomRequest.executeRequest(codeGetFeedComments, true)

        } else {
            Log.d("NOINTERNETCONNECTION","FeedDetailsDeeplinkActivity4")

            CustomToasts.get().errorToastShort(this, this.getString(R.string.no_internet))
        }

    }

    /**
     * Called by CommentsAdapter with the reply text and the parent comment's position. The reply
     * is posted to the same add-comment endpoint, with parent_id naming the comment. No online
     * check is made here.
     */
    override fun onReply(reply: String, commentsBean: CommentsBean, position: Int) {
        val volleyCustomRequest = VolleyCustomRequest(this@FeedDetailsDeepLinkActivity)
        volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.addCommentOnFeed)
        volleyCustomRequest.setServiceResultListener(this)

        val params = HashMap<String, String>()
        params["user_id"] = sessionMngmnt?.getUserId() ?: ""
        params["feed_id"] = feed?.id.toString()
        params["comment"] = URLEncoder.encode(reply, "UTF-8")
        params["parent_id"] = commentsBean.id.toString()

        volleyCustomRequest.setParams(params)
        // Storing the position before sending lets the response or error path locate
        // commentList[position] again. For example, a reply to the third comment uses request code
        // 2.
        codeAddReply = position
        volleyCustomRequest.executeRequest(codeAddReply, false)
    }

    /**
     * Handles every Volley success callback. It checks global error markers first, then dispatches
     * on requestCode when status is "1", and otherwise rolls back optimistic like or reply
     * changes.
     */
    override fun onResult(resultResponse: String?, requestCode: Int) {
        try {
            val objectMain = JSONObject(resultResponse)
            // finish() only schedules the close, so parsing below still runs after errorCode 101
            // or status "420".
            if (objectMain.optInt("errorCode") == 101) {
                isError = true
                Toast.makeText(this, getString(R.string.feed_no_longer_active), Toast.LENGTH_SHORT).show()

                finish()
            }
            if (objectMain.optString("status") == "420"){
                isError = true
                Toast.makeText(this, objectMain.optString("message"), Toast.LENGTH_LONG).show()
                finish()
            }
            // The branch order matters: codeAddReply is compared after the two fixed comment codes
            // and before the like code, because its value changes with each reply.
            if (objectMain.optString("status") == "1") {
                if (requestCode == codeGetFeedComments) {
                    val progressBar = findViewById<ProgressBar>(R.id.progress_bar)
                    progressBar.visibility = View.GONE
                    commentList.clear()
                    val dataArray = objectMain.optJSONArray("data")
                    val cmtCnt = objectMain.optString("count")

                    // "0" and "1" take the singular label and anything else the plural, so "3"
                    // shows as 3 followed by the plural string.
                    if (cmtCnt != "0" && cmtCnt != "1") {
                        val commentCount = findViewById<CustomTextView>(R.id.commentCount)
                        commentCount.text = cmtCnt + " " + getString(R.string.comments)
                    } else {
                        val commentCount = findViewById<CustomTextView>(R.id.commentCount)
                        commentCount.text = cmtCnt + " " + getString(R.string.comment)
                    }
                    parseData(dataArray)
                } else if (requestCode == codeAddComment) {
                    val dataObj = objectMain.optJSONObject("data")
                    parseCommentResponse(dataObj)
                } else if (requestCode == codeAddReply) {
                    val obj = objectMain.optJSONObject("data")
                    parseReplyResponse(obj, codeAddReply)
                } else if (requestCode == codeLikeFeeds) {
                    // The server's is_like and like_count replace the local values, correcting the
                    // icon that the click handler already flipped.
                    val isLike = objectMain.optString("is_like")
                    val likeCnt = objectMain.optInt("like_count")
                    updateFeed(isLike, likeCnt)
                } else if (requestCode == codeFeedDetails){
                    val feedObject = objectMain.getJSONObject("data")
                    parseMyMatchesData(feedObject)
                }

            } else {
                // A failed like returns early, so no message toast is shown for it, only the
                // rollback.
                if (codeLikeFeeds == requestCode) {
                    revertFeedLike()
                    return
                } else if (requestCode == codeAddReply) {
                    // Removes the first entry of that comment's replies list and redraws the whole
                    // list; an index outside commentList would throw here.
                    commentList[codeAddReply].replies.removeAt(0)
                    val commentsRecycler = findViewById<RecyclerView>(R.id.commentsRecycler)
                    commentsRecycler?.adapter?.notifyDataSetChanged()
                }
                CustomToasts.get().errorToastShort(this, objectMain.optString("message"))
            }
        } catch (e: JSONException) {
            e.stackTrace

            // Malformed JSON gets the same rollbacks as a non-"1" status, but no toast.
            if (requestCode == codeAddReply) {
                commentList[codeAddReply].replies.removeAt(0)
                val commentsRecycler = findViewById<RecyclerView>(R.id.commentsRecycler)
                commentsRecycler?.adapter?.notifyDataSetChanged()
            }
            if (codeLikeFeeds == requestCode) {
                revertFeedLike()
            }
        }
    }



    /**
     * Builds feed from the details "data" object and binds every header view, listener and
     * adapter. It ends by requesting the comments, so comments always load after the feed exists.
     */
    private fun parseMyMatchesData(feedData: JSONObject) {
        // getJSONArray throws when "gallery" is absent, which sends control to the JSONException
        // handler in onResult.
        val galleryArray = feedData.getJSONArray("gallery")
        val gallery: MutableList<String> = ArrayList()
        val len = galleryArray.length()
        for (j in 0 until len) {
            val image = galleryArray.optString(j)
            gallery.add(image)
        }

        // The constructor arguments are positional and must follow MyFeedsBean's parameter order.
        // Title and description arrive URL-encoded and are decoded here.
        feed = MyFeedsBean(
                URLDecoder.decode(feedData.optString("feed_description"), "UTF-8"),
                URLDecoder.decode(feedData.optString("feed_title"), "UTF-8"),
                feedData.optString("feed_location_longitude"),
                feedData.optString("feed_location_latitude"),
                feedData.optString("feed_location_country"),
                feedData.optString("feed_location_state"),
                feedData.optString("feed_location_city"),
                feedData.optInt("id"),
                feedData.optString("user_id"),
                feedData.optInt("like_count"),
                feedData.optInt("comment_count"),
                feedData.optString("full_name"),
                feedData.optString("user_profile_image"),
                gallery,
                appUtils.getFormattedDateFeedTime(feedData.optString("created_at")),
                feedData.optString("feed_address"),
                feedData.optString("is_like")
        )

        Glide.with(this).load(feed?.userProfileImage).into(findViewById<CircleImageView>(R.id.userImage))

        // Only the first gallery image is loaded into feedImage; the pager below gets the whole
        // list.
        if (feed?.gallery?.size ?: 0 > 0) {
            Glide.with(this).load(feed?.gallery?.get(0)).into(findViewById<ImageView>(R.id.feedImage))
        }

        val userName = findViewById<CustomTextView>(R.id.userName)
        userName.text = feed?.fullName
        val timePosted = findViewById<CustomTextView>(R.id.timePosted)
        timePosted.text = feed?.timePosted

        val feedTitle = findViewById<CustomTextView>(R.id.feedTitle)
        feedTitle.text = feed?.feedTitle

        val feedLocation = findViewById<CustomTextView>(R.id.feedLocation)
        feedLocation.text = feed?.feedAddress

        val feedDescription = findViewById<CustomTextView>(R.id.feedDescription)
        feedDescription.text = feed?.feedDescription

        // Same singular/plural rule as the comment counter: 0 or 1 uses the like string, so 1
        // shows as 1 plus like and 2 as 2 plus likes.
        if (feed?.likeCount == 0 || feed?.likeCount == 1) {
            val likeCount = findViewById<CustomTextView>(R.id.likeCount)
            likeCount.text = feed?.likeCount.toString() + " " + getString(R.string.like)
        } else {
            val likeCount = findViewById<CustomTextView>(R.id.likeCount)
            likeCount.text = feed?.likeCount.toString() + " " + getString(R.string.likes)
        }

        if (feed?.commentCount == 0 || feed?.commentCount == 1) {
            val commentCount = findViewById<CustomTextView>(R.id.commentCount)
            commentCount.text = feed?.commentCount.toString() + " " + getString(R.string.comment)
        } else {
            val commentCount = findViewById<CustomTextView>(R.id.commentCount)
            commentCount.text = feed?.commentCount.toString() + " " + getString(R.string.comments)
        }
        if (feed?.isLike == "1") {
            findViewById<ImageView>(R.id.likeFeed).setImageResource(R.mipmap.like_feed_selected)
        } else {
            findViewById<ImageView>(R.id.likeFeed).setImageResource(R.mipmap.like_feed)
        }


        val adapter = ImagesPagerAdapter(this, feed?.gallery, feed)
        val mViewPager = findViewById<CustomViewPager>(R.id.mViewPager)
        mViewPager.adapter = adapter
        // The page indicator is attached only when there are at least two images.
        if (feed?.gallery?.size ?: 0 > 1) {
            val indicator = findViewById<CircleIndicator>(R.id.indicator)
            val idx = findViewById<CustomViewPager>(R.id.mViewPager)
            indicator.setViewPager(idx)
        }

        findViewById<ImageView>(R.id.backButton).setOnClickListener {
            appUtils.hideKeyBoard(this@FeedDetailsDeepLinkActivity)
            this@FeedDetailsDeepLinkActivity.finish()
        }
        // Refresh refetches the comments, which clears and rebuilds commentList.
        findViewById<ImageView>(R.id.refresh).setOnClickListener { getFeedComments(feed?.id) }

        val commentLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Receives the shared commentList and this activity as the reply callback, so onReply and
        // the notify calls here act on the same data.
        val commentAdapter = CommentsAdapter(
                this,
                commentList,
                this,
                feedId,
                false,
                langId,
                null
        )
        findViewById<RecyclerView>(R.id.commentsRecycler)?.layoutManager = commentLayoutManager
        findViewById<RecyclerView>(R.id.commentsRecycler)?.adapter = commentAdapter
        findViewById<RecyclerView>(R.id.commentsRecycler)?.isNestedScrollingEnabled = false

        //Call Get Comments API
        getFeedComments(feed?.id)
        // Blank or whitespace-only input is ignored, and the keyboard is hidden only after a send.
        findViewById<ImageView>(R.id.sendComment).setOnClickListener {
            if (!findViewById<CustomEditText>(R.id.commentEditText).text.isNullOrBlank()) {
                //Call Add Comment API
                callPostCommentApi(feed)
                appUtils.hideKeyBoard(this@FeedDetailsDeepLinkActivity)
            }
        }

        // The icon is flipped at once from the stored state before the server answers. updateFeed
        // or revertFeedLike later sets it from the final state.
        findViewById<ImageView>(R.id.likeFeed).setOnClickListener {
            //Call Like Feed API
            onFeedLike()
            if (feed?.isLike == "1") {
                findViewById<ImageView>(R.id.likeFeed).setImageResource(R.mipmap.like_feed)
            } else {
                findViewById<ImageView>(R.id.likeFeed).setImageResource(R.mipmap.like_feed_selected)
            }
        }

        findViewById<ImageView>(R.id.shareFeed).setOnClickListener {
            AppUtils().shareFeed(this@FeedDetailsDeepLinkActivity, feed?.id.toString())
        }

        findViewById<ImageView>(R.id.options).setOnClickListener {
            showPopupMenu(
                    findViewById(R.id.options),
                    feed?.id.toString()
            )
        }


        ClickGuard.guard(
                findViewById(R.id.sendComment),
                findViewById(R.id.likeFeed),
                findViewById(R.id.shareFeed),
                findViewById(R.id.options)
        )

    }


    /**
     * Writes the new like state and count into feed, then redraws the counter label and icon. Both
     * the server response and revertFeedLike use it.
     */
    private fun updateFeed(isLike: String, likeCnt: Int) {
        feed?.isLike = isLike

        feed?.likeCount = likeCnt
        if (feed?.likeCount == 0 || feed?.likeCount == 1) {
            val likeCount = findViewById<CustomTextView>(R.id.likeCount)
            likeCount.text = feed?.likeCount.toString() + " " + getString(R.string.like)
        } else {
            val likeCount = findViewById<CustomTextView>(R.id.likeCount)
            likeCount.text = feed?.likeCount.toString() + " " + getString(R.string.likes)
        }
        if (feed?.isLike == "1") {
            findViewById<ImageView>(R.id.likeFeed).setImageResource(R.mipmap.like_feed_selected)
        } else {
            findViewById<ImageView>(R.id.likeFeed).setImageResource(R.mipmap.like_feed)
        }
    }

    /**
     * The click only flipped the icon and left the stored like state and count as they were, so
     * drawing the stored values again undoes it.
     */
    private fun revertFeedLike() {
        val likeCnt = feed?.likeCount ?: 0
        updateFeed(feed?.isLike ?: "", likeCnt)
    }

    /**
     * Turns the server's echo of a new comment into a CommentsBean with no replies and puts it
     * first, so the newest comment shows at the top.
     */
    private fun parseCommentResponse(data: JSONObject?) {
        val replies = ArrayList<ReplyBean>()

        commentList.add(
                0,
                CommentsBean(
                        data?.optInt("id"), data?.optString("full_name"),
                        URLDecoder.decode(data?.optString("comment"), "UTF-8"),
                        data?.optString("reply_count"), data?.optString("created_date"),
                        data?.optString("profile_image"),
                        replies
                )
        )

        val commentsRecycler = findViewById<RecyclerView>(R.id.commentsRecycler)
        commentsRecycler?.adapter?.notifyItemInserted(0)

        // The count grows by one locally instead of being refetched. A null count stays null
        // because plus is only called through the safe call.
        feed?.commentCount = feed?.commentCount?.plus(1)

        if (feed?.commentCount == 0 || feed?.commentCount == 1) {
            val commentCount = findViewById<CustomTextView>(R.id.commentCount)
            commentCount.text = feed?.commentCount.toString() + " " + getString(R.string.comment)
        } else {
            val commentCount = findViewById<CustomTextView>(R.id.commentCount)
            commentCount.text = feed?.commentCount.toString() + " " + getString(R.string.comments)
        }
        checkCommentsLayout()
    }

    /**
     * Appends one CommentsBean per array entry, each with its parsed replies. The caller clears
     * commentList first, so the list ends up matching the server.
     */
    private fun parseData(data: JSONArray) {
        for (i in 0 until data.length()) {
            val obj = data.optJSONObject(i)
            val replies = ArrayList<ReplyBean>()
            if (obj.has("replies")) {
                val replyArr = obj.optJSONArray("replies")
                for (j in 0 until replyArr.length()) {
                    val repObj = replyArr.optJSONObject(j)
                    replies.add(
                            ReplyBean(
                                    repObj.optInt("id"), repObj.optString("full_name"),
                                    URLDecoder.decode(repObj.optString("comment"), "UTF-8"),
                                    repObj.optString("reply_count"), repObj.optString("created_date"),
                                    repObj.optString("profile_image")
                            )
                    )
                }
            }
            // Comment and reply text are URL-decoded the same way they were encoded when posted.
            commentList.add(
                    CommentsBean(
                            obj.optInt("id"), obj.optString("full_name"),
                            URLDecoder.decode(obj.optString("comment"), "UTF-8"),
                            obj.optString("reply_count"), obj.optString("created_date"),
                            obj.optString("profile_image"), replies
                    )
            )

            // The adapter is notified after each appended comment, not once at the end.
            val commentsRecycler = findViewById<RecyclerView>(R.id.commentsRecycler)
            commentsRecycler?.adapter?.notifyDataSetChanged()
        }

        checkCommentsLayout()

    }

    /**
     * Network or HTTP failures get the same reply and like rollbacks as a failed status, without
     * showing any message.
     */
    override fun onError(
            errorResponse: String?,
            errormessage1: String?,
            errormessage2: String?,
            errorCode: Int,
            requestCode: Int
    ) {
        if (requestCode == codeAddReply) {
            commentList[codeAddReply].replies.removeAt(0)
            val commentsRecycler = findViewById<RecyclerView>(R.id.commentsRecycler)
            commentsRecycler?.adapter?.notifyDataSetChanged()
        }
        if (codeLikeFeeds == requestCode) {
            revertFeedLike()
        }

    }

    private fun parseReplyResponse(data: JSONObject, position: Int) {
    }

    /**
     * Shows the no-comments message only while commentList is empty. Call it after each change to
     * the list.
     */
    private fun checkCommentsLayout() {
        if (commentList.isEmpty()) {
            val noCommentsMessage = findViewById<CustomTextView>(R.id.noCommentsMessage)
            noCommentsMessage.visibility = View.VISIBLE
        } else {
            val noCommentsMessage = findViewById<CustomTextView>(R.id.noCommentsMessage)
            noCommentsMessage.visibility = View.GONE
        }
    }
}
