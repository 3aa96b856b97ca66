/*
 * Displays another member's profile and carries out every action the screen offers on it: sending
 * a first "heart" message, accepting or denying a friend request, rating, blocking, reporting,
 * sharing, and opening the gallery or the chat. onCreate shows a preview from the intent extras
 * and then posts a profile request. onResult branches on the request code, and the decoded profile
 * response is parsed into the views and into shared fields such as fid, isUserFriend, isFriend,
 * mConversationId and paymentStatus. The heart message runs getLanguageType, then
 * manageDateHeader, then sendMessageToServer, and its reply comes back through isSuccess or
 * isError. Sticky EventBus subscribers, registered only between onStart and onStop, refresh the
 * profile or close the screen.
 */
package com.dortevik.home.userDetails

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.dortevik.R
import com.dortevik.activities.MLayout
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.beans.FIDRequestResolveBean
import com.dortevik.beans.PaymentStatus
import com.dortevik.beans.UserBean
import com.dortevik.chat.activityies.ConversationActivity3
import com.dortevik.chat.bean.BlockStatusBean
import com.dortevik.chat.bean.LocationBean
import com.dortevik.chat.bean.conversation.ConversationDetailBean
import com.dortevik.chat.bean.user.ConversationUserBean
import com.dortevik.chat.database.DatabaseHelper
import com.dortevik.chat.payment.PaymentActivity
import com.dortevik.chat.socket.SocketBaseActivity
import com.dortevik.chat.socket.SocketEmitter
import com.dortevik.chat.utils.ClickGuard
import com.dortevik.chat.utils.DateFormatManger
import com.dortevik.chat.utils.DialogManagerUtils
import com.dortevik.chat.utils.NetworkConnectionInfo
import com.dortevik.chat.utils.ValidationUtils
import com.dortevik.chat.webservices.retrofit.APIManager
import com.dortevik.chat.webservices.retrofit.APIResponseInterface
import com.dortevik.chat.webservices.retrofit.CreateHashMap
import com.dortevik.home.EventBusRateUser
import com.dortevik.home.HomeActivity
import com.dortevik.home.VipReportEvent
import com.dortevik.home.myMatches.MyMatchesBean
import com.dortevik.home.myMatches.MyMatchesReportEvent
import com.dortevik.home.nearBy.NearByReportEvent
import com.dortevik.home.newbie.NewbieReportEvent
import com.dortevik.home.onlineUsers.OnlineReportEvent
import com.dortevik.logInSignUp.LogInAndSignUp
import com.dortevik.me.RefreshMyMatches
import com.dortevik.me.RefreshMyMatches1
import com.dortevik.me.myGifts.sendGift.SendGiftsActivity
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.report.ReportActivity
import com.dortevik.userGallery.GalleryActivity
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.AppUtils
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.NotificationUtils
import com.dortevik.utils.RemovePush
import com.dortevik.utils.ScreenNamesAndEvent
import com.dortevik.views.ClickableViewPager
import com.dortevik.views.CustomTextView
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

import java.io.File
import java.net.URLDecoder
import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_user_profile_detail.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own listener for three separate callback paths. Volley calls come back through
 * onResult and onError, APIManager calls through isSuccess and isError, and billing events through
 * the IBillingHandler methods. The integer request codes declared below are the only thing that
 * routes each reply to its handling branch.
 */
class UserProfileDetailActivity : SocketBaseActivity(), VolleyCustomRequest.ServiceResultListener, BillingProcessor.IBillingHandler, APIResponseInterface {

    interface RemoveUserOnRequestSend {
        fun removeUserOnRequestSend(position: Int?): Any
    }

    /**
     * Request codes passed to executeRequest or APIManager. onResult, isSuccess and isError tell
     * replies apart only by these values, so codes sent to the same listener must stay distinct.
     */
    private val GET_PROFILE_DETAIL = 1
    private val SEND_MESSAGE_SERVER = 101

    private val UPDATE_VERSION = 901

    /**
     * Also compared against errorStatusCode in isError. A failed message send that reports status
     * 3 is therefore treated as a block.
     */
    private val codeForBlockUser = 3
    private val codeAcceptRequests = 4
    private val codeRegisterOnServer = 5
    private val codeChatRegisterOnServer = 6
    private val codeCheckPayment = 7
    /**
     * Request code for ReportActivity. onActivityResult closes this screen when that activity
     * returns RESULT_OK with isBlocked set to true.
     */
    private val startActivityForResultCode = 202
    private val codeUserRate = 8
    private val codeRejectRequests = 9
    /**
     * Request code for the receiver-language lookup. This lookup is the first step of sending a
     * heart message.
     */
    private val language_Type = 10

    /**
     * Friend-request id, taken from "req-id" in the profile response or from a matching
     * FIDRequestResolveBean event. It is sent with accept, deny and chat-purchase calls, and it is
     * reset to empty after a successful deny.
     */
    private var fid = ""
    /**
     * Filled from the same "req-id" value as fid. The gallery button shows the request prompt when
     * this is empty (non-friend path) or not "1" (friend path).
     */
    private var requestStaus = ""

    /**
     * Stays empty until the profile or the send reply supplies an id. While it is empty,
     * manageDateHeader stores a placeholder conversation row, and isSuccess and
     * getPushNotification re-fetch the profile.
     */
    private var mConversationId = ""
    private var friendId = ""
    private var lastMessageId = ""
    private var mFriendProfilePic = ""
    private var mFriendUserName = ""
    /**
     * The logged-in user's id, name and image are copied from the session in onCreate.
     * sendMessageToServer replaces a null name or image with "" before building its request parts.
     */
    private var mLoggedInUserId: String? = null
    private var mLoggedInUerName: String? = null
    private var mLoggedInUserImg: String? = null
    /**
     * Set from full_name in the profile response. It is used in the block and unblock prompts and
     * sent as receiverName with the message.
     */
    private var mReceiverName: String? = null
    /**
     * The viewed user's group_id. It goes out under the multipart key receiverType and as the
     * receiverType extra to the conversation screen.
     */
    private var keyUserType: String = ""
    /**
     * Set from language_id, first by the profile parse and then by the language lookup. A value of
     * "1" picks the lets_start_chat string for the heart message; any other value picks
     * lets_start_chat_spanish.
     */
    private var languageType: String = ""
    /**
     * The viewed user's subscription status from the payment data. When the session user type is
     * "3", isPaid is "true" only if this equals "1".
     */
    private var subscriptionPlan: String = ""
    /**
     * Set in onCreate: 1 when the session keyLanguage is "2", otherwise 0. manageDateHeader uses
     * it to pick which text field of the message bean receives the body.
     */
    private var mAppSelectedlanguage: Int = 0
    /**
     * Set to 1 when a send fails with the block status code. While it equals 2, tapping the heart
     * button shows the unblock dialog instead of sending.
     */
    private var mBlockStatus: Int = 0
    /**
     * Read once in onCreate from the database, keyed by mConversationId as it stands at that
     * moment. unBlockUserDialog force-unwraps it.
     */
    private var mBlockId: String? = null
    private var mDatabaseHelper: DatabaseHelper? = null

    /**
     * Set to "Gallery" or "Photo" by the matching click handler, and checked against "" in
     * parsePaymentData.
     */
    private var buttonClick = ""

    /**
     * True when relationship status is "1", or after a heart message succeeds. The gallery button
     * and the view pager adapter both branch on it.
     */
    private var isUserFriend = false

    private var mActivity: Activity? = null
    /**
     * When this is "0", showPopupMenu hides the first two items of the options menu. It is
     * refreshed from share_profile_status on each profile parse.
     */
    private var shareProfileStatus: String = "0"

    /**
     * The raw profile_image value from the profile response. It is sent as receiverImageUrl with
     * the heart message.
     */
    private var receiverImageType: String = ""

    private var mApiManager: APIManager? = null
    private var shouldAcceptRequest = false
    /**
     * Created in onCreate and released in onDestroy. onActivityResult hands every result to it so
     * purchase flows can complete.
     */
    private var bp: BillingProcessor? = null

    /**
     * Product ids for the two in-app purchases. registerPurchaseOnServer compares against
     * productIdChat to choose transaction type 2 or 3.
     */
    private val productIdGallery = "android.purchase.gallery"
    private val productIdChat = "android.purchase.chat"
    private var isFriend = false
    private var mLayout: MLayout? = null

    /**
     * currentVersion holds the app's versionName, or null if the package lookup fails. installCode
     * holds the status returned by the version API: "1" offers an update and "2" forces one.
     */
    private var currentVersion: String? = null
    private var installCode: String? = null

    private var matchBean: MyMatchesBean? = null
    /**
     * Null until the first successful profile parse. While it is null, the gallery button only
     * shows a please-wait toast.
     */
    private var paymentStatus: PaymentStatus? = null

    /**
     * Message type for the heart message, reset to 0 before each send. manageDateHeader
     * force-unwraps it, so it must not become null.
     */
    private var messageType: Int? = 0
    /**
     * Copied from the "id" extra. The language lookup sends it as user_id and leaves that
     * parameter out if it is null.
     */
    private var rUserId: String? = ""

    /**
     * A millisecond timestamp string. manageDateHeader uses it to link the placeholder
     * conversation row and the first chat row stored for a new conversation.
     */
    private var currenttimeStamp = ""

    /**
     * Becomes true after the first profile reply with status 1. Taps on the rate button are
     * ignored before that.
     */
    private var isSuccess = false

    private var usersList = ArrayList<UserBean>()

    private var isAppForeground = false

    /**
     * Handles only SEND_MESSAGE_SERVER failures. It re-enables the heart button first so the user
     * can retry, then parses errorMsg as JSON. Status 4 leads to a payment prompt. The block code
     * sets mBlockStatus to 1 and rebuilds the options menu. Any other status shows the first entry
     * of "errors" when it is non-empty. Any exception, including a non-JSON body, is only printed.
     */
    override fun isError(errorMsg: Any?, serviceCode: Int, modifiedPosition: Int) {
        if (serviceCode == SEND_MESSAGE_SERVER) {
            try {
                val mSendRequestImg = findViewById<AppCompatImageView>(R.id.mSendRequestImg)
                mSendRequestImg.isEnabled = true
                val jsonResult = JSONObject(errorMsg.toString())
                val errorStatusCode = jsonResult.optInt("errorStatusCode")
                // Example: status 4 with session user type "4" shows the subscription-expired
                // dialog with a Buy button. Status 4 with any other user type shows only the
                // payment-not-received message.
                if (errorStatusCode == 4) {
                    if ("4" == sessionMngmnt?.keyUserType) {
                        val errorMessage = this.getString(R.string.your_subscription_has_expired)
                        showPaymentConfirmationDialog(errorMessage)
                    } else {
                        DialogManagerUtils.showConfirmation(mActivity, this.getString(R.string.payment_not_received))
                    }
                } else if (errorStatusCode == codeForBlockUser) {
                    mBlockStatus = 1
                    invalidateOptionsMenu()
                } else {
                    val jsonErrors = jsonResult.optJSONArray("errors")
                    if (jsonErrors != null && jsonErrors.length() > 0) {
                        val errorMsg = jsonErrors.optString(0)
                        if (!ValidationUtils.isFieldEmpty(errorMsg)) {
                            DialogManagerUtils.showConfirmation(mActivity, errorMsg)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun isSuccess(response: Any?, serviceCode: Int, modifiedPosition: Int) {
        if (serviceCode == SEND_MESSAGE_SERVER) {
            val bundle = Bundle()
            bundle.putString(ScreenNamesAndEvent.get.onSuccessfullHeartMessageSent, ScreenNamesAndEvent.get.onSuccessfullHeartMessageSent)
            VipFirebaseAnalytics.getInstance().eventLog(this, bundle, ScreenNamesAndEvent.get.onSuccessfullHeartMessageSent)

            // This check runs before mConversationId is overwritten below. So the profile is
            // re-fetched only for the first message of a conversation that had no id yet.
            if (mConversationId == "") {
                getProfileDetail(friendId, true)
            }

            val timeCode = System.currentTimeMillis()
            val dateAccordingToTiming = DateFormatManger.getChatHeader(timeCode)

            val jsonObject = JSONObject(response.toString())
            val msg = jsonObject.getString("message")
            val requestPositiveImg = findViewById<AppCompatImageView>(R.id.mSendRequestImg)
            // The heart button is hidden after a successful send. Its enabled state is still
            // restored so the button works if a later profile parse shows it again.
            requestPositiveImg.visibility = View.GONE
            val mSendRequestImg = findViewById<AppCompatImageView>(R.id.mSendRequestImg)
            mSendRequestImg.isEnabled = true
            isUserFriend = true
            val jsonData = jsonObject.getJSONArray("data").getJSONObject(0)
            mConversationId = jsonData.getString("conversationId")
            val json = jsonData.getJSONArray("members")
            // The receiver id is the first entry of the members array in the server reply.
            val receiverId = json.get(0)

            val lastMessageId = jsonData.getString("_id")
            val conversationUserBean = ConversationUserBean()
            conversationUserBean.conversationId = mConversationId
            conversationUserBean.lastMessage = jsonData.getString("body")
            conversationUserBean.lastMessageType = 0
            conversationUserBean.lastMessageTimestamp = jsonData.getString("timestamp")
            conversationUserBean.lastMessageId = lastMessageId
            conversationUserBean.receiverId = receiverId.toString()
            conversationUserBean.messageReadStatus = 1
            conversationUserBean.readStatus = "1"
            Log.d("ReceiverID 9", conversationUserBean.receiverId)
            Log.d("Time Stamp1", currenttimeStamp)

            val conversationItemBeans = ConversationDetailBean()
            conversationItemBeans.date = DateFormatManger.getTimeOnly(timeCode)
            conversationItemBeans.conversationId = mConversationId
            conversationItemBeans.timestamp = timeCode
            conversationItemBeans.receiverId = receiverId.toString()
            conversationItemBeans.dateHeader = dateAccordingToTiming
            conversationItemBeans.messageId = lastMessageId
            conversationItemBeans.mimeType = ""
            conversationItemBeans.body = jsonData.getString("body")
            conversationItemBeans.senderId = mLoggedInUserId
            conversationItemBeans.readStatus = 1
            conversationItemBeans.lastMessageRead = "1"
            conversationItemBeans.localDBId = "-1"
            conversationItemBeans.messageInEnglish = jsonData.getString("body")
        }

    }

    /**
     * Shows a confirmation dialog with Buy and Cancel buttons. Buy opens PaymentActivity; Cancel
     * only dismisses the dialog.
     */
    private fun showPaymentConfirmationDialog(errorMessage: String?) {
        DialogManagerUtils.showConfirmation(mActivity, errorMessage, null, true, DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
                DialogInterface.BUTTON_POSITIVE -> {
                    val goToExpirePlan = Intent(mActivity, PaymentActivity::class.java)
                    startActivity(goToExpirePlan)
                }
            }

        }, this.getString(R.string.buy), this.getString(R.string.cancel))
    }

    /**
     * Plain accessors for the version fields. Inside this class the fields are written directly,
     * by getCurrentVersion_2 and by onResult.
     */
    fun getCurrentVersion(): String? {
        return currentVersion
    }

    fun setCurrentVersion(currentVersion: String?) {
        this.currentVersion = currentVersion
    }

    fun getInstallCode(): String? {
        return installCode
    }

    fun setInstallCode(installCode: String?) {
        this.installCode = installCode
    }

    /**
     * The setup order matters here. The billing processor and toolbar come first, then the
     * optional version check, then the extras. setValues shows the preview and getProfileDetail
     * fetches the full profile before initUI wires the buttons. The session fields and database
     * helper are set last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = this
        setContentView(R.layout.activity_user_profile_detail)
        NotificationUtils.clearNotifications(this)

        mLayout = findViewById(R.id.pulsator)
        // The billing processor is created with the key string resource, and this activity
        // receives its purchase callbacks.
        bp = BillingProcessor(this, getString(R.string.google_play_console_key), this)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_feed))

        Log.d("User====", sessionMngmnt!!.upadteDialogValue.toString())
        // The version check runs only while the session's upadteDialogValue is "0". Choosing Later
        // in the update dialog stores "1", which skips the check on later visits.
        // getCurrentVersion_2 must run first, or version_no would be sent as "null".
        if (sessionMngmnt?.upadteDialogValue == "0") {
            getCurrentVersion_2()
            callVersionUpdateApi()
        }

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.mipmap.profile_back)
        setTitle("")

        val toolbar = findViewById<Toolbar>(R.id.toolbar_feed)
        toolbar?.setNavigationOnClickListener { onBackPressed() }

        val reveivedIntent = intent
        val b = reveivedIntent.extras
        if (b != null) {
            // When extras exist, the "id" extra is required, and the force-unwrap throws if it is
            // missing. This id becomes friendId, which every later request uses.
            friendId = b.getString("id")!!
            val galleryButton = findViewById<RelativeLayout>(R.id.userGallery)

            galleryButton.setOnClickListener {
                buttonClick = "Gallery"
                // Gallery access rules. Session user type "3" always opens the gallery. For a
                // friend (isUserFriend and isFriend), a subscription or gallery plan of "1" opens
                // it, while both plans at "0" show the request message. A friend relationship
                // without approval, or a non-friend, gets the request message based on
                // requestStaus.
                if (paymentStatus != null) {

                    if (sessionMngmnt?.keyUserType == "3") {
                        openGalleryActivity()

                    } else if (isUserFriend) {

                        if (isFriend) {
                            if (paymentStatus?.subscriptionPlan == "0" && paymentStatus?.galleryPlan == "0") {
                                DialogManagerUtils.showConfirmation(this, this.getString(R.string.request_message_gallery_fresh_user1) + " " + mPerformerNameTxt?.text.toString() + "" + this.getString(R.string.request_message_gallery_fresh_user2) + " " + mPerformerNameTxt?.text?.toString())
                            } else if (paymentStatus?.subscriptionPlan == "1" || paymentStatus?.galleryPlan == "1") {
                                openGalleryActivity()
                            }
                        }

                        else {
                            if (requestStaus != "1") {
                                DialogManagerUtils.showConfirmation(this, this.getString(R.string.request_message_gallery_fresh_user1) + " " + mPerformerNameTxt?.text.toString() + "" + this.getString(R.string.request_message_gallery_fresh_user2) + " " + mPerformerNameTxt?.text?.toString())
                            }

                        }

                    } else {
                        if (requestStaus == "") {
                            DialogManagerUtils.showConfirmation(this, this.getString(R.string.request_message_gallery_fresh_user1) + " " + mPerformerNameTxt?.text.toString() + "" + this.getString(R.string.request_message_gallery_fresh_user2) + " " + mPerformerNameTxt?.text?.toString())
                        }

                    }

                } else {
                    Toast.makeText(this, getString(R.string.please_wait_loading), Toast.LENGTH_SHORT).show()
                }
            }

            // Shows the name, image, about text and distance passed in by the caller, so the
            // screen has content before the network reply arrives.
            setValues(b)
            if (b.containsKey("id")) {
                rUserId = b.getString("id")

                //If the id of logged in user and id of user coming from deep link is same then show a message and do not open this screen
                if (b.containsKey("fromDeepLinking")) {
                    if (sessionMngmnt?.userId == b.getString("id")) {
                        DialogManagerUtils.customDialog(this, getString(R.string.not_alow_to_view_this_profile), true)
                        return
                    }
                }
            }

            // No progress indicator is requested because the preview from setValues is already on
            // screen.
            getProfileDetail(b.getString("id")!!, false)
        }

        initUI()

        RemovePush.removeNotification(this, NotificationUtils.GREETINGS)

        mLoggedInUserId = sessionMngmnt?.userId
        mLoggedInUerName = sessionMngmnt?.userName
        mLoggedInUserImg = sessionMngmnt?.userImage
        mApiManager = APIManager(this, this)
        // Maps the session language to a message slot: keyLanguage "2" gives 1, and any other
        // value gives 0.
        mAppSelectedlanguage = if ("2" == sessionMngmnt?.keyLanguage) 1 else 0
        mDatabaseHelper = DatabaseHelper(this)
        mBlockId = mDatabaseHelper?.getBlockUserId(mConversationId)
        RemovePush.removeAllNotification(this)
        ClickGuard.guard(findViewById<AppCompatImageView>(R.id.mSendRequestImg))
        VipFirebaseAnalytics.getInstance().setScreenName(mActivity, ScreenNamesAndEvent.get.USER_DETAIL_SCREEN, "")
    }

    /**
     * Reads this app's versionName. If the package lookup fails, currentVersion is set to null.
     */
    private fun getCurrentVersion_2() {
        var pInfo: PackageInfo? = null
        try {
            pInfo = this.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        currentVersion = pInfo?.versionName
    }

    /**
     * Builds a non-cancelable update dialog. In both modes the positive button opens the store
     * listing for this package and finishes the activity. Only the optional mode adds Later, which
     * saves "1" so the prompt is not shown again.
     */
    private fun showAppUpdateDialog(isForceUpdate: Boolean, msg: String) {
        val alertDialog = AlertDialog.Builder(this)

        alertDialog.setTitle(this.getString(R.string.new_version_text))
        alertDialog.setMessage(msg)
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert)
        if (isForceUpdate) {
            alertDialog.setPositiveButton(this.getString(R.string.update_now_text)) { dialog, which ->
                val appPackageName = packageName
                val url = Uri.parse("http://market.android.com/details?id=" + appPackageName)
                startActivity(Intent(Intent.ACTION_VIEW, url))
                finish()
            }
        } else {
            alertDialog.setPositiveButton(this.getString(R.string.update_text)) { dialog, which ->
                val appPackageName = packageName
                val url = Uri.parse("http://market.android.com/details?id=" + appPackageName)
                startActivity(Intent(Intent.ACTION_VIEW, url))
                finish()

            }

            alertDialog.setNegativeButton(this.getString(R.string.later_text)) { dialog, which ->
                sessionMngmnt!!.setUpdateDialogValue("1")
            }
        }

        val alertdialog = alertDialog.create()
        alertdialog.setCancelable(false)
        alertdialog.show()
    }

    /**
     * Posts the current version with device_type "1". The reply is handled in the UPDATE_VERSION
     * branch of onResult. When offline it only shows a toast.
     */
    private fun callVersionUpdateApi() {
        if (networkStatus?.isOnline(this) == true) {
            val networkCall = VolleyCustomRequest(this)
            networkCall.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.versionUpdate)
            networkCall.setServiceResultListener(this)
            val requestBody = HashMap<String, String>()
            requestBody.put("version_no", currentVersion.toString())
            requestBody.put("device_type", "1")
            networkCall.setParams(requestBody)
            networkCall.executeRequest(UPDATE_VERSION, false)

        } else {
            CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
        }
    }

    private fun showPaymentDialog(productId: String) {
        if (ValidationUtils.isFieldEmpty(fid) && productId == productIdChat) {
            return
        }

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.setContentView(R.layout.dialog_pay_5)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.attributes = lp
        val mCancelTxt = dialog.findViewById<CustomTextView>(R.id.cancel)
        val mPayTxt = dialog.findViewById<CustomTextView>(R.id.pay)
        val mTitle = dialog.findViewById<CustomTextView>(R.id.title)
        val mMessage = dialog.findViewById<CustomTextView>(R.id.message)

        if (productId == productIdChat) {

            mTitle.setText(this.getString(R.string.access_chat))
            mMessage.setText(this.getString(R.string.pay_for_chat))
        } else {

            mTitle.setText(this.getString(R.string.gallery_access))
            mMessage.setText(this.getString(R.string.please_pay_5_to_view_the_gallery_it_is_a_one_time_payment_for_this_user))
        }


        // Click Listeners for Dialog
        mCancelTxt.setOnClickListener { dialog.dismiss() }

        mPayTxt?.setOnClickListener {

            dialog.dismiss()
            bp?.purchase(this, productId)
        }

        dialog.show()
    }


    /**
     * Opens the gallery screen for the viewed user, passing friendId as the userId extra.
     */
    private fun openGalleryActivity() = startActivity(Intent(this, GalleryActivity::class.java).putExtra("userId", friendId))


    /**
     * Fills the preview from intent extras and returns at once if there is no userName. A single
     * image is shown with an all-"0" PaymentStatus. The about text is URL-decoded, and the raw
     * text is used if decoding fails.
     */
    private fun setValues(b: Bundle?) {
        val bundle = b!!
        if (!bundle.containsKey("userName")) {
            return
        }

        mPerformerNameTxt?.text = bundle.getString("userName")

        val imageArrayList = ArrayList<ProfileImageBean>()
        imageArrayList.add(ProfileImageBean(bundle.getString("profileImage"), PaymentStatus("0", "0", "0", "0", "0")))
        manageViewPager(imageArrayList)
        try {
            aboutMe.text = URLDecoder.decode(bundle.getString("aboutMe"), "UTF-8")
        } catch (e: Exception) {
            aboutMe.text = bundle.getString("aboutMe") ?: ""
            e.printStackTrace()
        }

        // Example: "1" gives "1 mile away" and "5" gives "5 miles away". A missing, blank or
        // "null" distance shows the plural text with "0", and an exact "" also hides the view.
        val strUserDistance = bundle.getString("distance")
        if (strUserDistance == "") {
            mDistanceTxt.visibility = View.GONE
        }
        if (strUserDistance != null && strUserDistance.isNotBlank() && strUserDistance != "null") {
            if (strUserDistance == "1" || strUserDistance == "0") {
                mDistanceTxt?.text = strUserDistance + " " + this.getString(R.string.mile_away)
            } else {
                mDistanceTxt?.text = strUserDistance + " " + this.getString(R.string.miles_away)
            }
        } else {
            mDistanceTxt?.text = "0" + " " + this.getString(R.string.miles_away)
        }

        if (bundle.containsKey("isAppForeground")) {
            isAppForeground = bundle.getBoolean("isAppForeground")
        }

    }

    /**
     * Wires the click handlers and hides the response-rate block until parseUserDetailForAboutMe
     * decides whether to show it. Rating stays disabled until a profile has loaded.
     */
    private fun initUI() {
        response_relative_layout.visibility = View.GONE

        option_menu.setOnClickListener {
            showPopupMenu(option_menu)
        }

        rateUser.setOnClickListener {
            if (isSuccess) {
                showRatingBarDialog(isFriend)
            }
        }

        // Send Request Button
        mSendRequestImg.setOnClickListener {
            // Disabling the heart button on tap prevents a second send while one is in progress.
            // It is enabled again by the offline check, isError, onError, or a language lookup
            // that returns status 0.
            mSendRequestImg.isEnabled = false
            getLanguageType()
        }

        // Send Gift Button
        mSendGiftImg.setOnClickListener {
            startActivity(Intent(this, SendGiftsActivity::class.java).putExtra("toUserId", friendId))
        }

        //Send Message Button
        mSendMessageImg.setOnClickListener {
            chatUserAction()
        }

        accept.setOnClickListener {
            acceptRequestAction()

        }
        deny.setOnClickListener {
            denyFriendRequest()
        }

        blockUser.setOnClickListener {
            showBlockDialog()
        }
    }

    /**
     * First step of the heart message: asks the server for the viewed user's language. When
     * offline it re-enables the heart button and stops. The reply continues in the language_Type
     * branch of onResult.
     */
    private fun getLanguageType() {

        if (!networkStatus!!.isOnline(this)) {
            Log.d("NOINTERNETCONNECTION","UserProfileDetailsActivity")
            CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
            mSendRequestImg.isEnabled = true
            return
        }

        val networkCall = VolleyCustomRequest(this)
        networkCall.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.languageType)
        networkCall.setServiceResultListener(this)
        val hashMap = HashMap<String, String>()
        rUserId?.let { hashMap.put("user_id", it) }
        networkCall.setParams(hashMap)

        networkCall.executeRequest(language_Type, true)
    }


    /**
     * Builds the local message bean with the current time and its day header. For a text message
     * (type 0) the body goes into the Spanish field when mAppSelectedlanguage is 1, and into the
     * English field otherwise. Online, it stores the message and sends it; the bean is posted on
     * EventBus even when offline.
     */
    private fun manageDateHeader(messageStr: String, localIdStr: String, filePath: File?, mimeType: String, location: LocationBean?) {

        val timeStamp = System.currentTimeMillis()
        val dateAccordingToTiming = DateFormatManger.getChatHeader(timeStamp)


        val conversationBean = ConversationDetailBean()
        conversationBean.date = DateFormatManger.getTimeOnly(timeStamp)
        conversationBean.body = messageStr
        conversationBean.senderId = mLoggedInUserId
        conversationBean.conversationId = mConversationId
        conversationBean.timestamp = timeStamp
        conversationBean.receiverId = friendId
        if (filePath != null) {
            conversationBean.localFilePath = filePath.absolutePath
        }
        conversationBean.dateHeader = dateAccordingToTiming
        conversationBean.mimeType = mimeType
        conversationBean.type = messageType!!
        if (messageType != null && (messageType!!.toInt() == 0)) {
            conversationBean.isTranslated = 0
            conversationBean.currentLanguage = mAppSelectedlanguage
            if (mAppSelectedlanguage == 1) {
                conversationBean.messageInSpanish = messageStr
            } else {
                conversationBean.messageInEnglish = messageStr
            }
        }

        if (location != null) {
            conversationBean.locationDetail = location.locationDetail
            conversationBean.latitude = location.latitude
            conversationBean.longitude = location.longitude
        }

        conversationBean.blockUserStatus = mBlockStatus
        if (NetworkConnectionInfo.checkNetworkConnection(this)) {
            // With no conversation yet, this inserts a conversation row with an empty id and a
            // first chat row, both keyed by currenttimeStamp. The bean carries
            // default_conversation_id while these rows are written.
            if (mConversationId == "") {
                conversationBean.conversationId = this.getString(R.string.default_conversation_id)

                currenttimeStamp = System.currentTimeMillis().toString()

                var conversationUserBean = ConversationUserBean()
                conversationUserBean.conversationId = ""
                conversationUserBean.lastMessage = messageStr
                conversationUserBean.lastMessageType = 0
                conversationUserBean.lastMessageTimestamp = currenttimeStamp
                conversationUserBean.lastMessageId = ""
                conversationUserBean.receiverId = friendId

                conversationUserBean.receiverName = mReceiverName
                conversationUserBean.receiverImage = mFriendProfilePic
                mDatabaseHelper?.insertConversationIDUserInDatabase(conversationUserBean, currenttimeStamp)

                Log.d("ReceiverID 10", conversationUserBean.receiverId)

                conversationBean.localDBId = (mDatabaseHelper?.insertUserChatDetailsWithRandomID(conversationBean, false, currenttimeStamp)).toString()
                Log.d("Time Stamp1", currenttimeStamp)
            }
            // After the database inserts, the bean's conversationId is emptied before the send.
            // sendMessageToServer reads the id from mConversationId, not from the bean.
            conversationBean.localDBId = (mDatabaseHelper?.insertConversationDetail(conversationBean, false)).toString()
            conversationBean.conversationId = ""
            sendMessageToServer(messageStr, filePath, conversationBean)
        }
        EventBus.getDefault().post(conversationBean)
    }

    /**
     * Asks before unblocking. Confirming calls the unblock API with mBlockId, which throws if that
     * id is still null.
     */
    fun unBlockUserDialog() {
        val messageData = this.getString(R.string.unblock) + mReceiverName + this.getString(R.string.send_a_message)
        DialogManagerUtils.showConfirmation(this, messageData, null, true, DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    dialog.dismiss()
                    unBlockUserApi(mBlockId!!)
                }
                else -> dialog.dismiss()
            }
        }, this.getString(R.string.unblock_caps), this.getString(R.string.cancel_caps))
    }

    /**
     * Sends the block id as header "id" with request code 122 through APIManager.
     */
    private fun unBlockUserApi(userId: String) {
        val headers = HashMap<String, String>()
        headers.put("id", userId)
        mApiManager?.makeRequestUnBlockUser(headers, 122)
    }


    /**
     * Builds the multipart text parts for the heart message; no file part is attached. isPaid
     * follows the same rule as chatUserAction. Example: session type "3" with subscriptionPlan "1"
     * gives "true". Any other session type gives "true" only when the session's isSubscribed is
     * "1".
     */
    private fun sendMessageToServer(messageStr: String, filePath: File?, detailBean: ConversationDetailBean) {
        var voiceNote: MultipartBody.Part? = null
        if (mLoggedInUerName == null) {
            mLoggedInUerName = ""
        }
        if (mLoggedInUserImg == null) {
            mLoggedInUserImg = ""
        }
        val senderName = RequestBody.create(MediaType.parse("multipart/form-data"), mLoggedInUerName!!)
        val senderImg = RequestBody.create(MediaType.parse("multipart/form-data"), mLoggedInUserImg!!)
        val thumbnail = RequestBody.create(MediaType.parse("multipart/form-data"), "")
        val voiceNoteDuration = RequestBody.create(MediaType.parse("multipart/form-data"), detailBean.getDuration().toString())
        val userChatId = RequestBody.create(MediaType.parse("multipart/form-data"), mLoggedInUserId)
        val bodyChat = RequestBody.create(MediaType.parse("multipart/form-data"), messageStr)
        println("Message ConversationId " + mConversationId)
        val conversationId = RequestBody.create(MediaType.parse("multipart/form-data"), mConversationId)
        val members = RequestBody.create(MediaType.parse("multipart/form-data"), friendId)
        val receiverName = RequestBody.create(MediaType.parse("multipart/form-data"), mReceiverName)
        val receiverId = RequestBody.create(MediaType.parse("multipart/form-data"), friendId)

        val keyUserType1 = RequestBody.create(MediaType.parse("multipart/form-data"), sessionMngmnt?.keyUserType)
        // senderType holds the viewed user's group_id and is sent under the key receiverType.
        // keyUserType1 holds the session user's type and is sent under senderType.
        val senderType = RequestBody.create(MediaType.parse("multipart/form-data"), keyUserType)
        val receiverImageUrl = RequestBody.create(MediaType.parse("multipart/form-data"), receiverImageType)
        val isPaid = RequestBody.create(MediaType.parse("multipart/form-data"), if (sessionMngmnt?.keyUserType == "3") {
            if (subscriptionPlan == "1") {
                "true"
            } else {
                "false"
            }
        } else {
            if (sessionMngmnt?.isSubscribed == "1") {
                "true"
            } else {
                "false"
            }
        })
        val isHeart = RequestBody.create(MediaType.parse("multipart/form-data"), "true")
        val messageLat: String = if (detailBean.getLatitude() != null) {
            detailBean.getLatitude()!!
        } else {
            ""
        }
        val messageLong: String = if (detailBean.getLongitude() != null) {
            detailBean.getLongitude()!!
        } else {
            ""
        }
        val messageLocation: String = if (detailBean.getLocationDetail() != null) {
            detailBean.getLocationDetail()!!
        } else {
            ""
        }
        val latitude = RequestBody.create(MediaType.parse("multipart/form-data"), messageLat)
        val longitude = RequestBody.create(MediaType.parse("multipart/form-data"), messageLong)
        val location = RequestBody.create(MediaType.parse("multipart/form-data"), messageLocation)

        var plainTextKey: Array<String?>? = null
        var plainTextValue: Array<RequestBody?>? = null
        // The key and value arrays are built side by side, so key i names value i. Session user
        // type "3" appends isHeart to both, giving 18 entries instead of 17. Any new field must go
        // at the same position in both arrays.
        plainTextKey = if (sessionMngmnt?.keyUserType == "3") {
            arrayOf("_id", "receiverId", "body", "conversationId", "members", "duration", "name", "receiverName", "senderProfilePic", "thumbnail", "lat", "long", "location_detail", "receiverType", "senderType", "receiverImageUrl", "isPaid", "isHeart")
        } else {
            arrayOf("_id", "receiverId", "body", "conversationId", "members", "duration", "name", "receiverName", "senderProfilePic", "thumbnail", "lat", "long", "location_detail", "receiverType", "senderType", "receiverImageUrl", "isPaid")
        }
        plainTextValue = if (sessionMngmnt?.keyUserType == "3") {
            arrayOf(userChatId, receiverId, bodyChat, conversationId, members, voiceNoteDuration, senderName, receiverName, senderImg, thumbnail, latitude, longitude, location, senderType, keyUserType1, receiverImageUrl, isPaid, isHeart)
        } else {
            arrayOf(userChatId, receiverId, bodyChat, conversationId, members, voiceNoteDuration, senderName, receiverName, senderImg, thumbnail, latitude, longitude, location, senderType, keyUserType1, receiverImageUrl, isPaid)
        }
        val multipartParams = CreateHashMap.createMultiPartHashMap(plainTextKey, plainTextValue)
        mApiManager?.makeRequestToSendMessage(multipartParams, voiceNote, null, SEND_MESSAGE_SERVER, detailBean.getAdapterPosition(), detailBean)
    }

    /**
     * Rejects the pending request, sending the logged-in user id and fid as "id". The reply is
     * handled in the codeRejectRequests branch.
     */
    private fun denyFriendRequest() {
        val networkCall = VolleyCustomRequest(this)
        networkCall.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.rejectRequest)
        networkCall.setServiceResultListener(this)
        val hashMap = HashMap<String, String>()
        hashMap.put("user_id", sessionMngmnt?.userId.toString())
        hashMap.put("id", fid)
        networkCall.setParams(hashMap)
        networkCall.executeRequest(codeRejectRequests, true)
    }

    /**
     * Accepts the pending request identified by fid, or stops with a toast when offline. The reply
     * is handled in the codeAcceptRequests branch.
     */
    private fun acceptRequestAction() {
        if (!networkStatus!!.isOnline(this)) {
            Log.d("NOINTERNETCONNECTION","UserProfileDetailsActivity2")
            CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
            return
        }

        val networkCall = VolleyCustomRequest(this)
        networkCall.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.acceptRequest)
        networkCall.setServiceResultListener(this)
        val hashMap = HashMap<String, String>()
        hashMap.put("user_id", sessionMngmnt?.userId.toString())
        hashMap.put("fid", fid)
        networkCall.setParams(hashMap)
        networkCall.executeRequest(codeAcceptRequests, true)

    }

    /**
     * Shows a full-screen transparent dialog titled payment awaited; its OK button only dismisses
     * it. Called from parsePaymentData for session user type "3".
     */
    private fun showWaitingDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.setContentView(R.layout.activity_dialog_pay_success)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.attributes = lp

        val mOkTxt = dialog.findViewById<CustomTextView>(R.id.ok)
        val mTitle = dialog.findViewById<CustomTextView>(R.id.title)
        val mMessage = dialog.findViewById<CustomTextView>(R.id.message)

        mTitle.setText(this.getString(R.string.payment_awaited))
        mMessage.setText(this.getString(R.string.payment_not_received))



        // Click Listeners for Dialog
        mOkTxt.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /**
     * Full-screen rating dialog. A friend sees the rating bar; anyone else sees only a message
     * layout with OK. Rate sends the bar value as text, for example 3.5 becomes "3.5", through
     * giveRate.
     */
    private fun showRatingBarDialog(isFriend: Boolean) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.setContentView(R.layout.dialog_user_rating)
        val messageLayout = dialog.findViewById<LinearLayout>(R.id.layout_message)
        val rateLayout = dialog.findViewById<LinearLayout>(R.id.layout_rating)
        if (isFriend) {
            messageLayout.visibility = View.GONE
            rateLayout.visibility = View.VISIBLE
        } else {
            messageLayout.visibility = View.VISIBLE
            rateLayout.visibility = View.GONE
        }
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.attributes = lp
        val rate = dialog.findViewById<CustomTextView>(R.id.rate)
        val cancel = dialog.findViewById<CustomTextView>(R.id.cancel)
        val ok = dialog.findViewById<CustomTextView>(R.id.ok)
        val username = dialog.findViewById<CustomTextView>(R.id.username)
        val ratingBar = dialog.findViewById<RatingBar>(R.id.ratingBarDialog)

        username.text = resources.getString(R.string.app_name)
        cancel.setOnClickListener { dialog.dismiss() }
        rate.setOnClickListener {
            giveRate("${ratingBar.rating}")
            dialog.dismiss()
        }
        ok.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /**
     * Stores friendId in the session and opens the conversation screen with the receiver's
     * details, the conversation id (possibly empty) and an isPaid flag. isPaid is worked out the
     * same way as in sendMessageToServer.
     */
    private fun chatUserAction() {
        val isPaid = if (sessionMngmnt?.keyUserType == "3") {
            if (subscriptionPlan == "1") {
                "true"

            } else {
                "false"
            }
        } else {
            if (sessionMngmnt?.isSubscribed == "1") {
                "true"
            } else {
                "false"
            }
        }

        sessionMngmnt?.friendId = friendId

        val openConversationActivity3 = Intent(this, ConversationActivity3::class.java)
        openConversationActivity3.putExtra("receiverId", friendId)
        openConversationActivity3.putExtra("receiverImg", mFriendProfilePic)
        openConversationActivity3.putExtra("receiverName", mFriendUserName)
        openConversationActivity3.putExtra("conversationId", mConversationId)
        openConversationActivity3.putExtra("messageId", lastMessageId)
        openConversationActivity3.putExtra("receiverType", keyUserType)
        openConversationActivity3.putExtra("isPaid", isPaid)
        startActivity(openConversationActivity3)
    }

    /**
     * Inflates the options menu. MenuPopupHelper is a restricted AppCompat class, which is why the
     * lint suppression is there. Hiding by position assumes the share-related entries are the
     * first two items of user_details_options. Report opens ReportActivity for a result with type
     * "1".
     */
    @SuppressLint("RestrictedApi")
    private fun showPopupMenu(button: View) {
        val popup = PopupMenu(this, button)
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.user_details_options, popup.menu)
        if (shareProfileStatus == "0") {
            val one: MenuItem = popup.menu.getItem(0)
            one.setVisible(false)
            val two: MenuItem = popup.menu.getItem(1)
            two.setVisible(false)
        }
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                if (menuItem.getItemId() == R.id.share) {
                    appUtils.shareProfile(this@UserProfileDetailActivity, friendId, mPerformerNameTxt?.text.toString())
                }

                if (menuItem.getItemId() == R.id.block_social_icon2) {
                    showBlockDialog()
                }

                if (menuItem.getItemId() == R.id.report_block) {
                    startActivityForResult(Intent(this@UserProfileDetailActivity, ReportActivity::class.java).putExtra("id", friendId)
                            .putExtra("type", "1"), startActivityForResultCode)
                }
                return false
            }
        })
        val menuHelper = MenuPopupHelper(this, popup.menu as MenuBuilder, button)
        menuHelper.setForceShowIcon(false)
        menuHelper.show()
    }

    /**
     * Asks for confirmation before blocking the user
     */
    private fun showBlockDialog() {
        val username = getString(R.string.do_you_wish_to_block).toString() + " " + mReceiverName + "?"
        val messageData = this.getString(R.string.bock_user_message)
        DialogManagerUtils.showConfirmation(this, messageData, username, true, DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    dialog.dismiss()
                    blockUserApi()
                }
                else -> dialog.dismiss()
            }

        }, this.getString(R.string.yes), this.getString(R.string.cancel_caps))
    }

    private fun blockUserApi() {
        if (!networkStatus!!.isOnline(mActivity)) {
            Log.d("NOINTERNETCONNECTION","UserProfileDetailsActivity3")
            CustomToasts.get().errorToastShort(mActivity, getString(R.string.no_internet))
            return
        }

        val networkCall = VolleyCustomRequest(mActivity)
        networkCall.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.blockUser)
        networkCall.setServiceResultListener(this)
        val hashMap = HashMap<String, String>()
        hashMap.put("user_id", sessionMngmnt?.userId ?: throw NullPointerException())
        hashMap.put("block_user_id", friendId)
        networkCall.setParams(hashMap)
        networkCall.executeRequest(codeForBlockUser, true)
    }

    /**
     * The billing processor sees every result first. A report screen result of RESULT_OK with
     * isBlocked set to true then closes this profile.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!bp!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
        if (requestCode == startActivityForResultCode && resultCode == Activity.RESULT_OK) {
            if (data?.extras?.getBoolean("isBlocked") == true) {
                finish()
            }
        }
    }

    /*
    manage viewpager
    */
    private fun manageViewPager(imageArrayList: ArrayList<ProfileImageBean>) {
        mViewPager?.adapter = ProfileViewPagerAdapter(supportFragmentManager, imageArrayList, isUserFriend, mReceiverName, isFriend)
        indicator?.setViewPager(mViewPager)
        mViewPager.setOnItemClickListener(object : ClickableViewPager.OnItemClickListener {
            override fun onItemClick(position: Int) {
                buttonClick = "Photo"

                if (isFriend && position > 1) {
                    if (paymentStatus?.subscriptionPlan == "0" && paymentStatus?.galleryPlan == "0") {
                        if (sessionMngmnt!!.keyUserType == "4") {
                            DialogManagerUtils.showConfirmation(this@UserProfileDetailActivity, this@UserProfileDetailActivity.getString(R.string.request_message_gallery_fresh_user1) + " " + mPerformerNameTxt?.text.toString() + "" + this@UserProfileDetailActivity.getString(R.string.request_message_gallery_fresh_user2) + " " + mPerformerNameTxt?.text?.toString())
                        }
                    }
                }
            }
        })

    }


    /**
     * Splits the comma list and drops one trailing empty entry. Example: "English,Spanish," gives
     * two tags. The caller only passes non-blank text, so the split always yields at least one
     * entry before the last index is read.
     */
    private fun manageTags(tagStr: String) {
        val list = tagStr.split(",")
        val data = ArrayList<String>()
        data.addAll(list)

        // remove blank trailing tag
        if (data[data.lastIndex] == "") {
            data.removeAt(data.lastIndex)
        }
        if (data.isNotEmpty()) {
            mTagsLyt.visibility = View.VISIBLE
            language_tagFlowlayout.adapter = object : TagAdapter<String>(data) {
                override fun getView(parent: FlowLayout, position: Int, languageData: String): View {
                    val view = LayoutInflater.from(mActivity).inflate(R.layout.grey_tag_item, language_tagFlowlayout,
                            false)
                    val textview = view?.findViewById<TextView>(R.id.language_textView)
                    textview?.text = languageData
                    return view
                }
            }
        } else {
            mTagsLyt.visibility = View.GONE
        }


    }

    /**
     * Requests the full profile, or shows a toast when offline. The session userId is required and
     * its absence throws. login_selected_language is sent only for keyLanguage "1" or "2".
     * isProgress controls the request's progress indicator, and the reply is handled in the
     * GET_PROFILE_DETAIL branch.
     */
    private fun getProfileDetail(friendId: String, isProgress: Boolean) {
        if (!networkStatus!!.isOnline(mActivity)) {
            Log.d("NOINTERNETCONNECTION","UserProfileDetailsActivity4")
            CustomToasts.get().errorToastShort(mActivity, getString(R.string.no_internet))
        } else {
            val networkCall = VolleyCustomRequest(mActivity)
            networkCall.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.profileDetail)
            networkCall.setServiceResultListener(this)
            val hashMap = HashMap<String, String>()
            hashMap.put("login_user_id",
                    sessionMngmnt?.userId ?: throw NullPointerException())
            hashMap.put("user_id", friendId)

            hashMap.put("latitude", sessionMngmnt!!.lat)
            hashMap.put("longitude", sessionMngmnt!!.lng)
            hashMap.put("current_timestamp", System.currentTimeMillis().toString())
            if (sessionMngmnt?.keyLanguage == "1") {
                hashMap.put("login_selected_language", "1")
            } else if (sessionMngmnt?.keyLanguage == "2") {
                hashMap.put("login_selected_language", "2")
            }
            networkCall.setParams(hashMap)

            networkCall.executeRequest(GET_PROFILE_DETAIL, isProgress)
        }
    }

    /**
     * Posts the rating for friendId, or shows a toast when offline. A successful reply hides the
     * rate button and updates the rating bar.
     */
    private fun giveRate(rating: String) {
        if (!networkStatus!!.isOnline(this)) {
            Log.d("NOINTERNETCONNECTION","UserProfileDetailsActivity5")
            CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
        } else {
            val networkCall = VolleyCustomRequest(this)
            networkCall.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.giveUserRate)
            networkCall.setServiceResultListener(this)
            val hashMap = HashMap<String, String>()
            hashMap.put("user_id", sessionMngmnt?.userId.toString())
            hashMap.put("friend_id", friendId)
            hashMap.put("rating", rating)
            networkCall.setParams(hashMap)

            networkCall.executeRequest(codeUserRate, true)
        }
    }

    /**
     * Routes every Volley reply by request code. A JSONException thrown from a branch without its
     * own try block ends up in the outer catch and is dropped without any message.
     */
    override fun onResult(resultResponse: String?, requestCode: Int) {
        try {
            if (requestCode == UPDATE_VERSION) {

                Log.d("result======", resultResponse)
                val json = JSONObject(resultResponse)
                if (json.optInt("status") == 1) {

                    val message = json.optString("message")
                    val jsonData = json.getJSONObject("data")
                    // Example: status "1" shows an optional update dialog and "2" a forced one.
                    // "0" and any other value show nothing.
                    installCode = jsonData.optString("status")
                    installCode.let { code ->
                        if (code != "0") {
                            if (code == "1") {
                                showAppUpdateDialog(false, message)
                            } else if (code == "2") {
                                showAppUpdateDialog(true, message)
                            } else {
                                return
                            }
                        }
                    }

                } else {
                    val message = json.optString("message")
                    // From API level N the flag-taking overload of fromHtml is used. Either way
                    // the HTML is reduced to plain text before the toast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        CustomToasts.get().warningToastLong(this, Html.fromHtml(message, 0).toString())
                    } else {
                        CustomToasts.get().warningToastLong(this, Html.fromHtml(message).toString())
                    }
                }
            } else if (requestCode == GET_PROFILE_DETAIL) {
                findViewById<RelativeLayout>(R.id.progreesBar)?.visibility = View.GONE
                Log.d("Base64.decode", resultResponse)
                // The profile reply body is Base64-encoded and is decoded with the platform
                // default charset before parsing.
                val data = Base64.decode(resultResponse, Base64.DEFAULT)
                val profileDetailResponse = String(data)
                parseUserDetailForAboutMe(profileDetailResponse)
                Log.d("Base64.decode", profileDetailResponse)
            } else if (requestCode == codeForBlockUser) {
                try {
                    val bundle = Bundle()
                    bundle.putString(ScreenNamesAndEvent.get.onBlockinguser, ScreenNamesAndEvent.get.onBlockinguser)
                    VipFirebaseAnalytics.getInstance().eventLog(this, bundle, ScreenNamesAndEvent.get.onBlockinguser)
                    val json = JSONObject(resultResponse)
                    // On success it posts sticky events so the list screens drop this user.
                    // UserProfileDetailActivityReportEvent2 also reaches this activity's own
                    // subscriber. If a conversation exists, the block goes out over the socket and
                    // the local status is set to "2" before the screen closes.
                    if (json.optInt("status") == 1) {
                        EventBus.getDefault().postSticky(UserProfileDetailActivityReportEvent())
                        EventBus.getDefault().postSticky(UserProfileDetailActivityReportEvent2())
                        EventBus.getDefault().postSticky(NearByReportEvent(true, friendId))
                        EventBus.getDefault().postSticky(NewbieReportEvent(true, friendId))
                        EventBus.getDefault().postSticky(OnlineReportEvent(true, friendId))
                        EventBus.getDefault().postSticky(MyMatchesReportEvent(true, friendId))
                        EventBus.getDefault().postSticky(VipReportEvent(true, friendId))

                        if (!ValidationUtils.isFieldEmpty(mConversationId)) {
                            val id = json.optString("id")
                            SocketEmitter.emitBlockUser(friendId, sessionMngmnt?.userId
                                    ?: "", mConversationId, "1", id)
                            mDatabaseHelper?.updateBlockUserStatus(friendId, json.optString("id"), "2")
                        }
                        finish()
                    } else {
                        CustomToasts.get().warningToastShort(mActivity, json.optString("message"))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (requestCode == codeAcceptRequests) {
                // The request row is hidden and the profile is re-fetched whatever the status, so
                // flags such as isFriend and fid come from the server again. subscriptionPlan is
                // updated at once from the other user's payment status.
                EventBus.getDefault().postSticky(RefreshMyMatches())
                getProfileDetail(friendId, true)
                try {
                    val jsonResult = JSONObject(resultResponse)
                    if (jsonResult.optInt("status") == 1) {

                        findViewById<LinearLayout>(R.id.request_relative_layout).visibility = View.GONE

                        val data = jsonResult.optJSONObject("data")
                        val conversationId = data?.optString("conversation_id")
                        val paymentStatus = jsonResult.optJSONObject("payment_status")
                        val isSubscribed = paymentStatus?.optJSONObject("subscription_plan")
                        val isPaidGallery = paymentStatus?.optJSONObject("gallery_plan_status")
                        val isPaidUser = paymentStatus?.optJSONObject("user_match_status")

                        var currentUserSubscribed = isSubscribed?.optString("status") ?: "0"
                        var currentUserGallery = isPaidGallery?.optString("status") ?: "0"
                        var currentUserPaid = isPaidUser?.optString("status") ?: "0"

                        var otherUserPayment = jsonResult.optJSONObject("other_user_payment_status")
                        val otherUserSubscribed = otherUserPayment?.optJSONObject("subscription_plan")?.optString("status") ?: "0"
                        val otherUserPaid = otherUserPayment?.optJSONObject("user_match_status")?.optString("status") ?: "0"

                        subscriptionPlan = otherUserSubscribed

                        PaymentStatus(currentUserSubscribed, currentUserGallery, currentUserPaid, otherUserSubscribed, otherUserPaid)
                    } else {
                        findViewById<LinearLayout>(R.id.request_relative_layout).visibility = View.GONE
                        CustomToasts.get().warningToastShort(mActivity, jsonResult.optString("message"))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (requestCode == codeRegisterOnServer) {
                try {
                    val json = JSONObject(resultResponse)
                    if (json.optInt("status") == 1) {
                        // Consuming the purchase frees the gallery product id to be bought again,
                        // which allows another user's gallery to be unlocked later. The gallery
                        // plan is marked paid locally and the profile is reloaded.
                        bp?.consumePurchase(productIdGallery)
                        paymentStatus?.galleryPlan = "1"
                        getProfileDetail(friendId, true)

                    } else {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            val message = Html.fromHtml(json.optString("message"), 0).toString()
                            CustomToasts.get().warningToastShort(mActivity, message)
                        } else {
                            val message = Html.fromHtml(json.optString("message")).toString()
                            CustomToasts.get().warningToastShort(mActivity, message)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (requestCode == codeChatRegisterOnServer) {
                try {
                    val json = JSONObject(resultResponse)
                    if (json.optInt("status") == 1) {
                        // The chat purchase is consumed, the match payment is marked paid locally,
                        // and the conversation opens straight away.
                        bp?.consumePurchase(productIdChat)

                        paymentStatus?.matchPayment = "1"


                        chatUserAction()

                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            val message = Html.fromHtml(json.optString("message"), 0).toString()
                            CustomToasts.get().warningToastShort(mActivity, message)
                        } else {
                            val message = Html.fromHtml(json.optString("message")).toString()
                            CustomToasts.get().warningToastShort(mActivity, message)
                        }

                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (requestCode == codeCheckPayment) {
                val json = JSONObject(resultResponse)
                val status = json.optInt("status")
                if (status == 1) {
                    parsePaymentData(json)
                } else {
                    CustomToasts.get().warningToastShort(this, json.optString("message"))
                }
            } else if (requestCode == codeUserRate) {

                val bundle = Bundle()
                bundle.putString(ScreenNamesAndEvent.get.onSuccessfullRatedtheuser, ScreenNamesAndEvent.get.onSuccessfullRatedtheuser)
                VipFirebaseAnalytics.getInstance().eventLog(this, bundle, ScreenNamesAndEvent.get.onSuccessfullRatedtheuser)

                val json = JSONObject(resultResponse)
                // On success the rate button is hidden and the returned rating is shown. A sticky
                // EventBusRateUser carrying friendId and the rating is posted. The rating text
                // must parse as a float.
                if (json.optInt("status") == 1) {
                    CustomToasts.get().warningToastShort(this, json.optString("message"))
                    val rating = json.optString("rating")
                    getProfileDetail(friendId, true)
                    rateUser.visibility = View.GONE
                    if (rating.isNotEmpty()) {
                        ratingBar.rating = rating.toFloat()
                        val data = EventBusRateUser()
                        data.friendId = friendId
                        data.rating = rating.toFloat()
                        EventBus.getDefault().postSticky(data)
                    }
                } else {
                    CustomToasts.get().warningToastShort(this, json.optString("message"))
                }
            } else if (requestCode == codeRejectRequests) {
                try {
                    val jsonResult = JSONObject(resultResponse)
                    // A successful deny hides the request row, shows the heart button again and
                    // clears fid.
                    if (jsonResult.optInt("status") == 1) {
                        CustomToasts.get().warningToastShort(mActivity, jsonResult.optString("message"))
                        findViewById<LinearLayout>(R.id.request_relative_layout)?.visibility = View.GONE

                        mSendRequestImg?.visibility = View.VISIBLE
                        fid = ""

                    } else if (jsonResult.optInt("status") == 0) {
                        CustomToasts.get().warningToastShort(mActivity, jsonResult.optString("message"))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (requestCode == language_Type) {
                try {
                    val jsonResult = JSONObject(resultResponse)
                    // If the user is blocked (mBlockStatus 2), this shows the unblock prompt
                    // instead of sending. Otherwise it sends the opening line in the receiver's
                    // language. On status 1 the heart button stays disabled until isSuccess or
                    // isError runs.
                    if (jsonResult.optInt("status") == 1) {
                        languageType = jsonResult.optString("language_id")
                        Log.d("languageType", languageType)
                        if (mBlockStatus == 2) {
                            unBlockUserDialog()
                        } else {

                            messageType = 0
                            var messageStr: String = if (languageType == "1") {
                                this.getString(R.string.lets_start_chat)
                            } else {
                                this.getString(R.string.lets_start_chat_spanish)
                            }
                            if (!ValidationUtils.isFieldEmpty(messageStr)) {
                                manageDateHeader(messageStr, "", null, "", null)
                            }

                        }
                    } else if (jsonResult.optInt("status") == 0) {
                        CustomToasts.get().warningToastShort(mActivity, jsonResult.optString("message"))
                        mSendRequestImg.isEnabled = true
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }

        } catch (e2: JSONException) {
            return
        }
    }

    /**
     * Reads payment flags and defaults each missing status to "0". If the other user is subscribed
     * or has paid for the match, the chat opens. Otherwise session user type "3" gets the waiting
     * dialog and any other type gets the request message.
     */
    private fun parsePaymentData(json: JSONObject) {
        val paymentStatus = json.optJSONObject("payment_status")
        val isSubscribed = paymentStatus?.optJSONObject("subscription_plan")
        val isPaidGallery = paymentStatus?.optJSONObject("gallery_plan_status")
        val isPaidUser = paymentStatus?.optJSONObject("user_match_status")

        var currentUserSubscribed = isSubscribed?.optString("status") ?: "0"
        var currentUserGallery = isPaidGallery?.optString("status") ?: "0"
        var currentUserPaid = isPaidUser?.optString("status") ?: "0"

        var otherUserPayment = json.optJSONObject("other_user_payment_status")

        val otherUserSubscribed = otherUserPayment?.optJSONObject("subscription_plan")?.optString("status") ?: "0"
        val otherUserPaid = otherUserPayment?.optJSONObject("user_match_status")?.optString("status") ?: "0"
        val payment = PaymentStatus(currentUserSubscribed, currentUserGallery, currentUserPaid, otherUserSubscribed, otherUserPaid)
        matchBean?.paymentStatus = payment

        if (otherUserSubscribed == "1" || otherUserPaid == "1") {
            //chat user action
            chatUserAction()
        } else {
            if (sessionMngmnt?.keyUserType == "3") {
                showWaitingDialog()
            } else {
                if (buttonClick == "") {
                    DialogManagerUtils.showConfirmation(this, this.getString(R.string.request_message_gallery_fresh_user1) + " " + mPerformerNameTxt?.text.toString() + "" + this.getString(R.string.request_message_gallery_fresh_user2) + " " + mPerformerNameTxt?.text?.toString())
                } else {
                    DialogManagerUtils.showConfirmation(this, this.getString(R.string.request_message_gallery_fresh_user1) + " " + mPerformerNameTxt?.text.toString() + "" + this.getString(R.string.request_message_gallery_fresh_user2) + " " + mPerformerNameTxt?.text?.toString())
                }

            }
        }

    }

    /**
     * Hides the progress overlay for any failed Volley request. The heart button is re-enabled
     * only when the failure came from the language lookup.
     */
    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {
        findViewById<RelativeLayout>(R.id.progreesBar).visibility = View.GONE
        if (requestCode == language_Type) mSendRequestImg.isEnabled = true
    }

    /**
     * Parses the decoded profile and fills every view. Any exception is printed and skips the rest
     * of the parse, which includes a missing relationship_status or gallery array, and non-numeric
     * response-time fields.
     */
    private fun parseUserDetailForAboutMe(response: String) {
        try {
            Log.d("RESPONSE", response)
            val jsonObject = JSONObject(response)


            // Status "420" shows the server message and closes the screen.
            if (jsonObject.optString("status") == "420") {
                Toast.makeText(this@UserProfileDetailActivity, jsonObject.optString("message"), Toast.LENGTH_LONG).show()
                finish()
            }

            if (jsonObject.optInt("status") == 1) {
                isSuccess = true
                val jsonData = jsonObject?.optJSONObject("data")
                val userName = jsonData?.optString("full_name") ?: ""

                mPerformerNameTxt?.text = userName
                mReceiverName = userName

                val isVerified = jsonData?.optString("is_verified") ?: ""

                if (isVerified == "1") {
                    mPerformerNameTxt?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.verified, 0)
                } else {
                    mPerformerNameTxt?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }

                val userDistance = jsonData?.optString("distance") ?: ""
                // Unlike setValues, this always makes the distance view visible. Example: "0"
                // gives "0 mile away".
                if (userDistance != null && userDistance.isNotBlank() && userDistance != "null") {
                    mDistanceTxt.visibility = View.VISIBLE
                    if (userDistance == "1" || userDistance == "0") {
                        mDistanceTxt?.text = jsonData?.optString("distance") + " " + this.getString(R.string.mile_away)
                    } else {
                        mDistanceTxt?.text = jsonData?.optString("distance") + " " + this.getString(R.string.miles_away)
                    }
                } else {
                    mDistanceTxt.visibility = View.VISIBLE
                    mDistanceTxt?.text = "0" + " " + this.getString(R.string.miles_away)
                }


                val tags = jsonData?.optString("tags") ?: ""
                if (tags != null && tags.trim().isNotEmpty()) {
                    manageTags(tags)
                } else {
                    mTagsLyt.visibility = View.GONE
                }
                val aboutMe = URLDecoder.decode(jsonData?.optString("about_me"), "UTF-8")

                if (aboutMe != null && aboutMe.trim().isNotEmpty()) {
                    this@UserProfileDetailActivity.aboutMe?.text = aboutMe
                } else {
                    aboutMeLayout?.visibility = View.GONE
                }

                val age = jsonData?.optString("age") ?: ""
                val genderName = jsonData?.optString("gender_name") ?: ""

                val averageResponseTime = jsonData?.optString("average_response_time") ?: ""
                val responseRate = jsonData?.optString("frequency_rate") ?: ""
                val oldMessages = jsonData?.optString("oldMessages") ?: ""
                val timeType = jsonData?.optString("timeType") ?: ""
                val rating = jsonData?.optString("rating") ?: ""
                val isRate = jsonData?.optString("is_rate") ?: ""

                var responseTimeString = ""

                // Builds the response-time phrase from the number and its unit. Example: "1" with
                // "hours" gives the within-text, "1" and the hour string; "3" with "days" uses the
                // plural. Any other unit leaves the phrase empty.
                if (averageResponseTime.isNotEmpty()) {
                    if (timeType == "days") {
                        if (averageResponseTime.toInt() <= 1) {
                            responseTimeString = this.resources.getString(R.string.user_responde_widthin) + " " + averageResponseTime + " " + this.resources.getString(R.string.day)
                        } else {
                            responseTimeString = this.resources.getString(R.string.user_responde_widthin) + " " + averageResponseTime + " " + this.resources.getString(R.string.days)
                        }
                    } else if (timeType == "hours") {
                        if (averageResponseTime.toInt() <= 1) {
                            responseTimeString = this.resources.getString(R.string.user_responde_widthin) + " " + averageResponseTime + " " + this.resources.getString(R.string.hour)
                        } else {
                            responseTimeString = this.resources.getString(R.string.user_responde_widthin) + " " + averageResponseTime + " " + this.resources.getString(R.string.hours)
                        }
                    } else if (timeType == "minutes") {
                        if (averageResponseTime.toInt() <= 1) {
                            responseTimeString = this.resources.getString(R.string.user_responde_widthin) + " " + averageResponseTime + " " + this.resources.getString(R.string.minute)
                        } else {
                            responseTimeString = this.resources.getString(R.string.user_responde_widthin) + " " + averageResponseTime + " " + this.resources.getString(R.string.minutes)
                        }
                    } else if (timeType == "seconds") {
                        if (averageResponseTime.toInt() <= 1) {
                            responseTimeString = this.resources.getString(R.string.user_responde_widthin) + " " + averageResponseTime + " " + this.resources.getString(R.string.second)
                        } else {
                            responseTimeString = this.resources.getString(R.string.user_responde_widthin) + " " + averageResponseTime + " " + this.resources.getString(R.string.seconds)
                        }
                    }
                }

                // Example: rate 95 with time 2 gives very responsive, and rate 40 gives
                // responsive. Rate 0 with time 3 gives less responsive. Rate 0 with time 0 gives
                // non-responsive only when oldMessages is 1. Rate 95 with time 0 matches no branch
                // and leaves the block unchanged.
                if (responseRate.isNotEmpty()) {
                    if (responseRate.toInt() > 90 && averageResponseTime.toInt() > 0) {
                        response_relative_layout.visibility = View.VISIBLE
                        response_Behave.setText(this.resources.getString(R.string.very_responsive))
                        average_respone_time.setText(responseTimeString + " " + this.resources.getString(R.string.user_has_a) + " " + responseRate + "% " + this.resources.getString(R.string.response_rate))
                    } else if (responseRate.toInt() <= 90 && responseRate.toInt() > 0) {
                        response_relative_layout.visibility = View.VISIBLE
                        response_Behave.setText(this.resources.getString(R.string.responsive))
                        average_respone_time.setText(responseTimeString + " " + this.resources.getString(R.string.user_has_a) + " " + responseRate + "% " + this.resources.getString(R.string.response_rate))
                    } else if (responseRate.toInt() == 0 && averageResponseTime.toInt() > 0) {
                        response_relative_layout.visibility = View.VISIBLE
                        response_Behave.setText(this.resources.getString(R.string.less_responsive))
                        average_respone_time.setText(responseTimeString)
                    } else if (responseRate.toInt() == 0 && averageResponseTime.toInt() == 0) {
                        if (oldMessages.toInt() == 1) {
                            response_relative_layout.visibility = View.VISIBLE
                            response_Behave.setText(this.resources.getString(R.string.non_responsive))
                            average_respone_time.setText(this.resources.getString(R.string.user_has_a) + " " + responseRate + "% " + this.resources.getString(R.string.response_rate))
                        } else {
                            response_relative_layout.visibility = View.GONE
                        }
                    }
                }

                val country = jsonData?.optString("country_name") ?: ""
                val relationship = jsonData?.optString("relationship") ?: ""
                val birthday = jsonData?.optString("birthdate")
                val interestedGender = jsonData?.optString("interested_gender_name") ?: ""
                val bodyHeight = jsonData?.optString("height_feet")
                val bodyType = jsonData?.optString("body_type_name") ?: ""
                val hairColor = jsonData?.optString("hair_color_name") ?: ""
                val eyeColor = jsonData?.optString("eye_color_name") ?: ""
                val ethnicity = jsonData?.optString("ethnicity_name") ?: ""
                val children = jsonData?.optString("children_count")
                val smoking = jsonData?.optString("smoking_type_name") ?: ""
                val drinking = jsonData?.optString("drinking_type_name") ?: ""
                val birthDate = appUtils.getFormattedDateForProfile(birthday)
                val languageSpoken = jsonData?.optString("spoken_language") ?: ""
                val joinedDate = appUtils.getFormattedDate(jsonData?.optString("created_date"))
                val userCityName = jsonData?.optString("user_city") ?: ""
                val userStateName = jsonData?.optString("user_state") ?: ""
                val userCountryName = jsonData?.optString("user_country") ?: ""
                val joinDateVisibility = jsonData?.optString("join_date_status") ?: ""
                shareProfileStatus = jsonData?.optString("share_profile_status") ?: "0"
                galleryCount.text = jsonData?.optString("gallery_count") ?: ""

                var hobbies = jsonData?.optString("hobbies") ?: ""
                hobbies = hobbies.replace(",", ", ")
                val hobbiesIds = jsonData?.optString("hobby_ids") ?: ""
                var textHobbies = jsonData?.optString("hobbies_text") ?: ""
                val educationName = jsonData?.optString("education") ?: ""
                val educationId = jsonData?.optString("education_id") ?: ""
                val textEducation = jsonData?.optString("education_text") ?: ""
                keyUserType = jsonData?.optString("group_id") ?: ""
                receiverImageType = jsonData?.optString("profile_image") ?: ""
                languageType = jsonData?.optString("language_id") ?: ""

                // The rater count is shown in brackets, for example "(12)", only when the key is
                // present.
                if (jsonData!!.has("total_users_rate")) {

                    val totalUsersRate = jsonData?.optString("total_users_rate") ?: ""
                    ratedCount.visibility = View.VISIBLE
                    ratedCount.setText("(" + totalUsersRate + ")")

                }


                if (rating.isNotEmpty()) {
                    ratingBar.rating = rating.toFloat()
                }

                // Capitalises the first letter of the formatted birthday and removes dots. For
                // example, a value such as "mar. 12" becomes "Mar 12".
                birthdate.text = birthDate?.substring(0, 1)?.toUpperCase() + birthDate?.substring(1)?.replace(".", "")
                val textCatch: StringBuilder = StringBuilder()

                // Joins age and gender with a slash, such as "28/Female". Either part appears
                // alone when the other is empty.
                if (age != "") {
                    textCatch.append(age)
                }
                if (genderName != "") {
                    if (age == "") {
                        textCatch.append(genderName)
                    } else {
                        textCatch.append("/")
                        textCatch.append(genderName)
                    }
                }
                ageGender.text = textCatch.toString()

                if (joinDateVisibility == "1") {
                    joinDate.visibility = View.VISIBLE
                    joinDate.text = this.getString(R.string.joined_date) + " " + AppUtils().toTitleCase(joinedDate?.replace(".", "") ?: "")
                } else {
                    joinDate.visibility = View.INVISIBLE
                }

                // Joins city, state and country with ", ", for example "Austin, Texas, USA". The
                // section is hidden only when all three are empty.
                val name: StringBuilder = StringBuilder()
                if (userCityName != "") {
                    name.append(userCityName).append(", ")
                }
                if (userStateName != "") {
                    name.append(userStateName).append(", ")
                }
                if (userCountryName != "") {
                    name.append(userCountryName)
                }
                userLocation.setText(name.toString())

                if ((userCityName == "") && (userStateName == "") && (userCountryName == "")) {
                    locationLayout.visibility = View.GONE
                }

                // Joins the chosen hobbies (commas already followed by a space) with the free-text
                // hobbies. The section is hidden only when both are empty; education below follows
                // the same pattern.
                if (hobbies == "" && textHobbies == "") {
                    hobbiesLayout.visibility = View.GONE
                } else {
                    if (hobbies != "") {
                        if (textHobbies != "") {
                            userHobbies.setText("$hobbies, $textHobbies")
                        } else {
                            userHobbies.setText(hobbies)
                        }
                    } else {
                        userHobbies.setText(textHobbies)
                    }
                }

                if (educationName == "" && textEducation == "") {
                    educationLayout.visibility = View.GONE
                } else {
                    if (educationName != "") {
                        if (textEducation != "") {
                            userEducation.setText("$educationName, $textEducation")
                        } else {
                            userEducation.setText(educationName)
                        }
                    } else {
                        userEducation.setText(textEducation)
                    }
                }

                tvCountry.setText(country)
                tvInterestedIn.setText(interestedGender)
                tvLanguageSpoken.setText(languageSpoken.replace(",", ", "))
                tvEthnicity.setText(ethnicity)

                // Shows height as feet and inches, for example 5 and 10 give 5' 10". A value of ""
                // or "0" feet leaves the field as it was.
                if (bodyHeight != "" && bodyHeight != "0") {
                    tvHeight.setText(StringBuilder().append(jsonData.optString("height_feet") ?: "").append("' ").append(jsonData.optString("height_inch") ?: "").append("\"").toString())
                }
                tvEyeColor.setText(eyeColor)
                tvHairColor.setText(hairColor)
                tvBodyType.setText(bodyType)
                tvSmoking.setText(smoking)
                tvDrinking.setText(drinking)
                tvRelationShip.setText(relationship)
                tvChildren.setText(children)

                val jsonRelationshipStatus = jsonData.getJSONObject("relationship_status")
                val jStatus = jsonRelationshipStatus.optString("status")
                val friend = jsonRelationshipStatus.optString("is_approved") ?: ""
                // fid and requestStaus are both taken from "req-id". onRefreshFID can later
                // replace fid.
                fid = jsonRelationshipStatus.optString("req-id").toString()
                Log.d("FriendId", fid)
                if (!ValidationUtils.isFieldEmpty(fid)) {
                    fid = fid
                }
                requestStaus = jsonRelationshipStatus.optString("req-id").toString()

                // Relationship status "0" shows the heart button and "1" marks a friend. "2" hides
                // the heart button. "3" means the logged-in user has a request to answer, so the
                // accept/deny row is shown.
                if (jStatus == "0") {
                    // Not friend
                    isUserFriend = false
                    shouldAcceptRequest = false
                    mSendRequestImg?.visibility = View.VISIBLE
                } else if (jStatus == "1") {
                    // Friend
                    isUserFriend = true
                    mSendRequestImg?.visibility = View.GONE
                } else if (jStatus == "2") {
                    isUserFriend = false
                    mSendRequestImg.visibility = View.GONE
                } else if (jStatus == "3") {
                    // Current user has a request to accept
                    isUserFriend = false
                    shouldAcceptRequest = true
                    findViewById<LinearLayout>(R.id.request_relative_layout).visibility = View.VISIBLE
                    mSendRequestImg?.visibility = View.GONE
                }

                // isFriend is only ever set to true here. Once approved, it stays true for this
                // activity even across later profile re-fetches.
                if (friend == "1") {
                    isFriend = true
                }

                // The rate button shows only for an approved friend who has not rated yet (is_rate
                // other than "1").
                if (isFriend) {
                    if (isRate == "1") {
                        rateUser?.visibility = View.GONE
                    } else {
                        rateUser?.visibility = View.VISIBLE

                    }
                } else {
                    rateUser?.visibility = View.GONE
                }

                bottomOptions?.visibility = View.VISIBLE
                mConversationId = jsonRelationshipStatus.optString("conversation_id") ?: ""

                val paymentStatus = jsonData.optJSONObject("payment_status")
                val isSubscribed = paymentStatus?.optJSONObject("subscription_plan")
                val isPaidGallery = paymentStatus?.optJSONObject("gallery_plan_status")
                val isPaidUser = paymentStatus?.optJSONObject("user_match_status")

                var currentUserSubscribed = isSubscribed?.optString("status") ?: "0"
                var currentUserGallery = isPaidGallery?.optString("status") ?: "0"
                var currentUserPaid = isPaidUser?.optString("status") ?: "0"

                var otherUserPayment = jsonData.optJSONObject("other_user_payment_status")
                val otherUserSubscribed = otherUserPayment?.optJSONObject("subscription_plan")?.optString("status") ?: "0"
                val otherUserPaid = otherUserPayment?.optJSONObject("user_match_status")?.optString("status") ?: "0"
                subscriptionPlan = otherUserSubscribed
                // Storing paymentStatus here is what allows the gallery button past its
                // please-wait check.
                this@UserProfileDetailActivity.paymentStatus = PaymentStatus(currentUserSubscribed, currentUserGallery, currentUserPaid, otherUserSubscribed, otherUserPaid)

                // Gallery files are added in order, and a non-empty profile image is inserted at
                // index 0, so the pager's first page is always the profile image when one exists.
                val jsonArray: JSONArray? = jsonData.optJSONArray("gallery")
                val profileImage = jsonData?.optString("profile_image")
                val profileImageUrlArrayList = ArrayList<ProfileImageBean>()
                for (i in 0 until jsonArray!!.length()) {
                    val jObject = jsonArray.optJSONObject(i)
                    profileImageUrlArrayList.add(ProfileImageBean(jObject.optString("file"), this@UserProfileDetailActivity.paymentStatus))
                }

                if (profileImage != "") {
                    profileImageUrlArrayList.add(0, ProfileImageBean(profileImage, this@UserProfileDetailActivity.paymentStatus))
                }

                manageViewPager(profileImageUrlArrayList)

                mFriendProfilePic = profileImage ?: ""
                mFriendUserName = userName

            } else {
                CustomToasts.get().warningToastShort(this, jsonObject.optString("message"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Releases the billing processor created in onCreate before the activity is destroyed.
     */
    override fun onDestroy() {
        RemovePush.removeAllNotification(this)
        bp?.release()
        super.onDestroy()
    }

    /**
     * A completed purchase is passed to the server along with its product id.
     */
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        registerPurchaseOnServer(productId, details)
    }

    override fun onPurchaseHistoryRestored() {}

    override fun onBillingError(errorCode: Int, error: Throwable?) {}

    override fun onBillingInitialized() {}

    /**
     * Registers the purchase with the listing's currency and price text, the order id, and a fixed
     * transaction_amount of "5". The chat product sends fid with type 2 and the gallery product
     * sends friendId with type 3, each with its own request code.
     */
    private fun registerPurchaseOnServer(productId: String, details: TransactionDetails?) {
        val listPrice = bp!!.getPurchaseListingDetails(productId)
        val networkCall = VolleyCustomRequest(this)
        networkCall.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.paymentsUrl)
        networkCall.setServiceResultListener(this)
        val hashMap = HashMap<String, String>()
        hashMap.put("user_id", sessionMngmnt!!.userId)
        hashMap.put("currency", listPrice.currency)
        hashMap.put("transaction_amount", "5")
        hashMap.put("original_price", listPrice.priceText)
        hashMap.put("device_type_id", "1")
        hashMap.put("transaction_id", details?.purchaseInfo?.purchaseData?.orderId.toString())
        if (productId == productIdChat) {
            hashMap.put("fid", fid)
            hashMap.put("transaction_type", "2")//2 for chat
            networkCall.setParams(hashMap)
            networkCall.executeRequest(codeChatRegisterOnServer, true)
        } else {
            hashMap.put("gallery_user_id", friendId)
            hashMap.put("transaction_type", "3")//3 for gallery
            networkCall.setParams(hashMap)
            networkCall.executeRequest(codeRegisterOnServer, true)
        }
    }

    override fun onSocketApiResult(requestCode: Int, vararg args: Any) {}


    /**
     * Subscribers receive events only while the activity is started. Sticky events posted while it
     * is stopped are delivered at the next onStart.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Marks the subscription and match payment as paid locally, then removes the sticky event so
     * it is not delivered again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMatchEvent(bean: RefreshMyMatches1) {
        paymentStatus?.subscriptionPlan = "1"
        paymentStatus?.matchPayment = "1"

        EventBus.getDefault().removeStickyEvent(RefreshMyMatches1::class.java)
    }

    /**
     * Closes this profile once the block has been handled elsewhere. The block branch of onResult
     * posts this same event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun manageUsersAfterBlockUserProfileDetails(bean: UserProfileDetailActivityReportEvent2) {
        finish()
        EventBus.getDefault().removeStickyEvent(UserProfileDetailActivityReportEvent2::class.java)
    }

    /**
     * Takes the new request id only when the event's id and user id are both non-empty and the
     * user matches friendId. The sticky event is removed either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onRefreshFID(bean: FIDRequestResolveBean) {
        val fIdRequest: String = bean.fId
        if (!ValidationUtils.isFieldEmpty(fIdRequest)) {
            val userId: String = bean.userId
            if (!ValidationUtils.isFieldEmpty(userId)) {
                if (userId == friendId) {
                    fid = fIdRequest
                }
            }
        }
        EventBus.getDefault().removeStickyEvent(FIDRequestResolveBean::class.java)
    }

    /**
     * Shows the rate button whatever the current friend state, then removes the sticky event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onRefreshFID(bean: RatingButton) {
        rateUser?.visibility = View.VISIBLE
        EventBus.getDefault().removeStickyEvent(RatingButton::class.java)
    }

    /**
     * When this screen is the only one in its task, as after a deep link, Back opens the home or
     * login screen instead of leaving the app.
     */
    override fun onBackPressed() {
        if (isTaskRoot) {
            navigateToHome()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * A logged-in session goes to HomeActivity; otherwise it goes to LogInAndSignUp. The new task
     * replaces every activity of the current one.
     */
    private fun navigateToHome() {
        val intent = if (sessionMngmnt != null && sessionMngmnt?.isLoggedIn == true) {
            Intent(this, HomeActivity::class.java)
        } else {
            Intent(this, LogInAndSignUp::class.java)
        }
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

        startActivity(intent)
        finishAffinity()
    }

    /**
     * While no conversation id is known, an incoming conversation event triggers a silent profile
     * re-fetch to pick one up. The sticky event is removed whatever user it concerns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun getPushNotification(bean: ConversationUserBean) {
        try {

            if (mConversationId == "") {
                Log.d("FriendId-------------", bean.receiverId)

                getProfileDetail(friendId, false)

            }
        } catch (e: Exception) {
        }
        EventBus.getDefault().removeStickyEvent(ConversationUserBean::class.java)
    }

    /**
     * Any block status event closes this screen and clears the sticky event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun manageUsersAfterBlockUser(bean: BlockStatusBean) {
        try {
            finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        EventBus.getDefault().removeStickyEvent(BlockStatusBean::class.java)
    }

    /**
     * Re-fetches the profile without a progress indicator, then removes the sticky event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun refreshProfile(bean: RefreshProfile) {
        Log.d("RefreshProfile - ", "RefreshProfile")
        getProfileDetail(friendId, false)
        EventBus.getDefault().removeStickyEvent(RefreshProfile::class.java)
    }


}
