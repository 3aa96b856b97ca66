/*
 * Shows the signed-in user's notifications as a paged list with pull-to-refresh, and handles taps,
 * long presses, swipe-to-delete and delete-all on it. getNotifications posts a limit and offset
 * through VolleyCustomRequest, and onResult sends each response by request code: parseData builds
 * NotificationsBean items, adding a nested user or feed bean according to message_id, and appends
 * them to notificationsList, which the adapter shares. A tap is routed by its numeric messageId to
 * a screen or to the call flow, and is then marked read on the server. The call flow loads the
 * conversation from the local database, applies the call limits and block status, then either
 * checks permissions and opens a call room or sends a call request whose outcome arrives in
 * isSuccess or isError. A version check runs first whenever the session's update-dialog flag is
 * "0".
 */
package com.dortevik.notification

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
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
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.crystal.crystalpreloaders.widgets.CrystalPreloader
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.dortevik.R
import com.dortevik.application.ApplicationClass
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.baseClasses.BaseFragment
import com.dortevik.call.ManageCallNavigation
import com.dortevik.chat.ConversationSingleton
import com.dortevik.chat.background.DatabaseChangeListener
import com.dortevik.chat.background.MessageFromDBAsyncTask
import com.dortevik.chat.bean.RefreshHomeUnReadMessageCount
import com.dortevik.chat.bean.conversation.ConversationDetailBean
import com.dortevik.chat.database.DatabaseHelper
import com.dortevik.chat.utils.DialogManagerUtils
import com.dortevik.chat.utils.ManagePermission
import com.dortevik.chat.utils.NetworkConnectionInfo
import com.dortevik.chat.utils.interfaces.PermissionCallbacks
import com.dortevik.chat.webservices.retrofit.APIManager
import com.dortevik.chat.webservices.retrofit.APIResponseInterface
import com.dortevik.feeds.MyFeedsBean
import com.dortevik.feeds.feedDetails.FeedDetailsActivity
import com.dortevik.home.maps.MapsActivity
import com.dortevik.home.nearBy.UsersBean
import com.dortevik.home.userDetails.UserProfileDetailActivity
import com.dortevik.me.myAccount.MyAccountActivity
import com.dortevik.me.myGifts.MyGiftsActivity
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.userGallery.GalleryFullScreenImages
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.EndlessScrollListener
import com.dortevik.utils.NotificationUtils
import com.dortevik.utils.RemovePush
import com.dortevik.utils.ScreenNamesAndEvent
import com.dortevik.utils.SwipeToDeleteCallback
import com.dortevik.views.CustomTextView
import com.calnelix.bean.CallInvite
import com.calnelix.utils.PhoneCallReceiver

import java.net.URLDecoder

import me.leolin.shortcutbadger.ShortcutBadger

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NotificationFragment : BaseFragment(), VolleyCustomRequest.ServiceResultListener, NotificationAdapter.NotificationClickListener,
        PermissionCallbacks, APIResponseInterface, DatabaseChangeListener {



    /**
     * versionName of the installed package, set by getCurrentVersion_2 and sent as version_no. It
     * stays null if the package lookup fails, and toString() then sends the text "null".
     */
    var currentVersion: String? = null
    /**
     * Value of data.status in the version-check response: "1" opens the optional update dialog,
     * "2" opens the forced one, and "0" or any other value opens nothing.
     */
    var installCode: String? = null
    /**
     * Page size for the notification list. The offset is limit * page, so page 2 asks for 20 items
     * starting at 40.
     */
    private val limit = 20
    /**
     * Service code for APIManager call requests, answered in isSuccess or isError. It shares the
     * value 2 with viewNotification, but that code goes through the Volley listener onResult
     * instead, so the two never meet in one callback.
     */
    private val REQUEST_CALL = 2
    /**
     * Volley code for deleting one swiped item. onResult only logs analytics for it, because
     * onSwiped has already removed the row locally.
     */
    private val REQUEST_EARSE_NOTIFICATION = 3
    /**
     * Volley code for delete-all. onResult clears the list and the selection bar when it succeeds.
     */
    private val REQUEST_EARSE_NOTIFICATION_ALL = 4
    /**
     * Volley codes handled in onResult, next to 901 for the version check.
     */
    private val codeGetNotifications = 1
    private val viewNotification = 2
    /**
     * Set by the first long press and cleared only by a successful delete response. While it is
     * true, further long presses are ignored.
     */
    private var isOnLongClicked: Boolean = false
    /**
     * The same list object is handed to NotificationAdapter in initUI, so every add, remove or
     * clear here must be followed by a matching notify call on the adapter.
     */
    internal var notificationsList = ArrayList<NotificationsBean>()
    /**
     * Index of the last tapped or long-pressed row. viewNotificatiuon, the viewNotification
     * response, makeRequestForCallRequest and navigateToCallActivity read it later, and they
     * assume the list has not shifted in between.
     */
    private var position: Int = 0
    private var conversationList = ArrayList<ConversationDetailBean>()

    // this is for slecting multiple items
    private val selectedsList = HashMap<Int, String>()
    /**
     * Fires onRefresh with the next page number when the list scrolls near its end. It shows the
     * loading footer and fetches that page. parseData tells it whether more pages exist, and
     * reset() is called before every reload from page 0.
     */
    private val endScrollListener: EndlessScrollListener = EndlessScrollListener(object : EndlessScrollListener.RefreshList {
        override fun onRefresh(page: Int) {
            setLoadingMore(1)
            getNotifications(page)
        }
    })

    /**
     * Set to 1 or 2 by tap types 20 and 26 and read in onDatabaseChange. Note that this uses 1/2,
     * while callTypeRequest uses 1/0.
     */
    private var callType: Int = 0 // 1- voice call, 2- video call
    /**
     * Stored by makeRequestForCallRequest so that isSuccess can show the matching "request sent"
     * text.
     */
    private var callTypeRequest: Int = 0 // 1- voice call, 0- video call
    private val RUNTIME_PERMISSION_VIDEO_CALL = 118 //FOR VIDEO CALL
    private val RUNTIME_PERMISSION_AUDIO_CALL = 119 //FOR AUDIO CALL
    private val SEPARATOR = ","
    /**
     * Copy of the tapped row index taken when a call is started. onDatabaseChange reads it to get
     * that row's block status.
     */
    private var pos: Int = 0
    /**
     * Overwritten for each parsed item, so after parseData it holds the entity_id of the last item
     * in the page.
     */
    private var conversationID = ""
    /**
     * Sender of the call notification that was tapped last.
     */
    private var receiverId = ""
    private var senderIdGlobal: String = ""
    /**
     * Successful call requests made by this fragment instance. It starts at 0 for each instance
     * and is not saved anywhere, and tap types 20 and 26 refuse to start a call once it reaches 5.
     */
    private var count: Int = 0
    /**
     * Raised on every accepted call tap.
     */
    private var counter: Int = 0
    /**
     * Assigned in onViewCreated before initUI runs.
     */
    private lateinit var databaseHelper: DatabaseHelper
    /**
     * The host activity, cast in onViewCreated. Tap types 28 and 29 call it.
     */
    private var listener: OnAdminMinutesClick? = null

    override fun onResume() {
        super.onResume()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_notification, container, false)
    }

    /**
     * Order matters here: the optional version check, hiding the app bar, taking the host listener
     * and the database helper, then initUI, which starts the first page load, and finally the
     * screen-name analytics.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! means sessionMngmnt must already be set by the time the view exists, or this line
        // throws.
        Log.d("Notification====", sessionMngmnt!!.upadteDialogValue.toString());

        // The flag becomes "1" once the user picks Later in the optional update dialog, so after
        // that the check no longer runs.
        if (sessionMngmnt?.upadteDialogValue == "0") {
            // This must run before callVersionUpdateApi, because that request sends
            // currentVersion.
            getCurrentVersion_2()
            callVersionUpdateApi()
        }

        // Any "hide" argument, whatever its value, hides the app bar.
        if (arguments?.containsKey("hide") == true) {
            val appBarLayout: AppBarLayout = requireView().findViewById(R.id.appBarLayout)
            appBarLayout.setVisibility(View.GONE)
        }

        // The host activity must implement OnAdminMinutesClick; otherwise this cast throws a
        // ClassCastException.
        listener = activity as OnAdminMinutesClick

        databaseHelper = DatabaseHelper(activity as Context)

        initUI()
        VipFirebaseAnalytics.getInstance().setScreenName(activity, ScreenNamesAndEvent.get.NOTIFICATIONS_SCREEN, "")
    }

    /**
     * Reads versionName through PackageManager. If the package name is not found, the trace is
     * printed and currentVersion is set to null.
     */
    private fun getCurrentVersion_2() {
        val pm = activity!!.packageManager
        var pInfo: PackageInfo? = null

        try {
            pInfo = pm.getPackageInfo(activity!!.packageName, 0)

        } catch (e1: PackageManager.NameNotFoundException) {
            e1.printStackTrace()
        }

        currentVersion = pInfo?.versionName
    }

    /**
     * Both variants are non-cancelable. The forced one offers only the store link, so the user
     * cannot dismiss it. The optional one also offers Later, which records "1" in the session so
     * that the version check is skipped from then on.
     */
    private fun showAppUpdateDialog(
            isForceUpdate: Boolean,
            msg: String
    ) {
        val alertDialogBuilder = AlertDialog.Builder(
                activity
        )
        alertDialogBuilder.setTitle(getString(R.string.new_version_text))
        alertDialogBuilder.setMessage(msg)
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
        if (isForceUpdate) {
            // The forced variant gets only a positive button that opens the store page. Because
            // the dialog is non-cancelable, there is no way to dismiss it.
            alertDialogBuilder.setPositiveButton(
                    getString(R.string.update_now_text),
                    DialogInterface.OnClickListener { dialog, which ->
                        startActivity(
                                Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(
                                                "http://market.android.com/details?id=" + activity!!.packageName
                                        )
                                )
                        )
                    })
        } else {
            alertDialogBuilder.setPositiveButton(
                    getString(R.string.update_text),
                    DialogInterface.OnClickListener { dialog, which ->
                        startActivity(
                                Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(
                                                "http://market.android.com/details?id=" + activity!!.packageName
                                        )
                                )
                        )
                    })
            // Later is the only button that changes the session flag; Update only opens the store
            // page.
            alertDialogBuilder.setNegativeButton(
                    getString(R.string.later_text),
                    DialogInterface.OnClickListener { dialog, which ->
                        if (sessionMngmnt != null)
                            sessionMngmnt?.setUpdateDialogValue("1")
                    })
        }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    override fun onDetach() {
        super.onDetach()
    }

/* Service to check Update Versoin */
    private fun callVersionUpdateApi() {
        if (networkStatus?.isOnline(activity) == true) {
            val request = VolleyCustomRequest(activity)
            request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.versionUpdate)
            request.setServiceResultListener(this)
            val params = HashMap<String, String>()
            params["version_no"] = currentVersion.toString()
            params["device_type"] = "1"
            request.setParams(params)
            request.executeRequest(901, false)
        } else {
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
        }
    }

    /**
     * Sets up the recycler with the shared list, the paging listener and the swipe handler, starts
     * loading page 0, wires pull-to-refresh and the delete-all button, and clears the app's system
     * notifications.
     */
    private fun initUI() {

        val mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.notificationRecycler)?.layoutManager = mLayoutManager

        // The adapter keeps a reference to notificationsList, so changes made here appear after a
        // notify call.
        requireView().findViewById<RecyclerView>(R.id.notificationRecycler)?.adapter = NotificationAdapter(activity, notificationsList, this)

        requireView().findViewById<RecyclerView>(R.id.notificationRecycler)?.addOnScrollListener(endScrollListener)

        getNotifications(0)


        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // Resetting first makes the paging listener start again from page 1 after this page-0
            // reload.
            endScrollListener.reset()
            // parseData treats isRefreshing == true as the sign that the old list must be cleared
            // before the new page is appended.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            getNotifications(0)
        }

        requireView().findViewById<AppCompatImageView>(R.id.delete).setOnClickListener{
            deleteConfirmationDialog()
        }

        setUpItemTouchListener()

        NotificationUtils.clearNotifications(activity)
    }

    /**
     * 1 shows the footer spinner; any other value hides it.
     */
    private fun setLoadingMore(show: Int) {
        if (requireView().findViewById<CrystalPreloader>(R.id.loadingMore) != null) {
            if (show == 1) {
                requireView().findViewById<CrystalPreloader>(R.id.loadingMore)?.visibility = View.VISIBLE
            } else
                requireView().findViewById<CrystalPreloader>(R.id.loadingMore)?.visibility = View.GONE
        }

    }

    /**
     * Posts user_id, lang_id, limit and offset with codeGetNotifications. When offline, it stops
     * the pull-to-refresh spinner so it does not keep turning, and shows a toast instead.
     */
    private fun getNotifications(pageNo: Int) {
        if (networkStatus?.isOnline(activity) == true) {
            try {
                val request = VolleyCustomRequest(activity)
                request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.notifications)
                request.setServiceResultListener(this)
                val params = HashMap<String, String>()
                // Both session values use !!, so a missing user id or language key throws inside
                // the try block and the page is not requested.
                params["user_id"] = sessionMngmnt!!.userId
                params["lang_id"] = sessionMngmnt?.keyLanguage!!
                params["limit"] = limit.toString()
                // Example: pageNo 0 gives offset 0, and pageNo 3 gives offset 60.
                params["offset"] = (limit * pageNo).toString()
                request.setParams(params)
                request.executeRequest(codeGetNotifications, false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {

            if ((requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            }
            Log.d("NOINTERNETCONNECTION", "NotificationFragmant");
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
        }
    }

    /**
     * Tells the server that notificationsList[position] was opened, using code viewNotification.
     * It returns at once on an empty list, and any exception, such as a stale index, is swallowed.
     */
    private fun viewNotificatiuon() {
        if (notificationsList?.size == 0)
            return

        try {
            val request = VolleyCustomRequest(activity)
            request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.notificationonclickviewd)
            request.setServiceResultListener(this)
            val params = HashMap<String, String>()
            params["notification_id"] = notificationsList!![position].id
            request.setParams(params)
            request.executeRequest(viewNotification, false)
        } catch (e: Exception) {
        }


    }

    /**
     * Runs in two stages. Code 901 is handled first. Then every response, including 901, goes
     * through the shared handling below, where status "1" is routed by request code and any other
     * status is shown as a toast.
     */
    override fun onResult(resultResponse: String?, requestCode: Int) {
        if (requestCode == 901) {
            Log.d("result======", resultResponse);
            try {
                val jsonObject = JSONObject(resultResponse)
                if (jsonObject.optInt("status") == 1) {
                    val msg = jsonObject.optString("message")
                    // getJSONObject throws if data is missing. The JSONException catch below
                    // absorbs it, and no dialog is shown.
                    val obj = jsonObject.getJSONObject("data")
                    installCode = obj.optString("status")

                    if (installCode == "0") {
                        //new version no update
                    } else if (installCode == "1") {
                        showAppUpdateDialog(false, msg)
                    } else if (installCode == "2") {
                        showAppUpdateDialog(true, msg)
                    }
                } else {
                    val message = jsonObject.optString("message")
                    // Html.fromHtml strips markup from the server message. The flags overload
                    // exists from API 24 onward, and the older overload is used below that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        CustomToasts.get().warningToastLong(activity, Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY).toString())
                    } else {
                        CustomToasts.get().warningToastLong(activity, Html.fromHtml(message).toString())
                    }
                }
            } catch (e: JSONException) {
                e.stackTrace
            }
        }
        // The response may arrive after the view is destroyed. In that case nothing below may
        // touch views.
        if (view == null)
            return
        setLoadingMore(0)
        try {
            val jsonObject = JSONObject(resultResponse)
            if (jsonObject.optString("status") == "1") {

                if (requestCode == codeGetNotifications) {
                    // A fresh list also removes any pending gift push notifications.
                    RemovePush.removeNotification(activity, NotificationUtils.RECEIVE_GIFT)
                    RemovePush.removeNotification(activity, NotificationUtils.RECEIVE_GIFTS)
                    val dataArray = jsonObject.getJSONArray("data")
                    parseData(dataArray)

                } else if (requestCode == viewNotification) {
                    // Marks the row read locally and redraws only that row, so the unread style
                    // clears without reloading the list.
                    notificationsList!![position].isRead = "1"
                    if (requireView().findViewById<RecyclerView>(R.id.notificationRecycler) != null) {
                        requireView().findViewById<RecyclerView>(R.id.notificationRecycler).adapter?.notifyItemChanged(position)
                    }

                } else if (requestCode == REQUEST_EARSE_NOTIFICATION) {
                    // The swiped row is already gone from the list, so success only re-enables
                    // long press and logs the event.
                    isOnLongClicked = false
                    val params = Bundle()
                    params.putString(ScreenNamesAndEvent.get.onDeletingNotification, ScreenNamesAndEvent.get.onDeletingNotification)
                    VipFirebaseAnalytics.getInstance().eventLog(activity, params, ScreenNamesAndEvent.get.onDeletingNotification)

                } else if (requestCode == REQUEST_EARSE_NOTIFICATION_ALL) {

                    val params = Bundle()
                    params.putString(ScreenNamesAndEvent.get.onClearingNotifications, ScreenNamesAndEvent.get.onClearingNotifications)
                    VipFirebaseAnalytics.getInstance().eventLog(activity, params, ScreenNamesAndEvent.get.onClearingNotifications)

                    // Delete-all success: the bar is reset, the list is emptied, and the empty
                    // state is shown.
                    isOnLongClicked = false
                    requireView().findViewById<LinearLayout>(R.id.delete_layout).visibility = View.GONE
                    requireView().findViewById<CustomTextView>(R.id.testClick).visibility = View.VISIBLE
                    notificationsList?.clear()

                    if (requireView().findViewById<RecyclerView>(R.id.notificationRecycler) != null) {
                        requireView().findViewById<RecyclerView>(R.id.notificationRecycler).adapter?.notifyDataSetChanged()
                    }
                    checkNoData()
                }
            } else {
                // Error toasts are shown only while the fragment is still attached.
                if (activity == null)
                    return

                CustomToasts.get().errorToastShort(activity, jsonObject.optString("message"))
            }
        } catch (ex: Exception) {
            ex.stackTrace

            if (activity == null)
                return
        }

    }

    /**
     * Stops both spinners so neither the footer nor pull-to-refresh keeps turning after a failed
     * request, then shows the first error text if there is one.
     */
    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {
        if (activity == null || view == null)
            return
        setLoadingMore(0)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        if (!errormessage1.isNullOrEmpty())
            CustomToasts.get().errorToastShort(activity, errormessage1)
    }

    /**
     * A page is appended to the list unless pull-to-refresh is active, in which case the old list
     * is cleared first. An empty page tells the paging listener to stop asking. Items are skipped
     * when the list already contains an equal bean or their messageId is empty. The method then
     * redraws the list, hides the progress layout and updates the empty state.
     */
    private fun parseData(dataArray: JSONArray) {
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) == null) {
            return
        }
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
            notificationsList?.clear()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }


        // Stopping on an empty page means the listener makes no further requests until reset() is
        // called.
        if (dataArray.length() == 0) {
            endScrollListener.noMorePages()
        } else {
            endScrollListener.notifyMorePages()
        }

        for (i in 0 until dataArray.length()) {
            val notificationObject = dataArray.optJSONObject(i)
            val notificationBean = NotificationsBean(
                notificationObject.optString("id"),
                notificationObject.optString("message"),
                notificationObject.optString("url"),
                notificationObject.optString("created_date"),
                notificationObject.optString("language_id"),
                notificationObject.optString("message_id"),
                notificationObject.optString("sender_id"),
                notificationObject.optString("full_name"),
                notificationObject.optString("user_disp_pic"),
                notificationObject.optString("is_read_on_click"),
                notificationObject.optString("entity_id"),
                notificationObject?.optString("is_reprted"),
                notificationObject?.optString("block_status")
            )
            conversationID = notificationObject.optString("entity_id")

            val message_id = notificationObject.optString("message_id")

            try {
                // Ids 1, 2 and 11 carry a user object under "data"; processFriendDetails needs it
                // for tap type 11.
                if (message_id == "1" || message_id == "2" || message_id == "11") {

                    // If "data" is missing or not an object, the calls below throw. The catch
                    // leaves the bean without usersBean, and the bean is still added to the list.
                    val userObject = notificationObject.optJSONObject("data")

                    notificationBean.usersBean = UsersBean(
                        userObject.optString("full_name"),
                        userObject.optString("gender_id"),
                        userObject.optString("id"),
                        userObject.optString("user_image"),
                        userObject.optString("created_at"),
                        userObject.optString("distance"),
                        userObject.optString("about_me"),
                        userObject.optString("is_online"),
                        userObject.optString("photo_count"),
                        userObject.optString("city"),
                        userObject.optString("state"),
                        userObject.optString("country"),
                        userObject.optString("age"),
                        userObject.optString("is_verified"),
                        userObject.optString("is_vip"),
                        "", "", "", "", "", ""
                    )


                } else if (message_id == "3" || message_id == "4" || message_id == "5" || message_id == "6" || message_id == "10") {

                    val val1 = notificationObject.optJSONObject("data")
                    // Gallery entries are copied as plain strings, in order.
                    val galleryArray = val1.optJSONArray("gallery")
                    val galleryImages = ArrayList<String>()
                    for (i in 0 until galleryArray.length()) {
                        galleryImages.add(galleryArray.optString(i))
                    }


                    val feedBean = MyFeedsBean(
                        URLDecoder.decode(val1.optString("feed_description"), "UTF-8"),
                        URLDecoder.decode(val1.optString("feed_title"), "UTF-8"),
                        val1.optString("feed_location_longitude"),
                        val1.optString("feed_location_latitude"),
                        val1.optString("feed_location_country"),
                        val1.optString("feed_location_state"),
                        val1.optString("feed_location_city"),
                        val1.optInt("id"),
                        val1.optString("user_id"),
                        val1.optInt("like_count"),
                        val1.optInt("comment_count"),
                        val1.optString("full_name"),
                        val1.optString("user_profile_image"),
                        galleryImages,
                        appUtils.getFormattedDateFeedTime(val1.optString("created_at")),
                        val1.optString("feed_address"),
                        val1.optString("is_like")
                    )
                    notificationBean.feedsBean = feedBean

                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Equality here follows NotificationsBean's equals. Beans with an empty messageId are
            // dropped, because onNotificationClicked parses that field as a number.
            if (!notificationsList!!.contains(notificationBean) && !notificationBean.messageId.equals(""))
                notificationsList?.add(notificationBean)
        }

        if (requireView().findViewById<RecyclerView>(R.id.notificationRecycler) != null) {
            requireView().findViewById<RecyclerView>(R.id.notificationRecycler).adapter?.notifyDataSetChanged()
        }

        // The full-screen loader is hidden once any page has been handled, whether or not it was
        // empty.
        if (requireView().findViewById<LinearLayout>(R.id.progressLayout) != null) {
            requireView().findViewById<LinearLayout>(R.id.progressLayout).visibility = View.GONE
        }

        checkNoData()
    }

    /**
     * Builds a JSON body {from, conversationId, messageId} and posts it through APIManager with
     * service code -1.
     */
    private fun messageStatus(userID: String, conversationId: String, messageId: String) {
        val jObj = JSONObject()
        try {
            jObj.put("from", userID)
            jObj.put("conversationId", conversationId)
            jObj.put("messageId", messageId)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val bd = RequestBody.create(MediaType.parse("application/json"), jObj.toString())
        APIManager.makeRequestForStatusMessage(activity, bd, -1)
    }

    /**
     * The progress layout is hidden in both cases; only the empty-state view is toggled by list
     * size.
     */
    private fun checkNoData() {


        if (notificationsList!!.isEmpty()) {
            if (requireView().findViewById<LinearLayout>(R.id.noData) != null) {
                requireView().findViewById<LinearLayout>(R.id.noData).visibility = View.VISIBLE
            }

            if (requireView().findViewById<LinearLayout>(R.id.progressLayout) != null) {
                requireView().findViewById<LinearLayout>(R.id.progressLayout).visibility = View.GONE
            }
        } else {
            if (requireView().findViewById<LinearLayout>(R.id.noData) != null) {
                requireView().findViewById<LinearLayout>(R.id.noData).visibility = View.GONE
            }

            if (requireView().findViewById<LinearLayout>(R.id.progressLayout) != null) {
                requireView().findViewById<LinearLayout>(R.id.progressLayout).visibility = View.GONE
            }
        }
    }

    /**
     * Clears the badge count both in the session and on the launcher icon, records the row, then
     * routes by messageId. viewNotificatiuon runs after every type, including types that open
     * nothing. Integer.parseInt throws on a messageId that is not numeric.
     */
    override fun onNotificationClicked(position: Int) {
        sessionMngmnt?.badgeCount = 0
        ShortcutBadger.removeCount(context)
        this.position = position
        val bean = notificationsList!![position]
        val messageId = bean.messageId

        when (Integer.parseInt(messageId)) {

            1 -> {
            }
            2 -> {
            }

            // Types 3, 4, 5, 6 and 10 open the feed detail screen, but only when parseData built a
            // feedsBean for the row.
            3 -> {
                processFeedNotification(position)
            }
            4 -> {
                processFeedNotification(position)
            }
            5 -> {
                processFeedNotification(position)
            }
            6 -> {
                processFeedNotification(position)
            }
            // Types 7 and 8 open the gifts screen; the position argument is not used.
            7 -> {
                processGiftsNotification(position)
            }
            8 -> {
                processGiftsNotification(position)
            }
            9 -> {
            }
            10 -> {
                processFeedNotification(position)
            }
            11 -> {
                processFriendDetails(position)
            }
            12 -> {

            }
            13 -> {
                // Type 13 opens the full-screen gallery for the row's file_id.
                getUserLikePhoto(position)
            }
            14 -> {
            }
            15 -> {
            }
            16 -> {
            }
            17 -> {
            }
            18 -> {
            }
            19 -> {
                // Types 19, 25, 40, 41 and 42 open MyAccountActivity.
                startActivity(Intent(activity as Context, MyAccountActivity::class.java))
            }
            // Type 20 is a voice call and type 26 is a video call. Both first load the
            // conversation from the local database, and the result arrives in onDatabaseChange
            // with code 102. count is checked here, but it is only raised by successful call
            // requests.
            20 -> {

                // Example: after five successful call requests in this fragment instance, the
                // sixth tap shows the limit dialog, and nothing is loaded from the database.
                if (count >= 5) {
                    Log.d("CALLLIMIT", "CALLLIMIT EXCEED ----- reduce minut")
                    DialogManagerUtils.showConfirmation(context, getString(R.string.your_limit_exceed_to_make_call_request))
                } else {
                    pos = position
                    callType = 1
                    counter = counter + 1

                    receiverId = notificationsList[position].senderId
                    // Loads the conversation with id file_id from the local database. The result
                    // comes back in onDatabaseChange with code 102, which then applies the limits
                    // and block status.
                    MessageFromDBAsyncTask(context, notificationsList[position].file_id, "", null, this@NotificationFragment, null, 102).execute()
                }
            }
            21 -> {
            }
            22 -> {
            }
            23 -> {
            }
            24 -> {
                // Types 24 and 30 through 39 open MapsActivity.
                startActivity(Intent(activity as Context, MapsActivity::class.java))
            }
            25 -> {
                startActivity(Intent(activity as Context, MyAccountActivity::class.java))
            }
            26 -> {
                // if it is video call
                if (count >= 5) {
                    Log.d("CALLLIMIT", "CALLLIMIT EXCEED ----- reduce minut")
                    DialogManagerUtils.showConfirmation(context, getString(R.string.your_limit_exceed_to_make_call_request))
                } else {
                    pos = position
                    callType = 2
                    counter = counter + 1
                    receiverId = notificationsList[position].senderId
                    MessageFromDBAsyncTask(context, notificationsList[position].file_id, "", null, this@NotificationFragment, null, 102).execute()
                }
            }
            27 -> {
            }
            28 -> {
                // Types 28 and 29 pass 4 to the host activity's listener.
                listener?.onAdminMinutesClick(4)
            }
            29 -> {
                listener?.onAdminMinutesClick(4)
            }
            30 -> {
                startActivity(Intent(activity as Context, MapsActivity::class.java))
            }
            31 -> {
                startActivity(Intent(activity as Context, MapsActivity::class.java))
            }
            32 -> {
                startActivity(Intent(activity as Context, MapsActivity::class.java))
            }

            33 -> {
                startActivity(Intent(activity as Context, MapsActivity::class.java))
            }
            34 -> {
                startActivity(Intent(activity as Context, MapsActivity::class.java))
            }
            35 -> {
                startActivity(Intent(activity as Context, MapsActivity::class.java))
            }
            36 -> {
                startActivity(Intent(activity as Context, MapsActivity::class.java))
            }
            37 -> {
                startActivity(Intent(activity as Context, MapsActivity::class.java))
            }
            38 -> {
                startActivity(Intent(activity as Context, MapsActivity::class.java))
            }
            39 -> {
                startActivity(Intent(activity as Context, MapsActivity::class.java))
            }
            40 ->
                startActivity(Intent(activity as Context, MyAccountActivity::class.java))
            41 -> {
                startActivity(Intent(activity as Context, MyAccountActivity::class.java))
            }
            42 -> {
                startActivity(Intent(activity as Context, MyAccountActivity::class.java))
            }

            else -> {
            }
        }

        viewNotificatiuon()
    }

    /**
     * Applies only to user type "3". It scans the conversation backwards and counts messages of
     * type 9 or 10 that are newer than now minus 3,605,000 ms, which is one hour plus five
     * seconds. It returns true once that count reaches 5. The count is local to each call.
     */
    private fun callLimitWhenWomenMakeCall(): Boolean {
        if (conversationList != null) {
            if (sessionMngmnt?.keyUserType == "3") {
                var recentCallMessages = 0
                for (i in conversationList.size - 1 downTo 0) {
                    if (conversationList[i].type == 9 || conversationList[i].type == 10) {
                        // The cutoff is recalculated for each message, and timestamps are compared
                        // as epoch milliseconds.
                        var lastHuorFromSystemTime = System.currentTimeMillis() - 3605000
                        Log.d("TIME", "Messagetime:-  " + conversationList[i].timestamp + ",  CurrentTime:-  " + lastHuorFromSystemTime)
                        if (conversationList[i].timestamp > lastHuorFromSystemTime) {
                            //Message Found
                            recentCallMessages = recentCallMessages + 1
                        }
                        if (recentCallMessages >= 5) {
                            return true//Total MessageCount
                        }
                    }
                }
            }
        }
        return false
    }


    /**
     * Only the first long press takes effect: it marks the row selected, records its id, and swaps
     * the header text for the delete bar. A failing index is swallowed, but the bar is still
     * shown.
     */
    override fun onNotificationLongClicked(position: Int) {
        if (!isOnLongClicked) {
            isOnLongClicked = true
            try {
                notificationsList[position].isSelected = true
                requireView().findViewById<RecyclerView>(R.id.notificationRecycler).adapter?.notifyItemChanged(position)
                selectedsList[position] = notificationsList!![position].id
            } catch (e: Exception) {
            }

            this.position = position

            requireView().findViewById<LinearLayout>(R.id.delete_layout).visibility = View.VISIBLE
            requireView().findViewById<CustomTextView>(R.id.testClick).visibility = View.GONE
        }

    }

    /**
     * flag 0 deletes the single given bean by id, with an empty id if bean is null. Any other flag
     * deletes all of the user's notifications and passes true to executeRequest. For delete-all,
     * nothing is sent when the list is already empty.
     */
    internal fun makeRequestForEraseNotification(flag: Int, bean : NotificationsBean?) {
        if (flag != 0 && notificationsList?.size == 0)
            return

        try {
            if (networkStatus?.isOnline(activity) == true) {

                val request = VolleyCustomRequest(activity)
                // The single-delete and delete-all requests use the same endpoint; delete_type
                // selects the mode.
                request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.easreNotification)
                request.setServiceResultListener(this)
                val params = HashMap<String, String>()

                if (flag == 0) {
                    // Even a single swiped item is sent as delete_type "multiple", with one id in
                    // notification_ids.
                    params["delete_type"] = "multiple"
                    params["notification_ids"] = bean?.id ?: ""
                    params["user_id"] = sessionMngmnt!!.userId


                } else {
                    params["delete_type"] = "all"
                    params["user_id"] = sessionMngmnt!!.userId
                }

                request.setParams(params)

                if (flag == 0)
                    // Single delete uses false as the second executeRequest argument and
                    // delete-all uses true.
                    request.executeRequest(REQUEST_EARSE_NOTIFICATION, false)
                else
                    request.executeRequest(REQUEST_EARSE_NOTIFICATION_ALL, true)
            } else {

                // When offline, this stops a running pull-to-refresh spinner and shows a toast;
                // the list is not changed.
                if ((requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                }
                Log.d("NOINTERNETCONNECTION", "NotificationFragmant2");
                CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
            }
        } catch (e: Exception) {
        }


    }


    /**
     * Called by ManagePermission once the camera and audio permissions are granted. It checks the
     * network again before starting a video call (2) or a voice call (1).
     */
    override fun onPermissionsGranted(requestCode: Int, acceptedPerms: List<String>, requestedPerms: Array<String>) {

        if (requestCode == RUNTIME_PERMISSION_VIDEO_CALL) {
            if (NetworkConnectionInfo.checkNetworkConnection(context)) {
                getMessageRoomIdFromServer(2)
            } else {
                DialogManagerUtils.ShowConfirmation(context, getString(R.string.call_netork_not_available))

            }
        } else if (requestCode == RUNTIME_PERMISSION_AUDIO_CALL) {
            if (NetworkConnectionInfo.checkNetworkConnection(context)) {
                getMessageRoomIdFromServer(1)
            } else {
                DialogManagerUtils.ShowConfirmation(context, getString(R.string.call_netork_not_available))

            }
        }
    }

    /**
     * If a permission was permanently denied, the system prompt can no longer appear, so the app
     * settings dialog is offered instead.
     */
    override fun onPermissionsDenied(requestCode: Int, rejectedPerms: List<String>, requestedPerms: Array<String>) {
        if (ManagePermission.somePermissionPermanentlyDenied(this@NotificationFragment, rejectedPerms)) {
            ManagePermission.openSettingDialog(this@NotificationFragment)
        }
    }

    /**
     * Hands the result to ManagePermission, which calls onPermissionsGranted or
     * onPermissionsDenied on this fragment.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        ManagePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private fun unBlockUserDialog() {
        DialogManagerUtils.ShowConfirmation(context, getString(R.string.you_blocked_this_user))

    }

    /**
     * Block status "1" only shows the blocked-user dialog. For user type "4" the call starts
     * directly, after the camera and audio permissions are granted. Every other user type sends a
     * video call request, using 0 in the callTypeRequest encoding.
     */
    private fun manageVideoCall(mBlockStatus: String?) {
        if ("1" == mBlockStatus) {
            unBlockUserDialog()
        } else if (NetworkConnectionInfo.checkNetworkConnection(context)) {
            if ("4" == sessionMngmnt?.keyUserType) {
                if (ManagePermission.hasPermissions(context, Manifest.permission.CAMERA, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO)) {
                    getMessageRoomIdFromServer(2)
                } else {
                    ManagePermission.requestForPermission(this@NotificationFragment,
                            getString(R.string.can_not_start_video_call_without_mic_and_camera_permission),
                            arrayOf(Manifest.permission.CAMERA, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO), RUNTIME_PERMISSION_VIDEO_CALL)
                }

            } else {
                makeRequestForCallRequest(0)
            }
        } else {
            DialogManagerUtils.ShowConfirmation(context, getString(R.string.call_netork_not_available))
        }
    }

    /**
     * Same flow as manageVideoCall, using voice call type 1 and the same three permissions.
     */
    private fun manageVoiceCall(mBlockStatus: String?) {
        if ("1" == mBlockStatus) {
            unBlockUserDialog()
        } else if (NetworkConnectionInfo.checkNetworkConnection(context)) {
            if ("4" == sessionMngmnt?.keyUserType) {
                if (ManagePermission.hasPermissions(context, Manifest.permission.CAMERA, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO)) {
                    getMessageRoomIdFromServer(1)
                } else {
                    ManagePermission.requestForPermission(this@NotificationFragment,
                            getString(R.string.can_not_start_voip_call_without_record_permission),
                            arrayOf(Manifest.permission.CAMERA, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO), RUNTIME_PERMISSION_AUDIO_CALL)
                }
            } else {
                makeRequestForCallRequest(1)
            }
        } else {
            DialogManagerUtils.ShowConfirmation(context, getString(R.string.call_netork_not_available))
        }
    }

    /**
     * Sends nothing itself. It refuses to start a call while PhoneCallReceiver reports an ongoing
     * phone call, and otherwise opens the call room.
     */
    private fun getMessageRoomIdFromServer(mCallType: Int) {
        if (!PhoneCallReceiver.isUserOnPhoneCall) {
            navigateToCallActivity(mCallType)
        } else {
            DialogManagerUtils.ShowConfirmation(context, getString(R.string.already_on_phone_call))
        }
    }

    /**
     * Sends the session user's id and name plus the row's file_id as conversationId, with a
     * mimeType chosen by callType: 1 means audio and anything else means video. The reply arrives
     * in isSuccess or isError under REQUEST_CALL.
     */
    private fun makeRequestForCallRequest(callType: Int) {
        try {
            callTypeRequest = callType
            val bean = notificationsList!![position]
            val file_id = bean.file_id
            val senderId = sessionMngmnt?.userId ?: ""
            val senderName = sessionMngmnt?.userName?:""

            val map = HashMap<String, String>()
            map["_id"] = senderId
            map["conversationId"] = file_id
            if (callType == 1) map["mimeType"] = "audiocallrequest" else map["mimeType"] = "videocallrequest"
            map["name"] = senderName
            APIManager(context, this@NotificationFragment).makeRequestForCallRequest(map, REQUEST_CALL)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Builds a CallInvite for the row at position. The host is the notification's sender and the
     * logged-in fields come from the session. The same roomId is also stored on ApplicationClass.
     */
    private fun navigateToCallActivity(mCallType: Int) {
        try {

            var notificationBean = notificationsList!![position]
            var file_id = notificationBean!!.file_id
            // The room id has the form <current millis>_<file_id>, so two calls about the same
            // conversation get different ids.
            var roomId = System.currentTimeMillis().toString() + "_" + file_id

            var senderId = sessionMngmnt?.userId
            var senderName = sessionMngmnt?.userName

            var senderLoggedInAvtar = sessionMngmnt?.userImage
            (activity?.application as ApplicationClass?)?.callRoomId = roomId

            val callInvite = CallInvite()
            callInvite.callType = mCallType
            callInvite.conversationId = file_id
            callInvite.roomId = roomId
            callInvite.hostProfileImg = notificationBean!!.senderImage
            callInvite.hostUserId = notificationBean!!.senderId
            callInvite.hostUserName = notificationBean!!.senderName
            callInvite.loggedInProfileImg = senderLoggedInAvtar
            callInvite.loggedInUserId = senderId
            callInvite.loggedInUserName = senderName
            callInvite.loggedInUserType = sessionMngmnt?.keyUserType


            // Resets the missed-call count for this sender and posts a sticky event so that the
            // unread counts shown elsewhere are recalculated.
            ConversationSingleton.missedCallNotificationCount[callInvite.hostUserId] = 0

            EventBus.getDefault().postSticky(RefreshHomeUnReadMessageCount())

            Log.d("MessageCount", "NotificationFragment")

            ManageCallNavigation.connectToRoom(context, callInvite)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Receives the conversation requested with code 102. The limit check runs before the
     * block-status check, and pos picks the row from which the block status is read.
     */
    override fun onDatabaseChange(value: Any?, requestCode: Int) {
        // The unchecked cast assumes the task always delivers a list of ConversationDetailBean.
        conversationList = value as ArrayList<ConversationDetailBean>
        Log.d("CALLLIMIT", conversationList!!.size.toString())
        if (callLimitWhenWomenMakeCall()) {
            Log.d("CALLLIMIT", "CALLLIMIT EXCEED ----- reduce minut")
            DialogManagerUtils.showConfirmation(context, getString(R.string.your_limit_exceed_to_make_call_request))

        } else if (callType == 1) {
            var mBlockStatus = notificationsList[pos].userBlockStatus
            manageVoiceCall(mBlockStatus)
        } else if (callType == 2) {
            var mBlockStatus = notificationsList[pos].userBlockStatus
            manageVideoCall(mBlockStatus)
        }
    }

    /**
     * Opens the gallery for the row's file_id at position "0", flagged as coming from a
     * notification.
     */
    private fun getUserLikePhoto(position: Int) {
        val bean = notificationsList!![position]
        startActivity(Intent(context, GalleryFullScreenImages::class.java)
                .putExtra("file_id", bean.file_id)
                .putExtra("imageUrl", "")
                .putExtra("position", "0")
                .putExtra("id", "")
                .putExtra("notification_cick", "1")
                .putExtra("userID", sessionMngmnt?.userId))
    }

    private fun processGiftsNotification(position: Int) {
        if (activity != null) {
            activity?.startActivity(Intent(activity as Context, MyGiftsActivity::class.java))
        }
    }

    /**
     * Returns without doing anything when parseData did not attach a UsersBean. Otherwise it opens
     * that user's profile with the fields shown.
     */
    private fun processFriendDetails(position: Int) {

        val bean = notificationsList!![position]

        val userdata = bean.usersBean ?: return



        startActivity(
            Intent(context, UserProfileDetailActivity::class.java)
                .putExtra("id", userdata!!.id)
                .putExtra("userName", userdata!!.userName)
                .putExtra("profileImage", userdata!!.profilePic)
                .putExtra("age", userdata!!.age)
                .putExtra("aboutMe", userdata!!.aboutMe)
                .putExtra("distance", userdata!!.distance))
    }

    /**
     * A feed the user has reported ("1") only shows an info dialog. Any other value opens the feed
     * details screen with the bean serialized by Gson, position 0 and source 3.
     */
    private fun processFeedNotification(position: Int) {
        val bean = notificationsList!![position]
        val feedsBean = bean!!.feedsBean ?: return

        if (bean.isReported == "1") {
            removeFlagInfoDialog(getString(R.string.you_have_reported_this_feed))
        } else {
            val bundle = Intent(activity as Context, FeedDetailsActivity::class.java)
            bundle.putExtra("feedBean", Gson().toJson(feedsBean))
            bundle.putExtra("feedPosition", 0)
            bundle.putExtra("feedFrom", 3)
            startActivity(bundle)
        }

    }

    /**
     * Events are received only between onStart and onStop. Because the refresh event is sticky,
     * one posted while the fragment was stopped is delivered on the next onStart.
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
     * Does the same as pull-to-refresh, then removes the sticky event so it is not delivered again
     * on the next onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(refreshNotifications: RefreshNotifications) {
        endScrollListener.reset()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        getNotifications(0)
        EventBus.getDefault().removeStickyEvent(RefreshNotifications::class.java)
    }

    ///Show Remove Flag Dialog
    private fun removeFlagInfoDialog(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.setCancelable(false)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.setContentView(R.layout.dialog_remove_flag_info)

        (dialog.findViewById<View>(R.id.title) as TextView).text = message
        dialog.findViewById<View>(R.id.ok).setOnClickListener { v -> dialog.dismiss() }

        dialog.show()
    }

    /**
     * Shows the error as a toast for call requests and for both delete codes; other codes are
     * ignored.
     */
    override fun isError(errorMsg: Any?, serviceCode: Int, modifiedPosition: Int) {
        if (serviceCode == REQUEST_CALL) {
            Toast.makeText(context, "$errorMsg", Toast.LENGTH_SHORT).show()
        } else if (serviceCode == REQUEST_EARSE_NOTIFICATION) {
            Toast.makeText(context, "$errorMsg", Toast.LENGTH_SHORT).show()
        } else if (serviceCode == REQUEST_EARSE_NOTIFICATION_ALL) {
            Toast.makeText(context, "$errorMsg", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only call requests count toward the limit of 5 checked on tap. The dialog text depends on
     * callTypeRequest: 1 means audio and anything else means video.
     */
    override fun isSuccess(response: Any?, serviceCode: Int, modifiedPosition: Int) {
        if (serviceCode == REQUEST_CALL) {
            count = count + 1

            if (callTypeRequest == 1)
                DialogManagerUtils.showConfirmation(context, getString(R.string.audio_call_request_sent))
            else
                DialogManagerUtils.showConfirmation(context, getString(R.string.video_call_request_sent))
        }
    }

    override fun onScroll() {
    }

    /**
     * Confirms before deleting everything. Yes sends flag 1, which means delete-all; any other
     * button only closes the dialog.
     */
    fun deleteConfirmationDialog() {
        val msg: String = getString(R.string.delete_all_notifications)

        DialogManagerUtils.showConfirmation(requireContext(), msg, null, true, DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    dialog.dismiss()
                    makeRequestForEraseNotification(1,null)
                }
                else -> {
                    dialog.dismiss()
                }
            }
        }, getString(R.string.yes), getString(R.string.no))
    }

    /**
     * A swipe removes the row from the list and the adapter at once and shows an undo Snackbar.
     * The server delete is sent only when the Snackbar closes for a reason other than its action.
     */
    private fun setUpItemTouchListener() {
        val swipeDeleteHandler = object : SwipeToDeleteCallback(getString(R.string.delete)) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, swipeDir: Int) {
                // Captured once, so both undo and the final delete use the index and bean the row
                // had at swipe time.
                val position = viewHolder.adapterPosition

                val bean = notificationsList!![position]

                val mSnackbar = Snackbar.make(requireView().findViewById<View>(R.id.notificationRecycler),
                        Html.fromHtml("<font color=\"#ffffff\">" + getString(R.string.notification_removed) + " </font>"), Snackbar.LENGTH_LONG)
                mSnackbar.setAction(getString(R.string.undo),
                        View.OnClickListener {
                            // Undo: put the removed item back at its old position

                            notificationsList!!.add(position, bean)

                            if (requireView().findViewById<RecyclerView>(R.id.notificationRecycler) != null) {
                                requireView().findViewById<RecyclerView>(R.id.notificationRecycler).adapter?.notifyItemInserted(position)
                            }

                            requireView().findViewById<RecyclerView>(R.id.notificationRecycler).scrollToPosition(position)

                        }).setActionTextColor(resources.getColor(R.color.yellow))
                        .addCallback(object : Snackbar.Callback() {
                            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                                super.onDismissed(transientBottomBar, event)
                                // Event 1 is Snackbar.Callback.DISMISS_EVENT_ACTION, the undo tap.
                                // A timeout, swipe or replacement by another Snackbar sends the
                                // single-item delete.
                                if (event != 1) {
                                    makeRequestForEraseNotification(0,bean)
                                }
                            }

                            override fun onShown(sb: Snackbar?) {
                                super.onShown(sb)
                            }
                        })


                mSnackbar.show()


                // The row is removed after the Snackbar is shown; undo relies on this removal
                // having taken place.
                notificationsList!!.removeAt(position)

                if (requireView().findViewById<RecyclerView>(R.id.notificationRecycler) != null) {
                    requireView().findViewById<RecyclerView>(R.id.notificationRecycler).adapter?.notifyItemRemoved(position)
                }
            }

            // Returning false disables drag-to-reorder, so only swipes are handled.
            override fun onMove(recyclerView: androidx.recyclerview.widget.RecyclerView, viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder, target: androidx.recyclerview.widget.RecyclerView.ViewHolder): Boolean {
                return false
            }
        }

        val itemTouchHelper = ItemTouchHelper(swipeDeleteHandler)
        itemTouchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.notificationRecycler))
    }




    /**
     * Always returns false.
     */
    fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Implemented by the host activity and called with 4 for notification types 28 and 29.
     */
    interface OnAdminMinutesClick {
        fun onAdminMinutesClick(status: Int)
    }

}
