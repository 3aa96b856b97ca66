/*
 * Runs the app's main screen, a bar of five tabs whose fragments share one container, along with
 * work started at launch. onCreate reads push extras, checks the installed version with the
 * server, registers EventBus and a local broadcast receiver, and creates the billing processor. It
 * then builds the tab bar and may show free-trial, overlay-permission and rating prompts. Tab taps
 * go through changeFragment, which hides the fragments of the five tab types and then shows or
 * adds the one tagged with the tab's index. Message badges come from socket callbacks, sticky
 * EventBus events and a background unread-count fetch, all sharing
 * BaseApplicationActivty.mMessageNotificationCount. Server replies to this activity's requests
 * come back through onResult, chosen by request code.
 */
package com.dortevik.home

import android.Manifest
import android.annotation.TargetApi
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.SkuDetails
import com.anjlab.android.iab.v3.TransactionDetails
import com.google.gson.Gson
import com.dortevik.R
import com.dortevik.activities.MyAlertDialogActivity
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.chat.ConversationSingleton
import com.dortevik.chat.bean.RefreshHomeUnReadMessageCount
import com.dortevik.chat.bean.conversation.ConversationDetailBean
import com.dortevik.chat.bean.user.ConversationUserBean
import com.dortevik.chat.fragments.ConversationUserListFragment
import com.dortevik.chat.network.ConversationResponseParser
import com.dortevik.chat.socket.BaseApplicationActivty
import com.dortevik.chat.socket.ConversationBaseActivity
import com.dortevik.chat.socket.NetworkSocketConstant
import com.dortevik.chat.utils.DialogManagerUtils
import com.dortevik.chat.utils.ManagePermission
import com.dortevik.chat.webservices.retrofit.APIManager
import com.dortevik.feeds.FeedsFragment
import com.dortevik.feeds.addFeeds.UploadFeedImagesService
import com.dortevik.geofence.workermanager.LocationTrackWorkerOnOff
import com.dortevik.logInSignUp.SignUpStep2Fragment
import com.dortevik.logInSignUp.UploadPhotosFragment
import com.dortevik.me.MeFragment
import com.dortevik.me.RefreshMyMatches
import com.dortevik.network.UpdateLocation
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.notification.NotificationFragment
import com.dortevik.pushnotification.PushNotificationDialog
import com.dortevik.pushnotification.bean.Data
import com.dortevik.report.UploadReportMediaService
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.AppUtils
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.EasyPermission
import com.dortevik.utils.HandleRemoveFromRecent
import com.dortevik.utils.NotificationUtils
import com.dortevik.utils.RemovePush
import com.dortevik.utils.ScreenNamesAndEvent
import com.dortevik.utils.SessionMgmt
import com.dortevik.views.CustomTextView

import hotchemi.android.rate.AppRate

import java.text.SimpleDateFormat
import java.util.Date

import me.leolin.shortcutbadger.ShortcutBadger

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the listener for NotificationFragment tab jumps, for Volley replies and for billing
 * events, so every request this activity starts reports back to this same instance.
 */
class HomeActivity : ConversationBaseActivity(),
    NotificationFragment.OnAdminMinutesClick,
    VolleyCustomRequest.ServiceResultListener, BillingProcessor.IBillingHandler {

    /**
     * Set by the first back press and cleared by a handler 2000 ms later. The activity closes only
     * on a second press inside that window.
     */
    private var doubleBackToExitPressedOnce = false
    /**
     * The only product id consumed after the server accepts a purchase in onResult.
     */
    private val productId = "android.purchase.vip"
    private val productChatId = "android.purchase.chat"
    private val productPlan1 = "android.purchase.sub1"
    private val productPlan2 = "android.purchase.sub2"
    private val productPlan3 = "android.purchase.sub3"
    private val productPlan4 = "android.purchase.free.trial"
    private var trialpopupcounter = 0
    private val trialpopupSaveCode = 2
    /**
     * Created in onCreate with the Play console key from resources and this activity as handler.
     * It is released in onDestroy, and onActivityResult offers it every result first.
     */
    var bp: BillingProcessor? = null
    /**
     * Sent with the overlay-settings intent so that onActivityResult can tell the return from that
     * screen apart.
     */
    private val ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 115

    /**
     * This variable stores the purchased plan id.
     */
    var subPlanId = "4"

    /**
     * This variable stores the purchased plan amount
     */
    var subPlanAmount = "19.99"//Hardcoded

    /**
     * Request code for purchase registration. onResult uses it to choose the payment branch.
     */
    private val codeRegisterOnServer = 3
    /**
     * Request code for the version check. onResult uses it to choose the update-dialog branch.
     */
    private val codeUpdateDialogOnServer = 901

    /**
     * Filled in initUI in the order home, feed, messages, notifications, me. Index i here and in
     * selectionIcons is tab position i, as used by changeFragment and highlightIcons.
     */
    private val navigationIcons = ArrayList<ImageView>()
    private val selectionIcons = ArrayList<CustomTextView>()
    /**
     * Keyed by tab position, it holds the last instance created for that position. Existing
     * fragments are found through the manager tags "0" to "4", not through this map.
     */
    private val fragmentList = HashMap<Int, Fragment>()
    private var sessionMgmt: SessionMgmt? = null
    private var meFragment: MeFragment? = null
    private var updateLocation: UpdateLocation? = null
    /**
     * Set to true only by the messages tab click and to false by every other tab click.
     */
    private var ismessagesNavigation: Boolean = false

    // push

    private var type: String? = null
    /**
     * This field and the next three are filled by initDATA from the launch extras and passed to
     * PushNotificationDialog.
     */
    private var notification_Id: String? = null
    private var backgroundColor: String? = null
    private var buttonText: String? = null
    private var popUpImageUrl: String? = null
    private var userDetails: Data? = null
    /**
     * The installed versionName, set by getCurrentVersion_2 and sent as version_no. If the package
     * lookup fails it stays null, and the request then sends the text "null".
     */
    var currentVersion: String? = null
    /**
     * The status field of the version-check data, tested against "0", "1" and "2" in onResult.
     */
    var installCode: String? = null
    /**
     * Read once in onCreate from the session, falling back to an empty string. It is compared with
     * message sender ids and sent as _id when unread counts are fetched.
     */
    private var loggedInUserIdHome : String ?= null
    private val READ_PHONE_STATE = 100

    /**
     * NotificationFragment passes a tab index here. A value outside 0 to 4 hides the tab fragments
     * and clears every highlight, but no branch of changeFragment shows anything.
     */
    override fun onAdminMinutesClick(tag: Int) {
            highlightIcons(tag)
            changeFragment(tag)

    }


    /**
     * For GET_MESSAGE_RESPONSE, args[0] must be a ConversationDetailBean or the cast throws. The
     * badge grows only when the sender is someone other than the logged-in user and the session's
     * getUserId2 differs from that user. The update goes through runOnUiThread because it touches
     * views.
     */
    override fun onSocketApiResult(requestCode: Int, vararg args: Any) {
        if (requestCode == NetworkSocketConstant.GET_MESSAGE_RESPONSE) {
            val data = args[0] as ConversationDetailBean
            val currentUserId = data.getSenderId()
            if (currentUserId != null && currentUserId != loggedInUserIdHome){
                if (sessionMngmnt?.getUserId2() != loggedInUserIdHome){
                    this.runOnUiThread {
                        setBadgeMessageCount(data.getConversationId())
                    }
                    Log.d("MessageCount","onSocketApiResult------> "+loggedInUserIdHome)
                    Log.d("MessageCount","onSocketApiResult  senderId------> "+data.getSenderId())
                }else{
                    Log.d("LASTUSERID",sessionMngmnt?.getUserId2() + " ----onSocketApiResult---- "+loggedInUserIdHome)
                }
            }
        }
    }

    /**
     * Registered for action "refresh_user" on LocalBroadcastManager in onCreate and unregistered
     * in onDestroy. It redraws the badge from the shared collection and posts a sticky refresh
     * event, so subscribers that register later still receive it.
     */
    private val mRefreshUserListBroadCatReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            Log.d("ReceivedBroadcas", "message Received Broadcast... " + BaseApplicationActivty.mMessageNotificationCount.size.toString())
            if (intent != null && intent.action == "refresh_user") {
                changeMessageNotificationCount()
                Log.d("MessageCount","HomeActivity")
                EventBus.getDefault().postSticky(RefreshHomeUnReadMessageCount())
            }
        }
    }

    /**
     * Only the first fix seen while ShouldCallApi is empty reaches notifyFragments. The flag then
     * becomes "1", so later fixes only store coordinates. A null location stores the text "null"
     * for both values.
     */
    override fun currentLocation(location: Location?) {
        if (sessionMngmnt?.getShouldCallApi() == ""){
            notifyFragments(location)
            sessionMngmnt?.setShouldCallApi("1")
        }
        sessionMngmnt?.setLat(location?.latitude.toString())
        sessionMngmnt?.setLng(location?.longitude.toString())
    }

    private fun notifyFragments(location: Location?) {
        sessionMngmnt?.setLat(location?.latitude.toString())
        sessionMngmnt?.setLng(location?.longitude.toString())
        // Only a HomeFragment tagged "0" is told to call its API; if Home was never added, for
        // example when the activity opened on the Me tab, nothing is called.
        val homeFragment = supportFragmentManager.findFragmentByTag("0") as? HomeFragment
        homeFragment?.callApiNow()
    }

    /**
     * Callers may launch this activity with the extras "userData", "type", "notification_Id" and
     * "mefragment". They are read by initDATA and initUI.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        managePhoneCallStatePermission()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // The version check runs only while the stored update-dialog value is "0". Choosing
        // "later" in the optional update dialog stores "1", which skips the check on later
        // launches.
        if (sessionMngmnt?.getUpadteDialogValue() == "0") {
            // Must run before callVersionUpdateApi, because the request sends currentVersion.
            getCurrentVersion_2()
            callVersionUpdateApi()
        }
        val intent = intent
        // May start PushNotificationDialog at once when the activity was opened from a push that
        // carries "type".
        initDATA(intent.extras)

        // The job is scheduled only once fine location has been granted. Otherwise nothing is
        // scheduled on this launch.
        if (EasyPermission.getInstance().checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            appUtils.scheduleJob(this)
        }
        if (!appUtils.isGpsEnabled(this)) {
            // Uses notification id 2255, the same id that onBackPressed cancels when the user
            // leaves.
            NotificationUtils(this).showSmallOnGoingNotification(
                NotificationCompat.Builder(this, "onGoing"),
                getString(R.string.app_name),
                getString(R.string.enable_gps_for_better_results),
                2255,
                true
            )
        }
        // Captured only here, so later changes to the session's user id are not seen by this
        // activity.
        loggedInUserIdHome = sessionMngmnt?.userId ?: ""
        // Sticky events are cleared before register because EventBus delivers stored sticky events
        // to sticky subscribers as soon as they register. Without this step, events left from an
        // earlier screen would fire the handlers below right away.
        EventBus.getDefault().removeAllStickyEvents()
        EventBus.getDefault().register(this)
        startService(Intent(this, HandleRemoveFromRecent::class.java))
        // These upload services are started only if they are already running. startService on a
        // running service just delivers another start command to it.
        if (appUtils.isMyServiceRunning(this, UploadFeedImagesService::class.java)) {
            startService(Intent(this, UploadFeedImagesService::class.java))
        }
        if (appUtils.isMyServiceRunning(this, UploadReportMediaService::class.java)) {
            startService(Intent(this, UploadReportMediaService::class.java))
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshUserListBroadCatReceiver, IntentFilter("refresh_user"))
        bp = BillingProcessor(
                this,
                getString(R.string.google_play_console_key), this
        )
        syncUserList()
        // initUI must run after setContentView, since it looks up the tab views.
        initUI()
        RemovePush.removeNotification(this, NotificationUtils.AVAILABLE_POPUP)
        RemovePush.removeNotification(this, NotificationUtils.ADMIN_MUNUTES_PUSH)
        LocationTrackWorkerOnOff.trackLocation()
        APIManager.makeRequestForMissedCall(applicationContext, loggedInUserIdHome)
        RemovePush.removeNotification(this, NotificationUtils.ADMIN_BEVIP_PUSH)

        // The same overlay check is repeated when the Home or Messages tab is opened. While the
        // permission is missing, the dialog can appear many times.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                overLayScreenDialog()
                Log.d("PERMISSION", "NOT GRANTED")
            } else {
                Log.d("PERMISSION", "GRANTED")
            }
        }
        VipFirebaseAnalytics.getInstance().setScreenName(this, ScreenNamesAndEvent.get.HOME_SCREEN,"")
        NotificationUtils.clearNotifications(this@HomeActivity)
        clearBadgeCount()

        // An empty subscription flag is treated as "0", so both "" and "0" count as not subscribed
        // in the checks below.
        var s = sessionMngmnt?.getIsSubscribed()
        if (s == ""){
            s = "0"
        }
        // The !! makes a missing session manager throw here. The admin flag is cleared before the
        // dialog is launched, so this path shows the dialog at most once per setting of that flag.
        if (sessionMngmnt?.getShowFreeSubscriptionDialogAdmin()!!){
            // Applies only when the user type is not "3", the user is not subscribed and the free
            // plan value is "0".
            if (sessionMngmnt?.getKeyUserType() != "3" && s == "0"){
                if (sessionMngmnt?.getFreeSubscriptiontakenPlan() == "0"){
                    sessionMngmnt?.setShowFreeSubscriptionDialogAdmin(false)
                    if (sessionMngmnt!!.isLoggedIn && !isDialogActivityOpen) {
                        startActivity(Intent(this, MyAlertDialogActivity::class.java))
                    }
                    Log.d("FREETRIAL","call ----")
                }
            }
        }

        // For user type "4", the prompt is shown at most once per calendar day. The stored date
        // string is tested with contains against today's yyyyMMdd text, and today's text is
        // written only when the delayed block actually runs.
        if (sessionMngmnt?.getKeyUserType() == "4"){
            if (sessionMngmnt?.getFreeSubscriptiontakenPlan() == "0" && s == "0"){
                Log.d("FREETRIAL"," freeSubscriptiontakenPlan not taken ----")
                val date = SimpleDateFormat("yyyyMMdd").format(Date())
                if (!sessionMngmnt?.date!!.contains(date)){
                    // The 15000 ms delay is posted on the main thread and is not cancelled if the
                    // activity finishes first. The block still runs then and records the date.
                    Handler().postDelayed({


                        Handler(Looper.getMainLooper()).post {
                            sessionMngmnt?.date = date
                            if (sessionMngmnt!!.isLoggedIn) {
                                if (!isDialogActivityOpen){
                                    startActivity(Intent(this, MyAlertDialogActivity::class.java))
                                }else{
                                    Log.d("FREETRIAL","Activity open allready")
                                }

                            }
                            Log.d("FREETRIAL","call ----")
                        }

                    }, 15000)
                }
            }else{
                Log.d("FREETRIAL"," freeSubscriptiontakenPlan taken ----")
            }
        }


        // With zero install days and zero launches, the rating dialog can qualify on the first
        // call below. The remind interval of 1 controls when it comes back after "later".
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(0)
                .setRemindInterval(1)
                .setTitle("DorteVik")
                .setMessage(R.string.you_mind_taking_a_moment)
                .setTextLater(R.string.remind_later)
                .setTextNever(R.string.no_thanks1)
                .setTextRateNow(R.string.rate_dortevik)
                .monitor()
        AppRate.showRateDialogIfMeetsConditions(this)

    }

    /**
     * Method to get data passed in intent
     * @param extras
     */
    private fun initDATA(extras: Bundle?) {
        // Gson returns null for a null string, so without "userData" userDetails is null and the
        // three popup fields stay null.
        userDetails = Gson().fromJson(extras?.getString("userData"), Data::class.java)
        type = extras?.getString("type")
        notification_Id = extras?.getString("notification_Id")
        popUpImageUrl = userDetails?.getPopUpImageUrl()
        buttonText = userDetails?.getButtonText()
        backgroundColor = userDetails?.getBackgroundColor()
        // The dialog is launched only when "type" is present. The other extras it carries may be
        // null.
        if (type != null){
            val i = Intent(this, PushNotificationDialog::class.java)
            i.putExtra("type",type)
            i.putExtra("notification_Id",notification_Id)
            i.putExtra("backgroundColor",backgroundColor)
            i.putExtra("buttonText",buttonText)
            i.putExtra("popUpImageUrl",popUpImageUrl)
            startActivity(i)
        }
    }

    /**
     * When offline, this shows a no-internet toast and never retries. When online, it posts
     * version_no and device_type "1", and the reply comes back to onResult with
     * codeUpdateDialogOnServer.
     */
    private fun callVersionUpdateApi() {

        val check: Boolean = networkStatus?.isOnline(this) == true
        if (check) {
            val request = VolleyCustomRequest(this)
            request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.versionUpdate)
            request.setServiceResultListener(this)
            val params = HashMap<String, String>()
            params.put("version_no", currentVersion.toString())
            params.put("device_type", "1")
            request.setParams(params)
            request.executeRequest(codeUpdateDialogOnServer, false)

        } else {
            CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
        }
    }

    /**
     * If the package lookup throws NameNotFoundException, currentVersion stays null.
     */
    private fun getCurrentVersion_2() {

        val pm = packageManager
        var pInfo: PackageInfo? = null

        try {
            pInfo = pm.getPackageInfo(packageName, 0)

        } catch (e1: PackageManager.NameNotFoundException) {
            e1.printStackTrace()
        }

        currentVersion = pInfo?.versionName
    }

    /**
     * Both update buttons open the store listing and finish this activity. The forced form has no
     * negative button and the dialog cannot be cancelled, so the only way out is the store.
     */
    private fun showAppUpdateDialog(isForceUpdate: Boolean, msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.new_version_text))
        builder.setMessage(msg)
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        if (isForceUpdate) {

            builder.setPositiveButton(
                    getString(R.string.update_now_text),
                    DialogInterface.OnClickListener { dialogInterface, i ->
                        val goToMarket = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://market.android.com/details?id=$packageName")
                        )
                        startActivity(goToMarket)
                        finish()
                    })

        } else {
            builder.setPositiveButton(
                    getString(R.string.update_text),
                    DialogInterface.OnClickListener { dialogInterface, i ->
                        val goToMarket = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://market.android.com/details?id=$packageName")
                        )
                        startActivity(goToMarket)
                        finish()
                    })
            builder.setNegativeButton(
                    getString(R.string.later_text),
                    DialogInterface.OnClickListener { dialogInterface, i ->
                        sessionMngmnt?.setUpdateDialogValue("1")
                    })

        }

        val alertDialog = builder.create()
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

     /**
      * Builds a list of each running task's top-activity text and is true only when one entry
      * equals the given component string exactly. Since API 21 getRunningTasks returns only the
      * caller's own tasks.
      */
     val isDialogActivityOpen: Boolean
        get() {
            val mList = ArrayList<String>()
            val manager = baseContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningTaskInfo = manager.getRunningTasks(Integer.MAX_VALUE)
            val total = runningTaskInfo.size
            for (i in 0 until total) {
                mList.add(0, runningTaskInfo[i].topActivity.toString())
            }
            return mList.contains("ComponentInfo{com.dortevik/com.dortevik.activities.MyAlertDialog}")
        }

    /**
     * If either permission is missing, both are requested together under request code
     * READ_PHONE_STATE (100).
     */
    private fun managePhoneCallStatePermission() {

        if (!ManagePermission.hasPermissions(this, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA)) {
            ManagePermission.requestForPermission(this, getString(R.string.rational_call_state_permission), arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA), READ_PHONE_STATE)
        }

    }

    /**
     * With the "mefragment" extra, the Me tab opens and fragmentList[0] is never set, so no Home
     * fragment is added at start. Otherwise a HomeFragment is added under tag "0", which is the
     * tag that changeFragment and notifyFragments look up.
     */
    private fun initUI() {
        try {
            updateLocation = UpdateLocation()

            val extras = intent.extras
            if (extras != null && extras.containsKey("mefragment")) {
                // This runs before the icon lists are filled, so its highlightIcons call loops
                // over empty lists. That is why highlightIcons(4) is repeated below.
                changeFragment(4)
                highlightIcons(4)
            } else {
                fragmentList[0] = HomeFragment()
            }
            val transaction = supportFragmentManager.beginTransaction()
            // On the Me-tab path the map has no entry 0, so this add is skipped.
            fragmentList[0]?.let {
                transaction.add(R.id.homeContainer, it, "0").commitAllowingStateLoss()
            }
            navigationIcons.add(findViewById(R.id.homeIcon))
            navigationIcons.add(findViewById(R.id.feedIcon))
            navigationIcons.add(findViewById(R.id.messageIcon))
            navigationIcons.add(findViewById(R.id.notificationIcon))
            navigationIcons.add(findViewById(R.id.meIcon))
            selectionIcons.add(findViewById(R.id.homeSelection))
            selectionIcons.add(findViewById(R.id.feedSelection))
            selectionIcons.add(findViewById(R.id.messageSelection))
            selectionIcons.add(findViewById(R.id.notificationSelection))
            selectionIcons.add(findViewById(R.id.meSelection))

            // Home is highlighted by default and then overridden with Me when the activity was
            // opened for that tab.
            highlightIcons(0)
            intent.extras?.let {
                if (it.containsKey("mefragment")) {
                    highlightIcons(4)
                }
            }

            // Each tab click is ignored once the activity is finishing, so no fragment transaction
            // starts during teardown.
            findViewById<RelativeLayout>(R.id.homeNavigation).setOnClickListener {
                ismessagesNavigation = false
                if (!isFinishing) changeFragment(0)
            }

            findViewById<RelativeLayout>(R.id.feedNavigation).setOnClickListener {
                ismessagesNavigation = false
                if (!isFinishing) changeFragment(1)
            }

            findViewById<RelativeLayout>(R.id.messagesNavigation).setOnClickListener {
                ismessagesNavigation = true
                if (!isFinishing) changeFragment(2)
            }

            findViewById<RelativeLayout>(R.id.notificationNavigation).setOnClickListener {
                ismessagesNavigation = false
                if (!isFinishing) changeFragment(3)
            }

            findViewById<RelativeLayout>(R.id.meNavigation).setOnClickListener {
                ismessagesNavigation = false
                if (!isFinishing) changeFragment(4)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Each switch zeroes the stored badge count, removes the launcher badge, resets the
     * subscription-dialog flag to "0", hides the keyboard and hides the tab fragments. It then
     * reuses the fragment tagged with the position if it has the right type, or adds a new one
     * under that tag. For example, the first Feed tap adds a FeedsFragment tagged "1", and later
     * taps only show it again.
     */
    private fun changeFragment(position: Int) {
        try {
            if (supportFragmentManager != null) {
                sessionMngmnt?.badgeCount = 0
                ShortcutBadger.removeCount(this@HomeActivity)
                sessionMngmnt?.setSubscriptionDialog("0")
                appUtils.hideKeyBoard(this)
                hideFragments()
                highlightIcons(position)
                val fragment = supportFragmentManager.findFragmentByTag(position.toString())
                if (position == 0) {
                    val transaction = supportFragmentManager.beginTransaction()
                    if (transaction != null && fragment != null && fragment is HomeFragment) {
                        // commitAllowingStateLoss lets a switch happen after onSaveInstanceState
                        // without the IllegalStateException that commit would throw there.
                        transaction.show(fragment).commitAllowingStateLoss()
                    } else {
                        fragmentList[position] = HomeFragment()
                        transaction.add(R.id.homeContainer, fragmentList[position]!!, "0")
                        transaction.show(fragmentList.get(position)!!).commitAllowingStateLoss()
                    }
                    // The popup event is posted sticky so the Home fragment still gets it if it
                    // registers after this post. The matching system notification is then removed.
                    if (sessionMngmnt?.showAvailablepopupOnPush == "1") {
                        var been: EventBusPopupBeen2 = EventBusPopupBeen2()
                        EventBus.getDefault().postSticky(been)
                        RemovePush.removeNotification(this, NotificationUtils.AVAILABLE_POPUP)
                    }

                    if (Build.VERSION.SDK_INT >= 23) {
                        if (!Settings.canDrawOverlays(this)) {
                            overLayScreenDialog()
                            Log.d("PERMISSION", "NOT GRANTED")
                        } else {
                            Log.d("PERMISSION", "GRANTED")
                        }
                    }
                } else if (position == 1) {
                    val transaction = supportFragmentManager.beginTransaction()
                    if (transaction != null && fragment != null && fragment is FeedsFragment) {
                        transaction.show(fragment).commitAllowingStateLoss()
                    } else {
                        fragmentList[position] = FeedsFragment()
                        transaction.add(R.id.homeContainer, fragmentList[position]!!, "1")
                        transaction.show(fragmentList[position]!!).commitAllowingStateLoss()
                    }
                } else if (position == 2) {
                    val transaction = supportFragmentManager.beginTransaction()
                    // An existing list is shown and refreshed. If either step throws, that
                    // instance is removed and a new one is added under tag "2" in a separate
                    // transaction.
                    if (transaction != null && fragment != null && fragment is ConversationUserListFragment) {
                        try {
                            transaction.show(fragment).commitAllowingStateLoss()
                             fragment.onRefresh()
                        }catch (e: Exception){
                            e.printStackTrace()
                            fragmentList[position] = ConversationUserListFragment.getInstance()
                            val retryTransaction = supportFragmentManager.beginTransaction()
                            retryTransaction.remove(fragment)
                            fragmentList[position]?.let { retryTransaction.add(R.id.homeContainer, it, "2") }
                            fragmentList[position]?.let { retryTransaction.show(it).commitAllowingStateLoss() }
                        }
                    }else {
                        fragmentList[position] = ConversationUserListFragment.getInstance()
                        fragmentList[position]?.let { transaction.add(R.id.homeContainer, it, "2") }
                        fragmentList[position]?.let { transaction.show(it).commitAllowingStateLoss() }
                    }

                    if (Build.VERSION.SDK_INT >= 23) {
                        if (!Settings.canDrawOverlays(this)) {
                            overLayScreenDialog()
                            Log.d("PERMISSION", "NOT GRANTED")
                        } else {
                            Log.d("PERMISSION", "GRANTED")
                        }
                    }
                } else if (position == 3) {
                    val transaction = supportFragmentManager.beginTransaction()
                    if (transaction != null && fragment != null && fragment is NotificationFragment) {
                        // onBackPressed is also invoked on this fragment by hideFragments just
                        // before this point.
                        fragment.onBackPressed()
                        transaction.show(fragment).commitAllowingStateLoss()
                    } else {
                        fragmentList[position] = NotificationFragment()
                        transaction.add(R.id.homeContainer, fragmentList[position]!!, "3")
                        transaction.show(fragmentList[position]!!).commitAllowingStateLoss()
                    }
                    // Hides the notifications badge and reports the notifications as read through
                    // UpdateNotificationCount.
                    readNotificationApi()
                } else if (position == 4) {
                    val transaction = supportFragmentManager.beginTransaction()
                    if (transaction != null && fragment != null && fragment is MeFragment) {
                        transaction.show(fragment).commitAllowingStateLoss()
                    } else {
                        fragmentList[position] = MeFragment()
                        transaction.add(R.id.homeContainer, fragmentList[position]!!, "4")
                        transaction.show(fragmentList[position]!!).commitAllowingStateLoss()
                    }
                    // Sent sticky, so a MeFragment created just above still receives it when it
                    // registers later.
                    EventBus.getDefault().postSticky(MeFragmentClickBeen())
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Each hide is a separate transaction. Fragments of types other than the five tab types are
     * not hidden.
     */
    private fun hideFragments() {
        if (!isFinishing) {
            for (i in 0 until supportFragmentManager.fragments.size) {
                val fragment: Fragment = supportFragmentManager.fragments[i]
                if (fragment is HomeFragment) {
                    supportFragmentManager.beginTransaction()
                        .hide(fragment)
                        .commitAllowingStateLoss()
                }
                if (fragment is FeedsFragment) {
                    supportFragmentManager.beginTransaction()
                        .hide(fragment)
                        .commitAllowingStateLoss()
                }
                if (fragment is NotificationFragment) {
                    fragment.onBackPressed()
                    supportFragmentManager.beginTransaction()
                        .hide(fragment)
                        .commitAllowingStateLoss()
                }
                if (fragment is MeFragment) {
                    supportFragmentManager.beginTransaction()
                        .hide(fragment)
                        .commitAllowingStateLoss()
                }

                // Tests the same element as fragment, so it matches the other checks.
                if (supportFragmentManager.fragments[i] is ConversationUserListFragment) {
                    supportFragmentManager.beginTransaction()
                        .hide(fragment)
                        .commitAllowingStateLoss()
                }
            }
        }
    }

    /**
     * The selected tab's icon and label turn royal_blue and the others use the hint color. A null
     * position clears every tab. selectionIcons must be at least as long as navigationIcons.
     */
    private fun highlightIcons(position: Int?) {
        for (i in 0 until navigationIcons.size) {
            val icon = navigationIcons[i]
            val text = selectionIcons[i]
            if (position != null && i == position) {
                icon.setColorFilter(ContextCompat.getColor(this, R.color.royal_blue))
                text.setTextColor(ContextCompat.getColor(this, R.color.royal_blue))
            } else {
                icon.clearColorFilter()
                text.setTextColor(ContextCompat.getColor(this, R.color.createFeedHintColor))
            }
        }
    }


    /**
     * The first press forwards to the messages or notifications fragment, shows a toast and sets
     * the flag. A second press within 2000 ms disconnects the socket, clears sticky events,
     * cancels the GPS notification 2255 and then runs the default back.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            if (BaseApplicationActivty.networkManager != null)
                BaseApplicationActivty.networkManager.disconnectFromSocket()
            EventBus.getDefault().removeAllStickyEvents()
            NotificationUtils.clearNotification(this, 2255)
            super.onBackPressed()
            return
        }

        try {
            // findFragmentById on the container returns the most recently added fragment there,
            // which is not necessarily the tab on screen.
            val fragment = supportFragmentManager.findFragmentById(R.id.homeContainer)
            if (fragment is ConversationUserListFragment) {
                fragment.onBackPressed()
            } else if (fragment is NotificationFragment) {
                fragment.onBackPressed()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        doubleBackToExitPressedOnce = true
        Toast.makeText(this, getString(R.string.click_again_to_exit), Toast.LENGTH_SHORT).show()
        Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When the billing processor handles the result, nothing else runs.
        if (bp?.handleActivityResult(requestCode, resultCode, data) != true) {
            super.onActivityResult(requestCode, resultCode, data)
            // Codes 1 and 11 expect the container's fragment to be an UploadPhotosFragment, and
            // codes 4 and 44 expect a SignUpStep2Fragment. The cast throws otherwise.
            if (requestCode == 1 || requestCode == 11) {
                val fragment = supportFragmentManager.findFragmentById(R.id.homeContainer)
                val uploadFragment: UploadPhotosFragment = fragment as UploadPhotosFragment
                uploadFragment.onActivityResult(requestCode, resultCode, data)
            } else if (requestCode == 4 || requestCode == 44) {
                val fragment = supportFragmentManager.findFragmentById(R.id.homeContainer)
                val sef: SignUpStep2Fragment = fragment as SignUpStep2Fragment
                sef.onActivityResult(requestCode, resultCode, data)
            }else if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        Log.d("PERMISSION", "NOT GRANTED")
                    } else {
                        Log.d("PERMISSION", "GRANTED")
                    }
                }
            }
        }
    }

    /**
     * Reverses the EventBus, billing and broadcast registrations made in onCreate.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        if (bp != null) {
            bp!!.release()
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshUserListBroadCatReceiver)
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Adds the conversation id to the shared collection and shows that collection's size on the
     * messages badge.
     */
    fun setBadgeMessageCount(mConversationId: String) {
        Log.d("ReceivedBroadcas", "13")
        BaseApplicationActivty.mMessageNotificationCount.add(mConversationId)
        if (BaseApplicationActivty.mMessageNotificationCount.size > 0) {
            findViewById<CustomTextView>(R.id.MessasgeBadgeCountTxt)?.setText("" + BaseApplicationActivty.mMessageNotificationCount.size)
            findViewById<CustomTextView>(R.id.MessasgeBadgeCountTxt)?.visibility = View.VISIBLE
        } else {
            findViewById<CustomTextView>(R.id.MessasgeBadgeCountTxt)?.visibility = View.GONE
        }
        Log.d("setBadgeMessageCount", "setBadgeMessageCount ----$mConversationId")
    }

    /**
     * Redraws the messages badge from the shared collection without adding to it, and hides the
     * badge when the collection is empty.
     */
    fun changeMessageNotificationCount() {
        if (BaseApplicationActivty.mMessageNotificationCount.size > 0) {
            findViewById<CustomTextView>(R.id.MessasgeBadgeCountTxt)?.setText("" + BaseApplicationActivty.mMessageNotificationCount.size)
            findViewById<CustomTextView>(R.id.MessasgeBadgeCountTxt)?.visibility = View.VISIBLE
        } else {
            findViewById<CustomTextView>(R.id.MessasgeBadgeCountTxt)?.visibility = View.GONE
        }
        Log.d("setBadgeMessageCount", "changeMessageNotificationCount")
    }

    /**
     * The count string is shown as it is, and only "0" hides the badge. Removing the sticky event
     * after handling keeps it from being delivered again on a later register.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onNotificationEvent(notificationEvent: NotificationCount) {
        Log.d("NotificationCount", notificationEvent.count + " ------")

        if (notificationEvent.count == "0") {
            findViewById<CustomTextView>(R.id.notificationBadgeCountTxt).visibility = View.GONE

        } else {
            findViewById<CustomTextView>(R.id.notificationBadgeCountTxt).visibility = View.VISIBLE
            findViewById<CustomTextView>(R.id.notificationBadgeCountTxt).setText(notificationEvent.count)

        }
        EventBus.getDefault().removeStickyEvent(NotificationCount::class.java)
    }

    private fun readNotificationApi() {
        val view = findViewById<CustomTextView>(R.id.notificationBadgeCountTxt)
        view.visibility = View.GONE
        UpdateNotificationCount().UpdateNotifications(this)
    }

    /**
     * The contains test inside the loop does not use i, so the loop works as one check. When the
     * logged-in id is in the session's id set, the handler returns before fetching.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageGetSocketEvent(bean: ConversationDetailBean) {
        val userIds = sessionMngmnt?.usersIDStringSet
        if (userIds != null) {
            for (i in 0 until userIds.size) {
                if(userIds.contains(loggedInUserIdHome)){
                    Log.d("LASTUSERID",loggedInUserIdHome + " ----onMessageGetSocketEvent---- ")
                    return
                }
            }
        }
        // Runs the fetch on a plain background thread, because this handler is called on the main
        // thread.
        Thread(Runnable {
           this.getUnreadCount()
        }).start()


        EventBus.getDefault().removeStickyEvent(ConversationDetailBean::class.java)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageRefreshMessage(bean: ConversationUserBean) {
        val userIds = sessionMngmnt?.usersIDStringSet
        if (userIds != null) {
            for (i in 0 until userIds.size) {
                if(userIds.contains(loggedInUserIdHome)){
                    Log.d("MessageCount","onMessageRefreshMessage------> HOME")
                    return
                }
            }
        }
        Thread(Runnable {
            this.getUnreadCount()
        }).start()

        EventBus.getDefault().removeStickyEvent(ConversationUserBean::class.java)
    }

    /**
     * Subscribes to every sticky String posted to EventBus, so any such String is treated as a
     * conversation id and counted on the badge.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageTabRefresh(couversationId: String) {
        setBadgeMessageCount(couversationId)
        EventBus.getDefault().removeStickyEvent(String::class.java)
    }

    /**
     * Requests up to 100 conversation users using the encoded logged-in id and the user's created
     * timestamp. It stores each returned user's unread count under that user's receiver id.
     */
    private fun getUnreadCount(){
        Log.d("ADMINPARAM", "id - " + this.loggedInUserIdHome + " \n limit - " + 100 + "\n timestamp - " + sessionMngmnt?.userCreatedTimeStamp.toString())
        val url = APIManager.getConversationUserList(arrayOf("_id", "limit", "timestamp"), arrayOf(this.loggedInUserIdHome?.let { AppUtils().encodeString(it) }, 100.toString(), sessionMngmnt?.userCreatedTimeStamp.toString()),this)
        val callResult = ConversationResponseParser.parseUserListHome(this, url, this.loggedInUserIdHome)
        if (callResult != null) {
            // The parsed data must be an ArrayList of ConversationUserBean or this cast throws.
            val chatHomeArrayList = callResult?.getData() as ArrayList<ConversationUserBean>
            for(i in 0 until chatHomeArrayList.size) {
                incrementUnReadMessageCount(chatHomeArrayList.get(i).getReceiverId(),chatHomeArrayList.get(i).getUnread())
            }
        }
    }

    /**
     * Stores the unread message count for the given user
     */
    private fun incrementUnReadMessageCount(userId: String, unRead: Int) {
        // The map entry for userId is replaced with the unRead value received. A sticky refresh
        // event is posted for each user, and each one replaces the previous sticky event of that
        // class.
        try {
            var unreadCount: Int? = ConversationSingleton.mConversationUnReadMessageCount.get(userId)
            if (unreadCount == null) {
                unreadCount = 0
            }
            unreadCount++
            ConversationSingleton.mConversationUnReadMessageCount.put(userId,unRead)
            EventBus.getDefault().postSticky(RefreshHomeUnReadMessageCount())
            Log.d("COUNTT","HomeActivity "+unRead)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /************************************************************************************************************
     * Method to request permission of draw over other apps
     */
    private fun requestPermission() {
        // Opens the overlay settings for this package. The return is handled in onActivityResult
        // under code 115.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION , Uri.parse("package:" + this.packageName)),ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE)
        }
    }

    /**
     * Shows a full-screen, transparent, non-cancellable dialog built from dialog_show_me_on_map.
     * "Not now" only dismisses it, and OK opens the settings. getColor here needs API 23, and
     * every caller checks for that level first.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun overLayScreenDialog() {
        val alert = Dialog(this)
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alert.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alert.window?.setGravity(Gravity.CENTER)
        alert.setContentView(R.layout.dialog_show_me_on_map)
        alert.setCancelable(false)
        val lWindowParams = WindowManager.LayoutParams()
        lWindowParams.copyFrom(alert.window?.attributes)
        lWindowParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        lWindowParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        alert.window?.attributes = lWindowParams
        val dialogMessage = alert.findViewById<CustomTextView>(R.id.message)
        val dialogTitle = alert.findViewById<CustomTextView>(R.id.title)
        dialogTitle.text = ""
        dialogMessage.text = this.getString(R.string.screen_overlay_from_setting)
        val triggerNotButton = alert.findViewById<CustomTextView>(R.id.trigger)
        triggerNotButton.text = this.getString(R.string.not_now)
        val triggerButton = alert.findViewById<CustomTextView>(R.id.allow)
        triggerButton.text = getString(R.string.ok)
        triggerButton.setTextColor(getColor(R.color.grey_dark))
        triggerNotButton?.setOnClickListener {
            alert.dismiss()
        }
        triggerButton.setOnClickListener {
            this.requestPermission()
            alert.dismiss()
        }
        alert.show()
    }

    /**
     * Method to clear the badge count on notify by server
     */
    private fun clearBadgeCount() {
        // Uses request code 11, which onResult does not handle, so the reply is ignored. An empty
        // user_id is sent when the session has none.
        val request = VolleyCustomRequest(this)
        request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.clearBadgeCount)
        request.setServiceResultListener(this)
        val map = HashMap<String, String>()
        map["user_id"] = this.sessionMngmnt?.userId ?: ""
        request.setParams(map)
        request.executeRequest(11, false)
    }

    override fun onResult(resultResponse: String?, requestCode: Int) {



        // Status 1 consumes productId, marks the user subscribed, posts a sticky RefreshMyMatches
        // and shows the success dialog. Status 0 or 403 shows the server message in a dialog, and
        // any other status shows it as a toast.
        if (requestCode == codeRegisterOnServer) {
            try {
                val jsonObject = JSONObject(resultResponse)
                if (jsonObject.optInt("status") == 1) {
                    bp?.consumePurchase(productId)
                    sessionMngmnt?.setIsSubscribed("1")
                    EventBus.getDefault().postSticky(RefreshMyMatches())
                    DialogManagerUtils.showPaymentSuccessDialog(
                            getString(R.string.subscription_plan_purchase_message),
                            this
                    )
                } else if (jsonObject.optInt("status") == 0 || jsonObject.optInt("status") == 403) {
                    DialogManagerUtils.customDialog(
                            this,
                            jsonObject.optString("message"),
                            false
                    )
                } else {
                    CustomToasts.get()
                            .errorToastShort(this, jsonObject.optString("message"))
                }

            } catch (je: JSONException) {
                je.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        // installCode "1" offers an optional update and "2" forces it. "0" and any other value
        // show nothing. getJSONObject throws JSONException when "data" is missing, which skips the
        // dialog.
        if (requestCode == codeUpdateDialogOnServer) {
            Log.d("result======", resultResponse)
            try {
                val jObj = JSONObject(resultResponse)

                if (jObj.optInt("status") == 1) {
                    val message = jObj.optString("message")
                     installCode = jObj.getJSONObject("data").optString("status")

                    if (installCode != "0") { //means update required

                        if (installCode == "1") {//means no force update
                            showAppUpdateDialog(false, message)
                        } else if (installCode == "2") {//means force update
                            showAppUpdateDialog(true, message)
                        }
                    }

                } else {

                    val errorMessage = jObj.optString("message")
                    // The error message is stripped of HTML before the toast. On API 24 and later
                    // the flag 0 passed to fromHtml is FROM_HTML_MODE_LEGACY.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        CustomToasts.get()
                            .warningToastLong(this, Html.fromHtml(errorMessage, 0).toString())
                    } else {
                        CustomToasts.get()
                            .warningToastLong(this, Html.fromHtml(errorMessage).toString())
                    }
                }
            } catch (e: JSONException) {
                e.stackTrace
            }
        }

    }

    /**
     * Failed version checks, badge clears and purchase registrations give the user no feedback.
     */
    override fun onError(
        errorResponse: String?,
        errormessage1: String?,
        errormessage2: String?,
        errorCode: Int,
        requestCode: Int
    ) {
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onBillingInitialized() {
    }

    /**
     * Only this billing callback acts. The others are empty.
     */
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        registerPurchaseOnServer(productId, details)
    }

    override fun onPurchaseHistoryRestored() {

    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {

    }

    /**
     * Currency and price come from the Play subscription listing for productID, and amount is the
     * price written as a Double, such as "19.99". transaction_id becomes the text "null" when the
     * order id is missing. The reply returns to onResult under codeRegisterOnServer.
     */
    private fun registerPurchaseOnServer(productID: String, details: TransactionDetails?) {

        val listingDetails: SkuDetails = bp!!.getSubscriptionListingDetails(productID);

        val request = VolleyCustomRequest(this)
        request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.paymentsUrl)
        request.setServiceResultListener(this)
        val map = HashMap<String, String>()
        map["user_id"] = sessionMngmnt?.userId ?: ""
        map["transaction_type"] = "1"
        map["currency"] = listingDetails.currency
        map["subscription_plan_id"] = subPlanId
        map["transaction_amount"] = (listingDetails.priceValue.toDouble()).toString()
        map["original_price"] = subPlanAmount
        map["device_type_id"] = "1"
        map["subscription_description"] = details?.purchaseInfo?.responseData ?: ""

        map["transaction_id"] = details?.purchaseInfo?.purchaseData?.orderId.toString()
        request.setParams(map)
        request.executeRequest(codeRegisterOnServer, true)
    }

    /**
     * Cancelling the GPS prompt has no effect here.
     */
    override fun userCanceledGps(bool: Boolean) {
        
    }
}
