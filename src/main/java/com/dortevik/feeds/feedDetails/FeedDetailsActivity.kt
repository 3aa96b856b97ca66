/*
 * Shows one feed post in detail (author, images, like and comment counts, comments with their
 * replies) and lets the user like it, comment, reply, share it or report it. onCreate and
 * onNewIntent hand the launch bundle to initUI, which parses the feed, binds the views, wires the
 * click handlers and requests the comments. Every server call goes through VolleyCustomRequest
 * with a request code, and onResult and onError dispatch on that code to parse comments, a new
 * comment, the like state or a refreshed copy of the feed. The shared feed object and commentList
 * are changed both by taps and by responses; likes are applied to the screen first and then
 * confirmed or rolled back. When the screen stops, the possibly changed feed is posted as a sticky
 * EventBus event chosen by feedFrom, so the list it came from can update that row.
 */
package com.dortevik.feeds.feedDetails

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Html
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.chat.payment.PaymentActivity
import com.dortevik.chat.socket.SocketBaseActivity
import com.dortevik.chat.utils.ClickGuard
import com.dortevik.chat.utils.DialogManagerUtils
import com.dortevik.feeds.MyFeedsBean
import com.dortevik.feeds.myFeeds.MyFeedEvent
import com.dortevik.feeds.myFeeds.RemoveMyFeedEvent
import com.dortevik.feeds.publicFeeds.PublicFeedEvent
import com.dortevik.feeds.publicFeeds.RemovePublicFeedEvent
import com.dortevik.feeds.userFeeds.RemoveUsersFeedEvent
import com.dortevik.feeds.userFeeds.UserFeedEvent
import com.dortevik.home.HomeActivity
import com.dortevik.logInSignUp.LogInAndSignUp
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.report.ReportActivity
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.AppUtils
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.KeyboardUtils
import com.dortevik.utils.NotificationUtils
import com.dortevik.utils.RemovePush
import com.dortevik.utils.ScreenNamesAndEvent

import java.net.URLDecoder
import java.net.URLEncoder
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_feed_details.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the ServiceResultListener for every request it starts, so all responses come back to
 * onResult or onError, and as the OnSendReply callback that the comments adapter uses to hand back
 * a typed reply.
 */
class FeedDetailsActivity : SocketBaseActivity(), VolleyCustomRequest.ServiceResultListener,
        CommentsAdapter.OnSendReply {

    /**
     * Socket results are not used here; all data on this screen arrives through the HTTP request
     * callbacks.
     */
    override fun onSocketApiResult(requestCode: Int, vararg args: Any?) {
    }

    /**
     * Request codes for the comments and add-comment calls; onResult compares requestCode against
     * these fields in a fixed order, so the first branch that matches handles the response.
     */
    private val codeGetFeedComments = -1
    private val codeAddComment = -2
    /**
     * Page size for the feed-list call; getPublicFeeds sends offset = limit * pageNo, so pageNo 2
     * gives offset 40.
     */
    private val limit = 20
    /**
     * Overwritten in onReply with the adapter position of the comment being answered; it is then
     * both the request code of that call and the index into commentList used to roll the reply
     * back.
     */
    private var codeAddReply = 0



    /**
     * Request code of the feed-list call made on refresh, whose response parseFeedData scans for
     * the current feed.
     */
    private var codeGetFeeds = -3
    private  var codeLikeFeeds = -4
    /**
     * The feed on screen: parsed in initUI, replaced by parseFeedData, changed by like and comment
     * handling, and posted back to the source list in onStop.
     */
    private var feed: MyFeedsBean? = null
    /**
     * String form of the feed id, compared against the incoming feed in onNewIntent; it reads
     * "null" when no feed was parsed.
     */
    private var feedId = ""
    /**
     * Page the feed was shown on in its list, read from the extras; the refresh call asks for that
     * same page.
     */
    private var pageNo: Int = 0
    private var myFeeds = 0
    /**
     * Selects which list event onStop posts (0, 1 or 2) and, when 4, the back navigation path in
     * navigateToHome.
     */
    private var feedFrom: Int? = null
    /**
     * Row index of the feed in its source list, passed back in the onStop event; -1 when it is
     * absent.
     */
    private var feedPosition: Int? = null
    private val commentList = ArrayList<CommentsBean>()
    private var publicEvent: PublicFeedEvent? = null
    private var userFeedEvent: UserFeedEvent? = null
    private var myFeedsEvent: MyFeedEvent? = null
    /**
     * Set when the server reports the feed as gone (errorCode 101) or returns status "420"; while
     * true, onStop posts no update event.
     */
    private var isError: Boolean = false
    /**
     * Passed to CommentsAdapter at creation and set back to false after each parseData.
     */
    private var isSetCount = false
    private var langId = ""
    /**
     * Read only when feedFrom is 4, where it decides between finishing and restarting the task at
     * the home or login screen.
     */
    private var isAppInForeground: Boolean = false
    /**
     * Like sound and vibrator, created in initUI and used by playClick.
     */
    private var mp: MediaPlayer? = null
    private var vb: Vibrator? = null
    /**
     * Ensures only one like request is sent at a time: cleared before sending and set back to true
     * when the like response arrives, in onResult's success branch or in revertFeedLike; while
     * false, taps still toggle the local state but send nothing.
     */
    private var isLikeApiCall: Boolean = true

    /**
     * The "status" value inside the version-check data: "1" shows the optional update dialog, "2"
     * the forced one, "0" nothing.
     */
    var installCode:String?=null
    /**
     * versionName of the installed package, sent as version_no; it stays null if the package
     * lookup fails, and the string template then sends the text "null".
     */
    var currentVersion:String?=null

    // on activitycreate
    override fun onCreate(savedInstanceState: Bundle?) {
        // Registering with EventBus before initUI lets a pending sticky RefreshComment event reach
        // onRefreshComment; onDestroy unregisters.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_details)
        EventBus.getDefault().register(this)
        // keyLanguage "1" maps to "en" and every other value to "es"; the result goes to
        // CommentsAdapter.
        langId = if (sessionMngmnt!!.keyLanguage == "1") {
            "en"
        } else {
            "es"
        }

        // The version check runs only while the stored update-dialog value is "0"; choosing Later
        // in the optional dialog stores "1", so it is not asked again. getCurrentVersion_2 must
        // run first because callVersionUpdateApi reads currentVersion.
        if(sessionMngmnt?.getUpadteDialogValue()=="0"){
            getCurrentVersion_2()
            callVersionUpdateApi()
        }



        // Binds the feed from the launch extras and starts the comments request.
        initUI(intent.extras)

        val activity: Activity = this@FeedDetailsActivity

        // Opening the detail clears the feed like, comment, reply and tag notifications so they
        // are not left in the tray.
        NotificationUtils.clearNotifications(this)
        RemovePush.removeNotification(this, NotificationUtils.FEED_LIKE)
        RemovePush.removeNotification(this, NotificationUtils.FEED_COMMENT)
        RemovePush.removeNotification(this, NotificationUtils.FEED_COMMENT_REPLY)
        RemovePush.removeNotification(this, NotificationUtils.FEED_REPLY_ON_COMMENT)
        RemovePush.removeNotification(this, NotificationUtils.TAGGED_IN_FEED)

        // Both the toolbar navigation icon and backButton go through onBackPressed and therefore
        // navigateToHome.
        setSupportActionBar(findViewById<View>(R.id.toolbar1) as Toolbar?)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.mipmap.profile_back)
        title = ""


        findViewById<Toolbar>(R.id.toolbar1)?.let {
            findViewById<Toolbar>(R.id.toolbar1).setNavigationOnClickListener {
                onBackPressed()
            }
        }

        // Set after initUI, this replaces the hide-keyboard-and-finish listener initUI installed;
        // after onNewIntent runs initUI again, that initUI listener is the active one once more.
        backButton.setOnClickListener { onBackPressed() }


        // Keyboard shown anchors the scroll view below toolbar_feed_details, hidden anchors it
        // below sharedistance; addRule for the same verb replaces the earlier anchor, and hideShow
        // refreshes the comments list visibility each time.
        KeyboardUtils.addKeyboardToggleListener(activity, object:KeyboardUtils.SoftKeyboardToggleListener{
            override fun onToggleSoftKeyboard(isVisible: Boolean) {
                Log.d("keyboard", "keyboard visible: " + isVisible)
                val params = nestedScrollView.layoutParams as RelativeLayout.LayoutParams
                hideShow()

                if (isVisible){
                    params.addRule(RelativeLayout.BELOW, R.id.toolbar_feed_details)
                    nestedScrollView.layoutParams = params
                }
                else{
                    params.addRule(RelativeLayout.BELOW, R.id.sharedistance)
                    nestedScrollView.layoutParams = params
                }
            }
        })
        //update screen name
       VipFirebaseAnalytics.getInstance().setScreenName(activity, ScreenNamesAndEvent.get.FEED_DETAIL_SCREEN,"")

    }


    /** call update version api and dialog */

    private fun getCurrentVersion_2() {
        // NameNotFoundException is only logged, leaving currentVersion null.
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        currentVersion = packageInfo?.versionName
    }
    /**
     * Forced mode offers only Update; optional mode adds Later, which stores "1" so the check is
     * skipped from then on. Both update buttons open the store page for this package and close the
     * screen.
     */
    private fun showAppUpdateDialog(isForceUpdate:Boolean,msg:String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.new_version_text))
        builder.setMessage(msg)
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        if (isForceUpdate){
            builder.setPositiveButton(getString(R.string.update_now_text)) { p0, p1 ->
                val uri: Uri = Uri.parse("http://market.android.com/details?id=" + this@FeedDetailsActivity.packageName)
                val intents = Intent(Intent.ACTION_VIEW, uri)
                this@FeedDetailsActivity.startActivity(intents)
                finish()
            }
        }else {
            builder.setPositiveButton(getString(R.string.update_text)) { p0, p1 ->
                val uri: Uri = Uri.parse("http://market.android.com/details?id=" + this@FeedDetailsActivity.packageName)
                val intents = Intent(Intent.ACTION_VIEW, uri)
                this@FeedDetailsActivity.startActivity(intents)
                finish()
            }
            builder.setNegativeButton(getString(R.string.later_text)) { p0, p1 ->
                sessionMngmnt!!.setUpdateDialogValue("1")
            }
        }
        val alertDialog = builder.create()
        // Not cancelable, so the user has to press one of the buttons to dismiss it.
        alertDialog.setCancelable(false)
        alertDialog.show()
    }
    /**
     * Request code 901 sends the reply to the version branch at the top of onResult; offline, only
     * a toast is shown.
     */
    private fun callVersionUpdateApi() {
        if (networkStatus?.isOnline(this) == true) {

            var vcr3: VolleyCustomRequest? = VolleyCustomRequest(this)
            vcr3?.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.versionUpdate)
            vcr3?.setServiceResultListener(this)
            val paramHash: HashMap<String, String> = HashMap()
            paramHash.put("version_no","$currentVersion")
            paramHash.put("device_type", "1")

            vcr3?.setParams(paramHash)
            vcr3?.executeRequest(901, false)
            vcr3 = null
        } else {
            CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
        }
    }


    /**
     * Hides the comments RecyclerView when commentList is empty and shows it otherwise; called
     * after list changes and on every keyboard toggle.
     */
    private fun  hideShow(){
        if (commentList.isEmpty()){
            findViewById<RecyclerView>(R.id.commentsRecycler).visibility = View.GONE
        }else {
            findViewById<RecyclerView>(R.id.commentsRecycler).visibility = View.VISIBLE
        }
    }

    // hide keyboard on resume
    override fun onResume() {
        // The keyboard is hidden whenever the screen comes back, so it is not left open from an
        // earlier visit.
        super.onResume()
        appUtils!!.hideKeyBoard(this)
    }

    // on new intent
    override fun onNewIntent(intent: Intent?) {
        // The activity is reused for a new launch intent; the bundle carries the feed as a JSON
        // string under "feedBean", and the screen reloads only when that feed has the same id
        // as the one shown, otherwise the intent changes nothing.
        super.onNewIntent(intent)

         //get the data from bundle
        val bundle = intent?.extras
        val feedBean = Gson().fromJson<MyFeedsBean>(bundle?.getString("feedBean"), MyFeedsBean::class.java)

        //if same feed / same id
        if (feedId == feedBean?.id.toString()){
            // Old comments are dropped before initUI so they are not shown until the new comments
            // response arrives.
            commentList.clear()
            initUI(bundle)
        }
    }



    //init view
    private fun initUI(intent: Bundle?) {
        // A new MediaPlayer and vibrator are obtained on every initUI call, including the one from
        // onNewIntent.
        mp?.release()
        mp = MediaPlayer.create(this, R.raw.like_sound_mp3)
        vb = getSystemService(VIBRATOR_SERVICE) as Vibrator


        // A missing bundle closes the screen.
        if (intent === null) {
            finish()
            return
        }
        val gson = Gson()
        // The feed arrives as a JSON string under "feedBean" and is turned into MyFeedsBean with
        // Gson; a missing string leaves feed null.
        feed = gson.fromJson<MyFeedsBean>(intent?.getString("feedBean"), MyFeedsBean::class.java)
        // Bundle.getInt returns 0 for missing keys, so an absent feedFrom reads as 0.
        feedPosition = intent?.getInt("feedPosition")
        feedFrom = intent?.getInt("feedFrom")
        pageNo = intent!!.getInt("pageNo")
        myFeeds = intent.getInt("myfeed")
        // Overwritten only when the key is present, so otherwise the previous value (false at
        // start) is kept.
        if (intent.containsKey("IsAppInForeground")) {
            isAppInForeground = intent.getBoolean("IsAppInForeground")
        }
        Log.d("IsAppInForeground", isAppInForeground.toString())


        //set user image, feed image, username, time, title, location, description


        feedId = feed?.id.toString()
        Glide.with(this).load(feed?.userProfileImage).into(userImage)
        // Only the first gallery image goes into feedImage; the pager below gets the whole
        // gallery.
        if ((feed?.gallery?.size ?: 0) > 0) {
            Glide.with(this).load(feed?.gallery?.get(0)).into(feedImage)
        }
        userName.text = feed?.fullName
        // Normalises the meridiem text and then drops every period, for example "ayer 4:05 p. m."
        // becomes "ayer 4:05 PM" and "3:15 pm" becomes "3:15 PM".
        val timeArray = feed?.timePosted?.replace("a. m.", "AM")?.replace("p. m.", "PM")?.replace("a.m.", "AM")?.replace("p.m.", "PM")?.replace("am", "AM")?.replace("pm","PM")?.replace(".","")
        // Upper-cases only the first character, so "ayer 4:05 PM" is shown as "Ayer 4:05 PM".
        var firstString = timeArray?.substring(0, 1)
        val firstTwoCharsCapitalized = firstString?.toUpperCase()
        val removeLetters = timeArray?.substring(1)
        val time = firstTwoCharsCapitalized+removeLetters
        timePosted.text = time
        feedTitle.text = feed?.feedTitle
        feedLocation.text = feed?.feedAddress
        feedDescription.text = feed?.feedDescription
        //set Data
        setData()


        //setImages View pager
        val imagePagerAdapter = ImagesPagerAdapter(this, feed?.gallery, feed)
        // The page indicator is bound only when the gallery has more than one image.
        mViewPager.adapter = imagePagerAdapter
        if ((feed?.gallery?.size ?: 0) > 1) {
            indicator.setViewPager(mViewPager)
        }

        //back button click
        backButton.setOnClickListener {
            appUtils!!.hideKeyBoard(this)
            finish()
        }

        // refresh data
        refresh.setOnClickListener {
            // Refresh reloads the comments and the feed page at pageNo, so parseFeedData can
            // update counts and like state for this feed.
            getFeedComments(feed?.id)
            getPublicFeeds(pageNo, "")
        }

        // set comments adapter
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        commentsRecycler?.layoutManager = linearLayoutManager
        // The adapter shares the same commentList instance, so changes to the list followed by
        // notify calls update the view; this activity is passed as its reply callback.
        commentsRecycler?.adapter = CommentsAdapter(this, commentList, this, feedId, isSetCount, langId,feed)
        commentsRecycler?.isNestedScrollingEnabled = false
        getFeedComments(feed?.id)

        //post a comment
        sendComment.setOnClickListener {
            // Blank or whitespace-only text does nothing.
            if (commentEditText.text.isNullOrBlank()) {

            } else {
                // Commenting is allowed when keyUserType is "3" or isSubscribed is "1"; otherwise
                // the subscription dialog offers the payment screen.
                if (sessionMngmnt?.keyUserType == "3" || sessionMngmnt?.isSubscribed == "1") {
                    // Any digit anywhere in the text blocks the comment and shows the phone-number
                    // dialog instead.
                    if (isMobileNo("${commentEditText.text}")) {
                        showPhoneValidationDialog()
                    } else {
                        callPostCommentApi(feed)
                        appUtils!!.hideKeyBoard(this)
                    }

                }
                else {
                    showPaymentConfirmationDialog(getString(R.string.your_subscription_has_expired))
                }
            }
        }
        // The keyboard Send action runs the same click path as the send button; the listener
        // returns false in every case.
        commentEditText.setOnEditorActionListener { textView, i, keyEvent ->
            var handled = false
            if (i == EditorInfo.IME_ACTION_SEND) {
                sendComment.performClick()
                handled = false
            }
            handled
        }

        //like feed
        likeFeed.setOnClickListener {
            // The like is applied locally before the server answers: isLike flips between "1" and
            // "2" and the count moves by one, e.g. a liked feed at 5 becomes "2" with 4. A null
            // likeCount throws at the assertion and the catch leaves everything unchanged.
            try {
                var likeFeedCount = feed?.likeCount!!
                if (feed?.isLike == "1") {
                    feed?.likeCount = likeFeedCount - 1
                    feed?.isLike = "2"
                    likeFeed.setImageResource(R.mipmap.like_feed)
                    update()
                } else {
                    feed?.isLike = "1"
                    feed?.likeCount = likeFeedCount + 1
                    likeFeed.setImageResource(R.mipmap.like_feed_selected)
                    update()
                    val audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    // Liking gives sound and vibration in normal ringer mode, vibration only in
                    // vibrate mode, and nothing in silent mode.
                    when (audio.ringerMode) {
                        AudioManager.RINGER_MODE_NORMAL -> playClick(true)
                        AudioManager.RINGER_MODE_VIBRATE -> playClick(false)
                    }
                }
                // Sends the new isLike as the request type, unless a like request is still
                // pending.
                if (isLikeApiCall) {
                    isLikeApiCall = false
                    onFeedLike()
                }
            } catch (e: Exception) {
            }
        }
        // share feed
        shareFeed.setOnClickListener {
            // Shares the feed id and logs the share to analytics.
            AppUtils().shareFeed(this, "${feed?.id}")
            val bundle = Bundle()
            bundle.putString(ScreenNamesAndEvent.get.onSuccessfulySharedFeed,ScreenNamesAndEvent.get.onSuccessfulySharedFeed)
            VipFirebaseAnalytics.getInstance().eventLog(this,bundle,ScreenNamesAndEvent.get.onSuccessfulySharedFeed)
        }

        //options
        options.setOnClickListener {
            showPopupMenu(options, "${feed?.id}")
        }
        // ClickGuard wraps send, share and options; likeFeed is not included and relies on
        // isLikeApiCall instead.
        ClickGuard.guard(sendComment, shareFeed, options)
    }

    //bind feed data to views
    private fun setData() {
        // A count of 0 or 1 uses the singular string and any other value the plural one; update
        // and updateFeed repeat this rule.
        if (feed?.likeCount == 0 || feed?.likeCount == 1) {
            likeCount.text = "${feed?.likeCount} ${getString(R.string.like)}"
        } else {
            likeCount.text = "${feed?.likeCount} ${getString(R.string.likes)}"
        }
        if (feed?.commentCount == 0 || feed?.commentCount == 1) {
            commentCount.text = "${feed?.commentCount} ${getString(R.string.comment)}"
        } else {
            commentCount.text = "${feed?.commentCount} ${getString(R.string.comments)}"
        }
        if (feed?.isLike == "1") {
            likeFeed.setImageResource(R.mipmap.like_feed_selected)
        } else {
            likeFeed.setImageResource(R.mipmap.like_feed)
        }

        //if user is owner, dont display report way
        if (feed?.userId == sessionMngmnt?.userId) {
            options.visibility = View.GONE
        }
    }

    //like unlike feed
    private fun update() {
        // Refreshes only the count text; the like icon is set by the caller.
        if (feed?.likeCount == 0 || feed?.likeCount == 1) {
            likeCount.text = "${feed?.likeCount} ${getString(R.string.like)}"
        } else {
            likeCount.text = "${feed?.likeCount} ${getString(R.string.likes)}"
        }
    }

    // play like sound (if normal ringer mode) and vibration
    fun playClick(isNormal: Boolean) {
        // Sound plays only when isNormal is true; in both modes a 100 ms vibration follows 350 ms
        // later, with VibrationEffect on API 26 and up and the older call below that. Any
        // exception is swallowed.
        try {
            if (isNormal) {
                mp?.start()
            }
            var handler = Handler()
            handler.postDelayed({
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vb?.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                }
                else {
                    vb?.vibrate(100);
                }
            }, 350)

        } catch (e: Exception) {

        }
    }




    // show popup menu on report click
    @SuppressLint("RestrictedApi")
    private fun showPopupMenu(v: View, id: String) {
        // MenuPopupHelper shows the PopupMenu's menu anchored to v; the RestrictedApi suppression
        // covers the use of MenuBuilder and MenuPopupHelper. Report opens ReportActivity with the
        // feed id, feed "1" and type "2".
        val popupMenu = PopupMenu(this, v)
        val inflater = popupMenu.menuInflater
        inflater.inflate(R.menu.feeds_options, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                if (menuItem.itemId == R.id.report) {
                    startActivity(Intent(this@FeedDetailsActivity, ReportActivity::class.java).putExtra("id", id).putExtra("feed", "1").putExtra("type","2"))
                }
                return false
            }
        })
        val menuHelper = MenuPopupHelper(this, popupMenu.menu as MenuBuilder, v)
        menuHelper.setForceShowIcon(false)
        menuHelper.show()
    }

// on feed like
    private fun onFeedLike() {
        // The type parameter is the isLike value after the local toggle, so "1" is sent when
        // liking and "2" when unliking.
        if (networkStatus?.isOnline(this) == true) {

            var vcr3: VolleyCustomRequest? = VolleyCustomRequest(this)
            vcr3?.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.likeFeed)
            vcr3?.setServiceResultListener(this)
            val paramHash: HashMap<String, String> = HashMap()
            paramHash.put("user_id", sessionMngmnt?.userId?:"")
            paramHash.put("feed_id", "${feed?.id}")
            paramHash.put("type", "${feed?.isLike}")
            vcr3?.setParams(paramHash)
            vcr3?.executeRequest(codeLikeFeeds, false)
            vcr3 = null
        } else {
            Log.d("NOINTERNETCONNECTION","FeedDetails")
            CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
        }
    }


    // post comment
    private fun callPostCommentApi(feed: MyFeedsBean?) {
        // The comment is URL-encoded as UTF-8 and parseCommentResponse URL-decodes the text that
        // comes back; the input is cleared as soon as the request is queued, before any response.
        if (networkStatus?.isOnline(this) == true) {

            var vcr3: VolleyCustomRequest? = VolleyCustomRequest(this)
            vcr3?.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.addCommentOnFeed)
            vcr3?.setServiceResultListener(this)
            val paramHash: HashMap<String, String> = HashMap()
            paramHash.put("user_id", sessionMngmnt?.userId?:"")
            paramHash.put("feed_id", "${feed?.id}")
            paramHash.put("comment", URLEncoder.encode("${commentEditText.text}","UTF-8"))

            vcr3?.setParams(paramHash)
            vcr3?.executeRequest(codeAddComment, false)
            vcr3 = null
            commentEditText.setText("")
        } else {
            Log.d("NOINTERNETCONNECTION","FeedDetails2")
            CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
        }
    }

    // get api for feed details/comments
    private fun getFeedComments(id: Int?) {
        // The only call here that passes true as executeRequest's second argument; on success
        // onResult hides progress_bar.
        if (networkStatus?.isOnline(this) == true) {

            var vcr3: VolleyCustomRequest? = VolleyCustomRequest(this)
            vcr3?.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.getFeedComments)
            vcr3?.setServiceResultListener(this)
            val paramHash: HashMap<String, String> = HashMap()
            paramHash.put("feed_id", "$id")


            vcr3?.setParams(paramHash)
            vcr3?.executeRequest(codeGetFeedComments, true)
            vcr3 = null
        } else {
            Log.d("NOINTERNETCONNECTION","FeedDetails3")
            CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
        }
    }

    // get api for public feeds
    private fun getPublicFeeds(pageNo: Int, keyword: String) {
        // Asks for the same page the feed came from, without ads and with the given keyword (empty
        // from refresh); offline, any running swipe refresh is stopped and a toast is shown.
        if (networkStatus?.isOnline(this) == true) {

            var vcr3: VolleyCustomRequest? = VolleyCustomRequest(this)
            vcr3?.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.getFeeds)
            vcr3?.setServiceResultListener(this)
            val paramHash: HashMap<String, String> = HashMap()
            paramHash.put("user_id", sessionMngmnt?.userId?:"")
            paramHash.put("myfeeds", "$myFeeds")
            paramHash.put("keyword", keyword)
            paramHash.put("is_show_ads", "0")
            paramHash.put("limit", "$limit")
            paramHash.put("offset", "${limit * pageNo}")

            vcr3?.setParams(paramHash)
            vcr3?.executeRequest(codeGetFeeds, false)
            vcr3 = null
        } else {
            if (swipeRefreshLayout.isRefreshing) {
                swipeRefreshLayout.isRefreshing = false
            }
            Log.d("NOINTERNETCONNECTION","FeedDetails4")
            CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
        }
    }

    // reply callback
    override fun onReply(reply: String, commentsBean: CommentsBean, position: Int) {
        // Unlike the other calls there is no connectivity check here. codeAddReply is set to the
        // comment's position before the request runs, so the response and any rollback map back to
        // that commentList index.
        val vcr3: VolleyCustomRequest? = VolleyCustomRequest(this)
        vcr3?.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.addCommentOnFeed)
        vcr3?.setServiceResultListener(this)
        val paramHash: HashMap<String, String> = HashMap()
        paramHash.put("user_id", sessionMngmnt?.userId?:"")
        paramHash.put("feed_id", "${feed?.id}")
        paramHash.put("comment", URLEncoder.encode(reply,"UTF-8"))
        paramHash.put("parent_id", "${commentsBean.id}")

        vcr3?.setParams(paramHash)
        codeAddReply = position
        vcr3?.executeRequest(codeAddReply, false)
    }


    /**
     * The 901 branch has no return, so the version response also passes through the errorCode and
     * status checks that follow.
     */
    @SuppressLint("SetTextI18n")
    override fun onResult(resultResponse: String?, requestCode: Int) {
        if(requestCode==901){
            Log.d("result======",resultResponse)
            try {
                val responseObj = JSONObject(resultResponse)

                // On failure the server message is stripped of HTML and shown as a long warning
                // toast, with FROM_HTML_MODE_LEGACY on API 24 and up.
                if (responseObj.optInt("status") == 1) {
                    val msg: String = responseObj.optString("message")

                    val dataObj:JSONObject = responseObj.getJSONObject("data")
                    installCode = dataObj.optString("status")
                    if (installCode != "0"){
                        if (installCode == "1") {
                            showAppUpdateDialog(false,msg)
                        } else if (installCode == "2") {
                            showAppUpdateDialog(true,msg)
                        }
                    }

                } else {
                    val msg: String = responseObj.optString("message")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        CustomToasts.get().warningToastLong(
                            this,
                            Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY).toString()
                        )
                    } else {
                        CustomToasts.get().warningToastLong(this, Html.fromHtml(msg).toString())
                    }
                }
            } catch (e: JSONException) {
                e.stackTrace
            }
        }
        try {
            val jsonObject = JSONObject(resultResponse)
            // when error code come with error code
            if (jsonObject.optInt("errorCode")==101){
                isError = true
                EventBus.getDefault().postSticky(RemoveMyFeedEvent(feed?.id))
                EventBus.getDefault().postSticky(RemovePublicFeedEvent(feed?.id))
                EventBus.getDefault().postSticky(RemoveUsersFeedEvent(feed?.id))

                Toast.makeText(this, getString(R.string.feed_no_longer_active), Toast.LENGTH_SHORT).show()
                finish()
            }
            // Status "420" shows the server message and closes the screen, also suppressing the
            // onStop update.
            if (jsonObject.optString("status")=="420"){
                isError = true
                Toast.makeText(this, jsonObject.optString("message"), Toast.LENGTH_LONG).show()
                finish()
            }
            if (jsonObject.optString("status") == "1") {

                if (requestCode == codeGetFeedComments) {
                    progress_bar?.visibility = View.GONE
                    val jsonArray = jsonObject.optJSONArray("data")


                    // The comment count label is set from the server's count string, singular for
                    // "0" or "1".
                    val count = jsonObject.optString("count")
                    if (count == "0" || count== "1"){
                        commentCount.text = count +" "+ getString(R.string.comment)
                    }
                    else {
                        commentCount.text = count +" "+ getString(R.string.comments)
                    }
                    parseData(jsonArray)

                } else if (requestCode == codeAddComment) {
                    // A newly added comment is inserted at the top and counted locally, then
                    // logged to analytics.
                    parseCommentResponse(jsonObject.optJSONObject("data"))
                    val bundle = Bundle()
                    bundle.putString(ScreenNamesAndEvent.get.onSuccessfullCommentFeed,ScreenNamesAndEvent.get.onSuccessfullCommentFeed)
                    VipFirebaseAnalytics.getInstance().eventLog(this,bundle,ScreenNamesAndEvent.get.onSuccessfullCommentFeed)

                } else if (requestCode == codeAddReply) {
                    val data = jsonObject.optJSONObject("data")
                    parseReplyResponse(data, codeAddReply)

                } else if (requestCode == codeLikeFeeds) {
                    // The server's is_like and like_count overwrite the values applied locally,
                    // and like requests are enabled again.
                    isLikeApiCall = true
                    val isLike = jsonObject.optString("is_like")
                    val likeCount = jsonObject.optInt("like_count")
                    updateFeed(isLike, likeCount)
                    val bundle = Bundle()
                    bundle.putString(ScreenNamesAndEvent.get.onSuccessfullLikedFeed,ScreenNamesAndEvent.get.onSuccessfullLikedFeed)
                    VipFirebaseAnalytics.getInstance().eventLog(this,bundle,ScreenNamesAndEvent.get.onSuccessfullLikedFeed)

                } else if (requestCode == codeGetFeeds) {
                    // getJSONArray throws when "data" is missing, which the catch below absorbs.
                    val data = jsonObject.getJSONArray("data")
                    parseFeedData(data)
                }

            } else {
                // A failed like is undone with no toast; a failed reply removes the first reply of
                // the comment at codeAddReply before the error toast is shown.
                if (codeLikeFeeds == requestCode) {
                    revertFeedLike()
                    return
                } else if (requestCode == codeAddReply) {
                    val commentBean = commentList[codeAddReply]
                    commentBean.replies.removeAt(0)
                    commentsRecycler?.adapter?.notifyDataSetChanged()
                }
                CustomToasts.get().errorToastShort(this, jsonObject.optString("message"))
            }
        } catch (e: Exception) {
            // A response that can't be parsed gets the same rollbacks as a failure status, without
            // a toast.
            e.stackTrace
            if (requestCode == codeAddReply) {
                val commentBean = commentList[codeAddReply]
                commentBean.replies.removeAt(0)
                commentsRecycler?.adapter?.notifyDataSetChanged()
            }
            if (codeLikeFeeds == requestCode) {
                revertFeedLike()
            }
        }
    }


    // parse feed data
    private fun parseFeedData(data: JSONArray) {
        // Scans the returned page for the row whose id matches the shown feed and rebuilds the
        // bean from it, with URL-decoded title and description, a formatted created_at and an
        // empty gallery list. If the feed is not on that page nothing changes; otherwise setData
        // refreshes counts, icon and options.
        for (i in 0 until data.length()) {
            val jsonObject = data.getJSONObject(i)

            val arrayList = ArrayList<String>()

            if (feed?.id != null && feed?.id == jsonObject.optInt("id")) {
                val feedBean = MyFeedsBean(URLDecoder.decode(jsonObject.optString("feed_description"),"UTF-8"),URLDecoder.decode(jsonObject.optString("feed_title"),"UTF-8"), jsonObject.optString("feed_location_longitude"),
                        jsonObject.optString("feed_location_latitude"), jsonObject.optString("feed_location_country")
                        , jsonObject.optString("feed_location_state"), jsonObject.optString("feed_location_city"),jsonObject.optInt("id")
                        , jsonObject.optString("user_id"), jsonObject.optInt("like_count"), jsonObject.optInt("comment_count")
                        , jsonObject.optString("full_name"), jsonObject.optString("user_profile_image"), arrayList,
                        appUtils!!.getFormattedDateFeedTime(jsonObject.optString("created_at")), jsonObject.optString("feed_address")
                        , jsonObject.optString("is_like"))
                feedBean.setIsMyFeed(jsonObject.optString("is_my_feed"))
                feed = feedBean
                setData()
            }
        }

    }


    // update feed like state and count
    private fun updateFeed(isLike: String, likeCnt: Int) {
        // Stores both values on the feed and redraws the count text and the like icon.
        feed?.isLike = isLike
        feed?.likeCount = likeCnt

        if (feed?.likeCount == 0 || feed?.likeCount == 1) {
            likeCount.text = "${feed?.likeCount} ${getString(R.string.like)}"
        } else {
            likeCount.text = "${feed?.likeCount} ${getString(R.string.likes)}"
        }

        if (feed?.isLike == "1") {
            likeFeed.setImageResource(R.mipmap.like_feed_selected)
        } else {
            likeFeed.setImageResource(R.mipmap.like_feed)
        }
    }


    // revert feed like/ unlike
    private fun revertFeedLike() {
        // Undoes the local toggle: a feed now at "1" goes back to "2" with one less like, e.g.
        // liked from 4 to 5 and then failed ends at 4 and "2"; a null count is treated as 0.
        isLikeApiCall = true
        var likeCount = feed?.likeCount ?:0
        if (feed?.isLike == "1") {
            likeCount--
            updateFeed("2", likeCount)
        } else {
            likeCount++
            updateFeed("1", likeCount)
        }
    }

    // parse comment response
    private fun parseCommentResponse(jsonObject: JSONObject?) {
        // Builds the comment with an empty reply list and its date as returned, inserts it at
        // index 0 and increments commentCount locally (a null count stays null) before updating
        // the empty view and list visibility.
        val arrayList = ArrayList<ReplyBean>()
        val commentBean = CommentsBean(jsonObject?.optInt("id"), jsonObject?.optString("full_name"), URLDecoder.decode(jsonObject?.optString("comment"),"UTF-8")
                , jsonObject?.optString("reply_count")
                , jsonObject?.optString("created_date"), jsonObject?.optString("profile_image"), arrayList)

        commentList.add(0,commentBean)
        commentsRecycler?.adapter?.notifyItemInserted(0)
        feed?.commentCount = feed?.commentCount?.plus(1)
        if (feed?.commentCount == 0 || feed?.commentCount == 1) {
            commentCount.text = "${feed?.commentCount} ${getString(R.string.comment)}"
        } else {
            commentCount.text = "${feed?.commentCount} ${getString(R.string.comments)}"
        }

        checkCommentsLayout()
        hideShow()
    }

    private fun parseReplyResponse(jsonObject: JSONObject?, codeAddReply: Int) {

    }


    // parse data
    private fun parseData(data: JSONArray) {
        // Replaces commentList with the server list: comment and reply texts are URL-decoded,
        // reply dates are formatted while comment dates are kept as returned, and replies are read
        // only when the key is present. The adapter is notified after each added comment.
        commentList.clear()
        for (i in 0 until data.length()) {
            val jsonObject = data.optJSONObject(i)
            val replyList = ArrayList<ReplyBean>()
            if (jsonObject.has("replies")) {
                val jsonArray = jsonObject.optJSONArray("replies")
                replyList.clear()
                for (j in 0 until jsonArray.length()) {
                    val reply = jsonArray.optJSONObject(j)
                    replyList.add(ReplyBean(reply.optInt("id"), reply.optString("full_name"), URLDecoder.decode(reply.optString("comment"),"UTF-8")
                            , reply.optString("reply_count"),appUtils!!.getFormattedDateFeedTimeReply(reply.optString("created_date")), reply.optString("profile_image")))
                }
            }
            commentList.add(CommentsBean(jsonObject.optInt("id"), jsonObject.optString("full_name"), URLDecoder.decode (jsonObject.optString("comment"),"UTF-8")
                    , jsonObject.optString("reply_count"), jsonObject.optString("created_date"), jsonObject.optString("profile_image"), replyList))
            Log.d("CommentListSize","${commentList.size}")
            commentsRecycler?.adapter?.notifyDataSetChanged()
        }

        // Updates the empty message and list visibility once the whole list is built.
        checkCommentsLayout()
        hideShow()
        isSetCount = false
    }

    // on error
    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {
        // On a network error the same rollbacks as a failure status are applied, without a toast.
        if (requestCode == codeAddReply) {
            val commentBean = commentList[codeAddReply]
            commentBean.replies.removeAt(0)
            commentsRecycler?.adapter?.notifyDataSetChanged()
        }
        if (codeLikeFeeds == requestCode) {
            revertFeedLike()
        }
    }

    //on stop
    override fun onStop() {
        // Unless isError is set, posts the current feed and its row position as a sticky event to
        // the public list (0), my feeds (1) or a user's feeds (2); other feedFrom values post
        // nothing. This runs on every stop, including when another screen such as ReportActivity
        // opens on top.
        if (!isError) {
            if (feedFrom == 0) {
                publicEvent = PublicFeedEvent(feed, (feedPosition ?: -1))
                EventBus.getDefault().postSticky(publicEvent)
            } else if (feedFrom == 1) {
                myFeedsEvent = MyFeedEvent(feed, (feedPosition ?: -1))
                EventBus.getDefault().postSticky(myFeedsEvent)
            } else if (feedFrom == 2) {
                userFeedEvent = UserFeedEvent(feed, (feedPosition ?: -1))
                EventBus.getDefault().postSticky(userFeedEvent)
            }
        }
        super.onStop()
    }

    // on destroy
    override fun onDestroy() {
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this)
        mp?.release()
        mp = null
        super.onDestroy()
    }


    // check empty view
    private fun checkCommentsLayout() {
        // Shows the "no comments" message only when commentList is empty.
        if (commentList.isEmpty()) {
            noCommentsMessage.visibility = View.VISIBLE
        } else {
            noCommentsMessage.visibility = View.GONE
        }
    }

    /**
     * Returns true when the text contains at least one digit anywhere, so "call me at 5" is true
     * and "hello" is false.
     */
    fun isMobileNo(str: String): Boolean {
        return Pattern.compile("\\d").matcher(str).find()
    }
    /**
     * The OK button only closes the dialog; the typed comment is kept in the input.
     */
    fun showPhoneValidationDialog(){
        var ok = resources?.getString(R.string.ok)
        var builder = AlertDialog.Builder(this)
        with(builder) {
            setMessage(resources?.getString(R.string.not_allowed_to_enter_phone_number_in_comment))

            setPositiveButton(ok) { _, _,  ->
                // User clicked OK button

            }
            show()
        }
    }

    /**
     * Never calls super; all back handling goes through navigateToHome.
     */
    override fun onBackPressed() {
        navigateToHome()
    }

    /**
     * With feedFrom 4, the screen just finishes when isAppInForeground is true; otherwise a new
     * task is started at HomeActivity for a logged-in session or at LogInAndSignUp, and the rest
     * of the task is finished. Every other feedFrom simply finishes.
     */
    private fun navigateToHome() {
        if (feedFrom == 4) {
            if (isAppInForeground) {
                finish()
            } else {
                if (sessionMngmnt != null && sessionMngmnt!!.isLoggedIn) {
                    val intent = Intent(this, HomeActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    finishAffinity()
                } else {
                    val intent = Intent(this, LogInAndSignUp::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    finishAffinity()
                }
            }
        } else {
            finish()
        }
    }

    /**
     * Delivered on the main thread, including for an event posted before registration; it reloads
     * the comments and then removes the sticky event so it is not delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRefreshComment(refreshComment: RefreshComment) {

        getFeedComments(feed?.id)

        EventBus.getDefault().removeStickyEvent(RefreshComment::class.java)

    }
    /**
     * Positive opens PaymentActivity and negative only dismisses the dialog.
     */
    private fun showPaymentConfirmationDialog(message: String) {
        DialogManagerUtils.showConfirmation(this, message, null, true, DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    val paymentScreen = Intent(this, PaymentActivity::class.java)
                    startActivity(paymentScreen)
                }
                DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
            }

        }, getString(R.string.buy), getString(R.string.cancel))
    }



}
