package com.dortevik.home.onlineUsers

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.crystal.crystalpreloaders.widgets.CrystalPreloader
import com.facebook.FacebookSdk
import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.baseClasses.BaseFragment
import com.dortevik.chat.bean.BlockStatusBean
import com.dortevik.chat.bean.LocationBean
import com.dortevik.chat.bean.RefreshHomeUnReadMessageCount
import com.dortevik.chat.bean.conversation.ConversationDetailBean
import com.dortevik.chat.bean.user.ConversationUserBean
import com.dortevik.chat.database.DatabaseHelper
import com.dortevik.chat.payment.PaymentActivity
import com.dortevik.chat.utils.DateFormatManger
import com.dortevik.chat.utils.DialogManagerUtils
import com.dortevik.chat.utils.NetworkConnectionInfo
import com.dortevik.chat.utils.ValidationUtils
import com.dortevik.chat.webservices.retrofit.APIManager
import com.dortevik.chat.webservices.retrofit.APIResponseInterface
import com.dortevik.chat.webservices.retrofit.CreateHashMap
import com.dortevik.home.EventBusRateUser
import com.dortevik.home.HomeFragment
import com.dortevik.home.filter.FilterBean
import com.dortevik.home.nearBy.RemoveUserRequestSendEvent
import com.dortevik.home.newbie.NewbieUsersBean
import com.dortevik.home.selectLocation.PopularCityBean
import com.dortevik.home.userDetails.UserProfileDetailActivity
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.urlDecodedOrRaw
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.EndlessScrollListener
import com.dortevik.utils.ScreenNamesAndEvent
import com.dortevik.views.CustomTextView
import com.dortevik.views.ViewAnimatorSlideUpDown
import com.yuyakaido.android.cardstackview.CardStackView
import com.yuyakaido.android.cardstackview.SwipeDirection

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList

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
 * Hosts two presentations of the same "recent users" feed: a paged RecyclerView list backed by
 * usersList, and a swipeable card stack backed by adapterCardAdapter. Every network result comes
 * back through onResult, where the request code decides which of the two is filled.
 */
class RecentUsersFragment : BaseFragment(), VolleyCustomRequest.ServiceResultListener, APIResponseInterface {

    private var isCard = false
    private var cardStackView: CardStackView? = null
    private var adapterCardAdapter: OnlineSwipeCardAdapter? = null

    private var noData: LinearLayout? = null
    private var onlineUsersRecycler: RecyclerView? = null
    private var progressLayout: LinearLayout? = null

    private var isCardView: Boolean = false
    private var isFiltering: Boolean = false
    private var isFilteringViaLocation: Boolean = false

    /*  pagination  */
    private val limit = 50
    /**
     * Request codes passed to VolleyCustomRequest and matched in onResult. Plain and filtered list
     * requests both use codeGetOnlineUsersRequests, so their results are parsed the same way.
     */
    private val codeGetOnlineUsersRequests = 1
    private val codeSendRequest = 2
    private val declineFriend = 3
    private val codeGetCardSwipeUsers = 4

    private val usersList = ArrayList<NewbieUsersBean>()

    private var mConversationId = ""
    private var messageType: Int = 0
    /**
     * Service code for the chat message sent after a right swipe; isSuccess and isError only react
     * to this code.
     */
    private val SEND_MESSAGE_SERVER = 101
    private var mAppSelectedlanguage: Int = 0
    private var popularCityBean = PopularCityBean()
    private var filterBean = FilterBean()
    private val DELAY_TIME: Long = 10000
    private var mHandler: Handler? = Handler()
    private var mDatabaseHelper: DatabaseHelper? = null
    private var mApiManager: APIManager? = null

    // loads the next page when the list is scrolled to its end
    private var endScrollListener: EndlessScrollListener = EndlessScrollListener(object : EndlessScrollListener.RefreshList {
        // List mode asks for the page the listener reports, but card mode always asks for offset
        // 0, relying on exclude_relationship to leave out users already acted on.
        override fun onRefresh(pageNo: Int) {
            // The footer spinner shown here is hidden again at the start of onResult.
            setLoadingMore(1)
            if (isFiltering) {
                if (isCardView) {
                    getCardSwipeUsersListFilter(0, filterBean, false)
                } else {
                    Log.i("RecentTab", "endScrollListener")
                    getFilteredUsers(pageNo, HomeFragment.filterBeans.onlineFilterBean, false)
                }
            } else if (isFilteringViaLocation) {
                getFilteredUsers(pageNo, popularCityBean, false)
            } else {
                if (isCardView) {
                    progressLayout?.visibility = View.VISIBLE
                    getCardSwipeUsersList(0, false)
                } else {
                    getUsersList(pageNo, false)
                }
            }
        }
    })

    /**
     * A flag of 1 shows the footer spinner; any other value hides it.
     */
    private fun setLoadingMore(flag: Int) {
        requireView().findViewById<CrystalPreloader>(R.id.loadingMore)?.apply {
            if (flag == 1) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recent_users, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        intiUI(view)
        setup(view)
        // The card adapter is created one second after this, so card results that arrive earlier
        // are not added anywhere.
        reload()

        // Language setting "2" maps to 1, which later stores outgoing text in messageInSpanish;
        // any other value maps to 0 and English.
        mAppSelectedlanguage = if ("2" == sessionMngmnt?.keyLanguage) 1 else 0
        mDatabaseHelper = DatabaseHelper(activity)
        mApiManager = APIManager(context, this)

        // get users list
        if (HomeFragment.filterBeans.onlineFilterBean.shouldFilter()) {
            getFilteredUsers(0, HomeFragment.filterBeans.onlineFilterBean, false)
        } else {
            getUsersList(0, false)
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                (parentFragment as HomeFragment).refresh()
                // Paging restarts from the first page so that the refreshed results replace the
                // list instead of being appended.
                endScrollListener.reset()
                // isRefreshing is set before the request; parseUsersData takes it as the signal to
                // clear both lists before adding the new results.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true
                if (isFiltering) {
                    if (isCardView) {
                        getCardSwipeUsersListFilter(0, filterBean, false)
                    } else {
                        Log.i("RecentTab", "filter swipe to refresh")
                        getFilteredUsers(0, HomeFragment.filterBeans.onlineFilterBean, false)
                    }
                } else if (isFilteringViaLocation) {
                    getFilteredUsers(0, popularCityBean, false)
                } else {
                    if (isCardView) {
                        getCardSwipeUsersList(0, false)
                    } else {
                        getUsersList(0, false)
                    }
                }
            }
        })

        var mVipFirebaseAnalytics = VipFirebaseAnalytics.getInstance()
        mVipFirebaseAnalytics.setScreenName(activity, ScreenNamesAndEvent.get.RECENT_USERS_SCREEN, "")
    }

    fun callApiNow() {
        usersList.clear()
        endScrollListener.reset()
        onlineUsersRecycler?.adapter?.notifyDataSetChanged()
        getUsersList(0, false)
        Log.i("RecentTab", "List.....");
    }

    fun refreshListOnTabClicked() {
        // The banner is shown only while the session flag is set. The flag is cleared right after,
        // so the slide-down runs once per flag.
        if (requireView().findViewById<LinearLayout>(R.id.pulltorefresh_recent) != null) {
            if (sessionMngmnt?.isRecentRefresh()!!) {
                requireView().findViewById<LinearLayout>(R.id.pulltorefresh_recent).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.pulltorefresh_recent).visibility = View.GONE
            }
        }

        if (sessionMngmnt?.isRecentRefresh()!!) {
            sessionMngmnt!!.setIsRecentRefresh(false)
            Log.i("onResume", "refreshListOnTabClicked");
            ViewAnimatorSlideUpDown.slideDown(requireView().findViewById(R.id.pulltorefresh_recent))

            // Hides the banner 2 s later. This is posted on mHandler so setUserVisibleHint and
            // onDestroy can cancel it before requireView would run without a view.
            mHandler?.postDelayed(object : Runnable {
                override fun run() {
                    ViewAnimatorSlideUpDown.slideUp(requireView().findViewById(R.id.pulltorefresh_recent))
                }
            }, 2000)
        }

        // Each tab click reloads the first page, in list form, whatever mode is showing.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
            getUsersList(0, false)
            Log.i("RecentTab", "List");
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Drops the delayed banner and spinner callbacks when the tab is hidden; they call
        // requireView.
        if (!isVisibleToUser) {
            mHandler?.removeCallbacksAndMessages(null)
        }
    }

    private fun setup(view: View) {
        cardStackView = view.findViewById<View>(R.id.online_users_card_stack_view) as CardStackView
        cardStackView!!.setCardEventListener(object : CardStackView.CardEventListener {
            override fun onCardDragging(percentX: Float, percentY: Float) {
            }

            // By the time this fires the stack has already moved on, so the swiped card sits at
            // topIndex - 1.
            override fun onCardSwiped(direction: SwipeDirection) {
                try {
                    if (direction === SwipeDirection.Left) {
                        // The decline reads the user id from the adapter, so it has to run before
                        // the card is removed on the next line.
                        declineFriend(cardStackView?.topIndex!! - 1)
                        adapterCardAdapter?.remove(adapterCardAdapter?.getItem(cardStackView?.topIndex!! - 1))

                    } else {
                        // A right swipe sends a fixed opening message to that user.
                        val messageStr: String = getString(R.string.lets_start_chat)
                        if (!ValidationUtils.isFieldEmpty(messageStr)) {
                            val imgUri = ""
                            val filePath: File? = null
                            val type = ""
                            val location: LocationBean? = null
                            // The receiver index is taken before the card is removed, because
                            // manageDateHeader and sendMessageToServer read the receiver from the
                            // adapter at this index.
                            val minus: Int? = cardStackView?.topIndex?.minus(1)
                            manageDateHeader(messageStr, imgUri, filePath, type, location, minus)
                        }
                        adapterCardAdapter?.remove(adapterCardAdapter?.getItem(cardStackView?.topIndex!! - 1))

                    }
                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                }

                // The end marker is hidden while any cards remain.
                if (adapterCardAdapter?.count != 0) {
                    requireView().findViewById<LinearLayout>(R.id.theEnd)?.visibility = View.GONE
                }
            }

            override fun onCardReversed() {
            }

            override fun onCardMovedToOrigin() {
            }

            // The profile screen gets the user's fields as extras, read from the card at the
            // clicked index.
            override fun onCardClicked(index: Int) {
                // move activity
                var intentToUserProfile = Intent(context, UserProfileDetailActivity::class.java)
                activity?.startActivity(
                        intentToUserProfile
                                .putExtra("id", adapterCardAdapter?.getItem(index)?.id)
                                .putExtra("userName", adapterCardAdapter?.getItem(index)?.userName)
                                .putExtra("profileImage", adapterCardAdapter?.getItem(index)?.profilePic)
                                .putExtra("age", adapterCardAdapter?.getItem(index)?.age)
                                .putExtra("aboutMe", adapterCardAdapter?.getItem(index)?.aboutMe)
                                .putExtra("distance", adapterCardAdapter?.getItem(index)?.distance)
                )
            }

        })

        onlineUsersRecycler = view.findViewById(R.id.onlineUsersRecycler)
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        onlineUsersRecycler?.layoutManager = layoutManager
        onlineUsersRecycler?.adapter = RecentUsersAdapter(activity, usersList)
        onlineUsersRecycler?.addOnScrollListener(endScrollListener)
    }

    /**
     * Builds the local record of an outgoing message and, only when online, stores it and sends
     * it. Offline, nothing is stored or sent.
     */
    private fun manageDateHeader(messageStr: String, localIdStr: String, filePath: File?, mimeType: String, location: LocationBean?, minus: Int?) {
        val currentTimeMillis = System.currentTimeMillis()
        val dateHeaderStr = DateFormatManger.getChatHeader(currentTimeMillis)
        val timeStr = DateFormatManger.getTimeOnly(currentTimeMillis)
        val detailBean = ConversationDetailBean()
        detailBean.date = timeStr
        detailBean.body = messageStr
        detailBean.senderId = sessionMngmnt!!.userId
        detailBean.conversationId = ""
        detailBean.timestamp = currentTimeMillis
        // The receiver is the swiped card's user. With a null index receiverId stays null.
        detailBean.receiverId = if (minus != null) adapterCardAdapter?.getItem(minus)?.id.toString() else null
        if (filePath != null) {
            detailBean.localFilePath = filePath.absolutePath
        }
        detailBean.dateHeader = dateHeaderStr
        detailBean.mimeType = mimeType
        detailBean.type = 0
        // Only text messages (messageType 0) get the language fields; the body goes into the field
        // for the selected app language.
        if (messageType == 0) {
            detailBean.isTranslated = 0
            detailBean.currentLanguage = mAppSelectedlanguage
            if (mAppSelectedlanguage == 1) {
                detailBean.messageInSpanish = messageStr
            } else {
                detailBean.messageInEnglish = messageStr
            }
        }
        if (location != null) {
            detailBean.locationDetail = location.locationDetail
            detailBean.latitude = location.latitude
            detailBean.longitude = location.longitude
        }
        if (NetworkConnectionInfo.checkNetworkConnection(activity)) {

            // Each swipe targets a different user, so no earlier conversation is reused and the
            // row is stored under a placeholder id taken from resources. isSuccess later swaps it
            // for the id the server returns.
            mConversationId = ""
            if (mConversationId == "") {
                detailBean.conversationId = getString(R.string.default_conversation_id)
                val conversationDisplayBean = ConversationUserBean()
                conversationDisplayBean.conversationId = detailBean.conversationId
                conversationDisplayBean.lastMessage = messageStr
                conversationDisplayBean.lastMessageType = 0
                conversationDisplayBean.lastMessageTimestamp = ""
                conversationDisplayBean.lastMessageId = detailBean.conversationId
                conversationDisplayBean.receiverId = detailBean.receiverId

                mDatabaseHelper?.insertUserInDatabaseWithoutConversationID(conversationDisplayBean)
                Log.d("ReceiverID 8" ,conversationDisplayBean.receiverId)
            }
            // The local row id is kept on the bean so the send result can be matched back to it.
            detailBean.localDBId = mDatabaseHelper?.insertConversationDetail(detailBean, false).toString()
            sendMessageToServer(messageStr, filePath, detailBean, minus)
        }
    }

    /**
     * Posts the message as multipart form fields. The field names on 386–387 line up one to one
     * with the values on 388–390, so both arrays must change together.
     */
    private fun sendMessageToServer(messageStr: String, filePath: File?, detailBean: ConversationDetailBean, minus: Int?) {
        var thumbnailPart: MultipartBody.Part? = null
        val s_userName = RequestBody.create(MediaType.parse("multipart/form-data"), sessionMngmnt!!.userName)
        val s_senderProfilePic = RequestBody.create(MediaType.parse("multipart/form-data"), sessionMngmnt!!.userImage)
        val s_thumbnail = RequestBody.create(MediaType.parse("multipart/form-data"), "")
        val s_duration = RequestBody.create(MediaType.parse("multipart/form-data"), detailBean.duration.toString())
        val s_SenderId = RequestBody.create(MediaType.parse("multipart/form-data"), sessionMngmnt!!.userId)
        val s_MessageStr = RequestBody.create(MediaType.parse("multipart/form-data"), messageStr)
        var s_conversationId = RequestBody.create(MediaType.parse("multipart/form-data"), "")
        val s_members = RequestBody.create(MediaType.parse("multipart/form-data"), if (minus != null) adapterCardAdapter?.getItem(minus)?.id.toString() else null)
        val s_receiverName = RequestBody.create(MediaType.parse("multipart/form-data"), if (minus != null) adapterCardAdapter?.getItem(minus)?.userName.toString() else null)
        val s_receiverId = RequestBody.create(MediaType.parse("multipart/form-data"), if (minus != null) adapterCardAdapter?.getItem(minus)?.id.toString() else null)
        // The receiver type is the opposite of the sender's: a type "4" sender targets type "3",
        // and any other sender targets "4".
        var s_receiverType = "4"

        if (sessionMngmnt?.getKeyUserType() == "4") {
            s_receiverType = "3"
        }

        val s_senderType = RequestBody.create(MediaType.parse("multipart/form-data"), sessionMngmnt?.getKeyUserType())
        val receiverType = RequestBody.create(MediaType.parse("multipart/form-data"), s_receiverType)
        val s_receiverImageUrl = RequestBody.create(MediaType.parse("multipart/form-data"), if (minus != null) adapterCardAdapter?.getItem(minus)?.profilePic.toString() else null)
        // For a type "3" sender, "isPaid" reflects the receiver's subscription; otherwise it
        // reflects the sender's own. Only the value "1" counts as paid.
        val userIsPaidStatus: String = if (sessionMngmnt?.getKeyUserType() == "3") {
            val isSubscribedFriend = if (minus != null) adapterCardAdapter?.getItem(minus)?.isSubscribed.toString() else null
            if (isSubscribedFriend != "1") {
                "false"
            } else "true"
        } else {
            if (sessionMngmnt?.isSubscribed != "1") {
                "false"
            } else "true"
        }
        val isPaid = RequestBody.create(MediaType.parse("multipart/form-data"), userIsPaidStatus)

        // assign latitude and longitude
        val latitude = if (detailBean.latitude != null) detailBean.latitude!! else ""
        val longitude = if (detailBean.longitude != null) detailBean.longitude!! else ""
        val locationDetail = if (detailBean.locationDetail != null) detailBean.locationDetail!! else ""
        val latRequest = RequestBody.create(MediaType.parse("multipart/form-data"), latitude)
        val longRequest = RequestBody.create(MediaType.parse("multipart/form-data"), longitude)
        val locationDetailRequest = RequestBody.create(MediaType.parse("multipart/form-data"), locationDetail)

        val requestMap = CreateHashMap.createMultiPartHashMap(
                arrayOf("_id", "receiverId", "body", "conversationId", "members", "duration", "name", "receiverName", "senderProfilePic",
                        "thumbnail", "lat", "long", "location_detail", "receiverType", "senderType", "receiverImageUrl", "isPaid"),
                arrayOf(s_SenderId, s_receiverId, s_MessageStr, s_conversationId, s_members, s_duration, s_userName, s_receiverName,
                        s_senderProfilePic, s_thumbnail, latRequest, longRequest, locationDetailRequest, receiverType, s_senderType,
                        s_receiverImageUrl, isPaid)
        )

        mApiManager?.makeRequestToSendMessage(requestMap, thumbnailPart, null, SEND_MESSAGE_SERVER, detailBean.adapterPosition, detailBean)
    }

    /**
     * Tells the server that the user at this card position was declined. When offline it shows a
     * toast and sends nothing.
     */
    private fun declineFriend(position: Int?) {
        if (!networkStatus?.isOnline(activity)!!) {
            Log.d("NOINTERNETCONNECTION", "RecentUsersFragment")
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
            return
        }
        try {

            val volleyRequest = VolleyCustomRequest(activity)
            volleyRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.declinefriend)
            volleyRequest.setServiceResultListener(this)

            val params = HashMap<String, String>()
            params["user_id"] = sessionMngmnt?.userId.toString()
            params["friend_id"] = adapterCardAdapter?.getItem(position!!)?.id.toString()
            volleyRequest.setParams(params)
            volleyRequest.executeRequest(declineFriend, false)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

    /**
     * Sticky subscriber: an event posted while the fragment was stopped is delivered on the next
     * register. It removes every card whose id matches the event's position field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun removeFriendOnRequestSend(position: RemoveUserRequestSendEvent) {
        val size = adapterCardAdapter?.count ?: 0
        for (request in size - 1 downTo 0) {
            if (adapterCardAdapter?.getItem(request)?.id == position.position) {
                adapterCardAdapter?.remove(adapterCardAdapter!!.getItem(request))
            }
        }
        // The sticky copy is removed so the same removal is not replayed on the next onStart.
        EventBus.getDefault().removeStickyEvent(RemoveUserRequestSendEvent::class.java)
    }

    private fun intiUI(view: View) {
        // Clears any data left from a previous view and restarts paging before the first load.
        clearLists()
        endScrollListener.reset()
        progressLayout = view.findViewById(R.id.progressLayout)
        noData = view.findViewById(R.id.emptyLayout)
    }

    private fun createUsersAdapter(): OnlineSwipeCardAdapter {
        // The adapter is built on the application context obtained from FacebookSdk, not on this
        // fragment's activity.
        val adapter = OnlineSwipeCardAdapter(FacebookSdk.getApplicationContext())
        adapterCardAdapter = adapter
        return adapter
    }

    private fun reload() {
        // Adapter creation is delayed by 1 s on a new Handler, which is not mHandler, so
        // removeCallbacksAndMessages never cancels it.
        Handler().postDelayed({
            adapterCardAdapter = createUsersAdapter()
            cardStackView!!.setAdapter(adapterCardAdapter!!)
        }, 1000)
    }

    /**
     * The cards not yet swiped, from the current top index up to the end of the adapter.
     */
    private val remainingUsersBeans: LinkedList<NewbieUsersBean>
        get() {
            val spots = LinkedList<NewbieUsersBean>()
            for (i in cardStackView!!.topIndex until adapterCardAdapter!!.count) {
                spots.add(adapterCardAdapter!!.getItem(i))
            }
            return spots
        }

    private fun getUsersList(pageNo: Int, showProgress: Boolean) {
        // A missing network helper or detached activity makes this return quietly, without
        // stopping the refresh spinner.
        if (networkStatus == null || activity == null) {
            return
        }
        // When offline, only the refresh spinner is stopped; no toast is shown here, unlike the
        // other loaders.
        if (!networkStatus?.isOnline(activity)!!) {
            Log.d("NOINTERNETCONNECTION", "RecentUsersFragment2")
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing == true) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            }

            return
        }
        // for Get all users
        val volleyRequest = VolleyCustomRequest(activity)
        volleyRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.usersList)
        volleyRequest.setServiceResultListener(this)

        val params = HashMap<String, String>()
        params["user_id"] = sessionMngmnt!!.userId
        params["latitude"] = sessionMngmnt!!.lat
        params["longitude"] = sessionMngmnt!!.lng
        // Asks only for online users. exclude_relationship is not sent here, so list mode also
        // receives users already related to this one.
        params["is_online"] = "1"
        params["limit"] = limit.toString()
        params["offset"] = (limit * pageNo).toString()
        volleyRequest.setParams(params)
        Log.d("NEWBIERESPONSE", "\n user_id" + sessionMngmnt!!.userId + "\n" + "gender_id" + sessionMngmnt!!.keyUserGender + "\n type" + " " + 2 + "\n limit" + limit.toString() + "\n offset" + limit * pageNo)
        volleyRequest.executeRequest(codeGetOnlineUsersRequests, showProgress)
    }

    private fun getCardSwipeUsersList(pageNo: Int, showProgress: Boolean) {
        if (!networkStatus?.isOnline(activity)!!) {
            Log.d("NOINTERNETCONNECTION", "RecentUsersFragment3")
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing == true) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            }

            return
        }
        // for Get all users
        val volleyRequest = VolleyCustomRequest(activity)
        volleyRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.usersList)
        volleyRequest.setServiceResultListener(this)

        val params = HashMap<String, String>()
        params["user_id"] = sessionMngmnt!!.userId
        params["latitude"] = sessionMngmnt!!.lat
        params["longitude"] = sessionMngmnt!!.lng
        params["is_online"] = "1"
        params["limit"] = limit.toString()
        params["offset"] = (limit * pageNo).toString()
        // Card mode leaves out users with an existing relationship, which is what lets it keep
        // asking for offset 0.
        params["exclude_relationship"] = "1"
        volleyRequest.setParams(params)
        volleyRequest.executeRequest(codeGetCardSwipeUsers, showProgress)
    }

    private fun getCardSwipeUsersListFilter(pageNo: Int, filter: FilterBean, showProgress: Boolean) {
        if (!networkStatus?.isOnline(activity)!!) {
            Log.d("NOINTERNETCONNECTION", "RecentUsersFragment4")
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing == true) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            }
            return
        }
        // for Get all users
        val volleyRequest = VolleyCustomRequest(activity)
        volleyRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.usersList)
        volleyRequest.setServiceResultListener(this)

        val params = HashMap<String, String>()
        params["user_id"] = sessionMngmnt!!.userId
        params["latitude"] = sessionMngmnt!!.lat
        params["longitude"] = sessionMngmnt!!.lng
        params["is_online"] = "1"
        // Filtered card request: the same base fields, plus each filter value that is set.
        params["isFilter"] = "1"
        params["limit"] = limit.toString()
        params["offset"] = (limit * pageNo).toString()
        params["exclude_relationship"] = "1"

        if (filter.lookingFor != null) {
            params["interested_gender_id"] = filter.lookingFor!!
        }
        if (filter.languagesSpoken != null) {
            params["language_spoken_ids"] = filter.languagesSpoken!!
        }
        if (filter.ageFrom != null) {
            params["age_from"] = filter.ageFrom!!
        }
        if (filter.ageTo != null) {
            params["age_to"] = filter.ageTo!!
        }
        if (filter.verifiedAndPremium != null) {
            params["is_verified_and_premium"] = filter.verifiedAndPremium!!
        }
        if (filter.bodyType != null) {
            params["body_type_id"] = filter.bodyType!!
        }
        if (filter.nationality != null) {
            params["country_id"] = filter.nationality!!
        }
        if (filter.locationCountry != null) {
            params["country"] = filter.locationCountry!!
        }
        // A city equal to the localized "All" label is left out, so no city restriction is sent.
        if (filter.locationCity != null && filter.locationCity != getString(R.string.all)) {
            params["city"] = filter.locationCity!!
        }
        if (filter.lastOnline != null) {
            params["last_login"] = filter.lastOnline!!
        }
        if (filter.smoker != null) {
            params["smoking_type_id"] = filter.smoker!!
        }
        if (filter.drinker != null) {
            params["drinking_type_id"] = filter.drinker!!
        }
        // The value "3" is sent as "3+"; any other count is passed on unchanged.
        if (filter.children == "3") {
            if (filter.children != null) {
                // nin case of no of children is 3, we just need to send "3+"
                params["children_count"] = filter.children!! + "+"
            }
        } else {
            // pass as it is if not equal to 3
            if (filter.children != null) {
                params["children_count"] = filter.children!!
            }
        }
        if (filter.ethnicity != null) {
            params["ethnicity_id"] = filter.ethnicity!!
        }
        if (filter.heightFeet != null) {
            params["height_feet_from"] = filter.heightFeet!!
        }
        if (filter.heightInches != null) {
            params["height_feet_to"] = filter.heightInches!!
        }
        // "is_vip" is sent only when the VIP filter is "1", never as "0".
        if (filter.filterVip != null && filter.filterVip == "1") {
            params["is_vip"] = filter.filterVip!!
        }
        /**API CALL EVENT*/
        logEvent("Cardview Filter On Recent Tab");
        /**API CALL EVENT*/

        volleyRequest.setParams(params)
        volleyRequest.executeRequest(codeGetCardSwipeUsers, showProgress)
    }

    /**
     * Shows the refresh spinner for 2 s on every resume. The delayed stop goes through mHandler so
     * it can be cancelled.
     */
    override fun onResume() {
        super.onResume()
        Log.i("onResume", "Recent tab");
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true

            mHandler?.postDelayed(object : Runnable {
                override fun run() {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                }
            }, 2000)
        }
    }

    override fun onResult(resultResponse: String?, requestCode: Int) {
        // Every result, success or failure, hides the footer spinner first.
        setLoadingMore(0)
        try {
            val response = JSONObject(resultResponse)
            // Only status 1 counts as success; any other status just stops the refresh spinner,
            // and only list requests show the server's message.
            if (response.optInt("status") == 1) {
                if (requestCode == codeGetOnlineUsersRequests) {
                    val users = response.getJSONArray("data")
                    parseUsersData(users, "1")

                } else if (requestCode == codeSendRequest) {
                    // Once a send or decline leaves the card stack empty, the scroll listener is
                    // asked to load more.
                    if (adapterCardAdapter!!.count == 0) {
                        endScrollListener.loadMore()
                    }

                } else if (requestCode == declineFriend) {
                    if (adapterCardAdapter!!.count == 0) {
                        endScrollListener.loadMore()
                    }

                } else if (requestCode == codeGetCardSwipeUsers) {
                    val users = response.getJSONArray("data")
                    parseUsersData(users, "0")
                }
            } else {
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null && requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing == true) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                }

                if (requestCode == codeGetOnlineUsersRequests) {
                    CustomToasts.get().warningToastShort(activity, response.optString("message"))
                }
            }
        } catch (e: JSONException) {
            e.stackTrace
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null && requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing == true) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            }

            if (usersList.isEmpty()) setSomeThingWentWrong()
        }
    }

    /**
     * Switching modes always clears the online filter. Posting OnlineEvent makes onMessageEvent
     * settle the filtering state and tell HomeFragment no filter is applied.
     */
    fun setLayoutVisibility(layout: Int) {
        // reset the filter
        HomeFragment.filterBeans.onlineFilterBean.clear()
        EventBus.getDefault().postSticky(OnlineEvent())
        (parentFragment as HomeFragment).isFilterApplied(false)

        // 1 selects card mode; any other value selects list mode.
        if (layout == 1) {
            requireView().findViewById<LinearLayout>(R.id.theEnd)?.visibility = View.GONE
            progressLayout!!.visibility = View.VISIBLE
            isCardView = true
            if (isFiltering) {
                getCardSwipeUsersListFilter(0, filterBean, false)
            } else {
                getCardSwipeUsersList(0, false)
            }

            onlineUsersRecycler!!.visibility = View.GONE
            cardStackView!!.visibility = View.VISIBLE

            // The empty view here reflects usersList, the list data, even in card mode;
            // parseUsersData corrects it for cards once the card request returns.
            if (usersList.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.theEnd)?.visibility = View.GONE
                noData?.visibility = View.VISIBLE
            } else {
                if (cardStackView?.topIndex == adapterCardAdapter?.count) {
                    noData?.visibility = View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.theEnd)?.visibility = View.GONE
                    noData?.visibility = View.GONE
                }
            }
            requireView().findViewById<LinearLayout>(R.id.theEnd)?.visibility = View.GONE

        } else {
            isCardView = false
            getUsersList(0, false)

            onlineUsersRecycler!!.visibility = View.VISIBLE
            cardStackView!!.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.theEnd)?.visibility = View.GONE

            if (usersList.isEmpty()) {
                noData?.visibility = View.VISIBLE
            } else {
                noData?.visibility = View.GONE
            }

        }
    }

    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null && requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing == true) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        }

        // As with bad JSON, a network error replaces the screen only when there is no data to keep
        // showing.
        if (usersList.isEmpty()) setSomeThingWentWrong()
    }

    /**
     * Applies one page of users. typeList "1" fills the list and "0" fills the card stack.
     */
    private fun parseUsersData(users: JSONArray, typeList: String) {
        // Returns early if the refresh layout cannot be found, before anything is added.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) == null) return
        // A pull-to-refresh is in progress, so this page replaces both lists instead of being
        // appended.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing == true) {
            clearLists()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        }

        // An empty page tells the scroll listener to stop asking for more; any users re-enable
        // paging.
        if (users.length() == 0) {
            endScrollListener.noMorePages()
        } else {
            endScrollListener.notifyMorePages()
        }
        for (i in 0 until users.length()) {

            // status of the user's subscription plan
            val userIsSubscribed = users.getJSONObject(i).getJSONObject("payment_status").getJSONObject("subscription_plan").optString("status")
            // relationship status with the user
            val isFriend = users.getJSONObject(i).getJSONObject("relationship_status").optString("status")
            val FullName: String = users.getJSONObject(i).optString("full_name")
            val GenderId: String = users.getJSONObject(i).optString("gender_id")
            val Id: String = users.getJSONObject(i).optString("id")
            val UserImage: String = users.getJSONObject(i).optString("user_image")
            val TimePeriod: String = users.getJSONObject(i).optString("time_period")
            val Distance: String = users.getJSONObject(i).optString("distance")
            val TempStr: String = users.getJSONObject(i).optString("about_me")
            // about_me arrives URL-encoded and is decoded as UTF-8, so "+" becomes a space and %XX
            // sequences become characters. A malformed escape keeps the raw text.
            val AboutMe: String = urlDecodedOrRaw(TempStr)
            val IsOnline: String = users.getJSONObject(i).optString("is_online")
            val Pictures: String = users.getJSONObject(i).optString("photo_count")
            val City: String = users.getJSONObject(i).optString("city")
            val State: String = users.getJSONObject(i).optString("state")
            val Country: String = users.getJSONObject(i).optString("country")
            val Age: String = users.getJSONObject(i).optString("age")
            val IsVerified: String = users.getJSONObject(i).optString("is_verified")
            val IsVIP: String = users.getJSONObject(i).optString("is_vip")
            val Rate: String = users.getJSONObject(i).optString("rating")
            val RecentDate: String = users.getJSONObject(i).optString("recent_date")
            val bean = NewbieUsersBean(
                    FullName,
                    GenderId,
                    Id,
                    UserImage,
                    TimePeriod,
                    Distance,
                    AboutMe,
                    IsOnline,
                    Pictures,
                    City,
                    State,
                    Country,
                    Age,
                    IsVerified,
                    IsVIP,
                    Rate,
                    userIsSubscribed,
                    isFriend,
                    RecentDate
            )
            // List entries are skipped when an equal bean is already present, which keeps repeated
            // pages from duplicating rows. Cards are added without that check.
            if (!usersList.contains(bean) && typeList == "1") {
                usersList.add(bean)
            }
            if (typeList == "0") {
                adapterCardAdapter?.add(bean)
            }
        }

        // The whole list is re-sorted after every page, newest recentDate first, so rows from
        // earlier pages can move.
        usersList.sortByDescending { it.recentDate }

        onlineUsersRecycler?.adapter?.notifyDataSetChanged()
        adapterCardAdapter?.notifyDataSetChanged()

        progressLayout?.visibility = View.GONE
        // isCard picks the text shown with the empty view: "no more users" for cards, "no user
        // found" otherwise.
        if (isCard) requireView().findViewById<CustomTextView>(R.id.noDataText)?.text = getString(R.string.no_more_user_found) else requireView().findViewById<CustomTextView>(R.id.noDataText)?.text = getString(R.string.no_user_found)

        if (usersList.isEmpty()) {
            noData?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.theEnd)?.visibility = View.GONE

        } else {
            noData?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.theEnd)?.visibility = View.GONE

        }

        // In card mode the empty view follows the card count, overriding the list-based choice
        // made just above.
        if (typeList == "0") {
            if (adapterCardAdapter?.count == 0) {
                noData?.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.theEnd)?.visibility = View.GONE

            } else {
                noData?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.theEnd)?.visibility = View.GONE

            }
        }
    }

    private fun setSomeThingWentWrong() {
        progressLayout?.visibility = View.GONE
        noData?.visibility = View.VISIBLE
        requireView().findViewById<CustomTextView>(R.id.noDataText)?.text = getString(R.string.something_went_wrong_pull_again)
    }

    /**
     * Only send-message failures are handled. Error code 4 is a payment case: type "4" users are
     * offered payment, others see a notice. Code 3 shows nothing, and any other code shows the
     * first entry of "errors" if it is not empty.
     */
    override fun isError(errorMsg: Any?, serviceCode: Int, modifiedPosition: Int) {
        if (serviceCode == SEND_MESSAGE_SERVER) {
            try {
                val jsonObject = JSONObject(errorMsg.toString())
                val errorStatusCode = jsonObject.optInt("errorStatusCode")
                if (errorStatusCode == 4) {
                    if ("4" == sessionMngmnt?.getKeyUserType()) {
                        val message = getString(R.string.your_subscription_has_expired)
                        showPaymentConfirmationDialog(message)
                    } else {
                        DialogManagerUtils.showConfirmation(activity, getString(R.string.payment_not_received))
                    }
                } else if (errorStatusCode != 3) {
                    val jsonArray = jsonObject.optJSONArray("errors")
                    if (jsonArray != null && jsonArray.length() > 0) {
                        val errorMessage = jsonArray.optString(0)
                        if (!ValidationUtils.isFieldEmpty(errorMessage)) {
                            DialogManagerUtils.ShowConfirmation(activity, errorMessage)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * On a successful send, the stored placeholder conversation id is replaced by the server's
     * conversationId. Each later send starts again from a new placeholder row.
     */
    override fun isSuccess(response: Any?, serviceCode: Int, modifiedPosition: Int) {
        if (serviceCode == SEND_MESSAGE_SERVER) {
            val currentTimeMillis = System.currentTimeMillis()
            val dateHeaderStr = DateFormatManger.getChatHeader(currentTimeMillis)
            val jsonObject = JSONObject(response.toString())
            jsonObject.getString("message")
            val jsonArray = jsonObject.getJSONArray("data")
            val dataObject = jsonArray.getJSONObject(0)
            mConversationId = dataObject.getString("conversationId")
            // The receiver is taken from the first entry of the returned "members".
            val receiverId = dataObject.getJSONArray("members").get(0)
            val userBean = ConversationUserBean()
            userBean.conversationId = mConversationId
            userBean.lastMessage = dataObject.getString("body")
            userBean.lastMessageType = 0
            userBean.lastMessageTimestamp = dataObject.getString("timestamp")
            userBean.lastMessageId = dataObject.getString("_id")
            userBean.receiverId = receiverId.toString()
            userBean.messageReadStatus = 1
            Log.d("ReceiverID 7" ,userBean.receiverId)
            mDatabaseHelper?.updateConversationID(getString(R.string.default_conversation_id), mConversationId)
            val conversationDetailBean = ConversationDetailBean()
            conversationDetailBean.date = DateFormatManger.getTimeOnly(currentTimeMillis)
            conversationDetailBean.conversationId = mConversationId
            conversationDetailBean.timestamp = currentTimeMillis
            conversationDetailBean.receiverId = receiverId.toString()
            conversationDetailBean.dateHeader = dateHeaderStr
            conversationDetailBean.type = 0
            conversationDetailBean.messageId = dataObject.getString("_id")
            conversationDetailBean.mimeType = ""
            conversationDetailBean.body = dataObject.getString("body")
            conversationDetailBean.senderId = sessionMngmnt?.userId
            conversationDetailBean.readStatus = 1
        }
    }

    fun isCardStackVisible(): Boolean {
        return cardStackView != null && cardStackView?.visibility == View.VISIBLE
    }

    /**
     * EventBus is registered only between onStart and onStop, so sticky events posted while
     * stopped are delivered on the next start.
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
     * Reacts to a filter change on the shared online filter bean. The sticky event is removed at
     * the end so it is handled only once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(online: OnlineEvent) {
        filterBean = HomeFragment.filterBeans.onlineFilterBean

        (parentFragment as HomeFragment).isFilterApplied(filterBean.shouldFilter!!)

        endScrollListener.reset()
        // With a filter on, both lists are cleared and reloaded from page 0 with the filter, as
        // cards or as a list depending on the mode.
        if (filterBean.shouldFilter!!) {
            isFiltering = true
            clearLists()
            if (isCardView) {
                if (isFiltering) {
                    getCardSwipeUsersListFilter(0, filterBean, false)
                } else {
                    getCardSwipeUsersList(0, false)
                }
            } else {
                Log.i("RecentTab", "onMessageEvent");
                getFilteredUsers(0, filterBean, true)
            }
        } else {
            // Turning the filter off reloads only if a filter was active before; otherwise the
            // current data stays.
            if (isFiltering) {
                clearLists()
                if (isCardView) {
                    getCardSwipeUsersListFilter(0, filterBean, false)
                } else {
                    getUsersList(0, true)
                }
            }
            isFiltering = false
        }
        EventBus.getDefault().removeStickyEvent(OnlineEvent::class.java)
    }

    /**
     * Only location picks marked from == 1 are handled and consumed; other sticky PopularCityBean
     * events stay for other receivers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onLocationEvent(locationBean: PopularCityBean) {
        if (locationBean.from == 1) {
            endScrollListener.reset()
            // set the variables
            isFilteringViaLocation = true
            clearLists()
            getFilteredUsers(0, locationBean, true)
            EventBus.getDefault().removeStickyEvent(PopularCityBean::class.java)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onBlockEvent(reportEvent: OnlineReportEvent) {
        if (reportEvent.isBlocked == true) {
            val size = usersList.size
            // The loop stops at the first match, so removeAt never shifts the items still to be
            // checked.
            for (i in 0 until size) {
                if (usersList[i].id == reportEvent.userId) {
                    usersList.removeAt(i)
                    onlineUsersRecycler?.adapter?.notifyDataSetChanged()
                    break
                }
            }
        }
        EventBus.getDefault().removeStickyEvent(OnlineReportEvent::class.java)
    }

    /**
     * Clears both the list and card data; callers must notify the list adapter themselves.
     */
    private fun clearLists() {
        usersList.clear()
        adapterCardAdapter?.clear()
    }

    private fun getFilteredUsers(pageNo: Int, filter: FilterBean, showProgress: Boolean) {
        if (!networkStatus?.isOnline(activity)!!) {
            Log.d("NOINTERNETCONNECTION", "RecentUsersFragment5")
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
            return
        }
        // for Get all users
        val volleyRequest = VolleyCustomRequest(activity)
        volleyRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.usersList)
        volleyRequest.setServiceResultListener(this)

        val params = HashMap<String, String>()
        params["user_id"] = sessionMngmnt!!.userId
        params["latitude"] = sessionMngmnt!!.lat
        params["longitude"] = sessionMngmnt!!.lng
        // List filter request. Unlike the card filter, it also sends type "1" and the short
        // country, state and city forms.
        params["type"] = "1"
        params["isFilter"] = "1"
        params["is_online"] = "1"
        params["limit"] = limit.toString()
        params["offset"] = (limit * pageNo).toString()

        if (filter.lookingFor != null) {
            params["interested_gender_id"] = filter.lookingFor!!
        }
        if (filter.languagesSpoken != null) {
            params["language_spoken_ids"] = filter.languagesSpoken!!
        }
        if (filter.ageFrom != null) {
            params["age_from"] = filter.ageFrom!!
        }
        if (filter.ageTo != null) {
            params["age_to"] = filter.ageTo!!
        }
        if (filter.verifiedAndPremium != null) {
            params["is_verified_and_premium"] = filter.verifiedAndPremium!!
        }
        if (filter.bodyType != null) {
            params["body_type_id"] = filter.bodyType!!
        }
        if (filter.nationality != null) {
            params["country_id"] = filter.nationality!!
        }
        if (filter.locationCountry != null) {
            params["country"] = filter.locationCountry!!
        }
        if (filter.locationCountry_short != null) {
            params["country_sort"] = filter.locationCountry_short!!
        }
        if (filter.locationState != null) {
            params["state"] = filter.locationState!!
        }
        if (filter.locationState_short != null) {
            params["state_sort"] = filter.locationState_short!!
        }
        // A city equal to "All" is sent as empty city and city_sort fields rather than left out.
        if (filter.locationCity != null && filter.locationCity != getString(R.string.all)) {
            if (filter.locationCity != null) {
                params["city_sort"] = filter.locationCity!!
            }
            if (filter.locationCity != null) {
                params["city"] = filter.locationCity!!
            }
        } else {
            if (filter.locationCity != null) {
                params["city_sort"] = ""
            }
            if (filter.locationCity != null) {
                params["city"] = ""
            }
        }
        if (filter.lastOnline != null) {
            params["last_login"] = filter.lastOnline!!
        }
        if (filter.smoker != null) {
            params["smoking_type_id"] = filter.smoker!!
        }
        if (filter.drinker != null) {
            params["drinking_type_id"] = filter.drinker!!
        }
        if (filter.children != null) {
            if (filter.children == "3") {
                // nin case of no of children is 3, we just need to send "3+"
                params["children_count"] = filter.children!! + "+"
            } else {
                // pass as it is if not equal to 3
                params["children_count"] = filter.children!!
            }
        }
        if (filter.ethnicity != null) {
            params["ethnicity_id"] = filter.ethnicity!!
        }
        if (filter.heightFeet != null) {
            params["height_feet_from"] = filter.heightFeet!!
        }
        if (filter.heightInches != null) {
            params["height_feet_to"] = filter.heightInches!!
        }
        if (filter.filterVip != null && filter.filterVip == "1") {
            params["is_vip"] = filter.filterVip!!
        }
        /**API CALL EVENT*/
        logEvent("Listview Filter On Recent Tab");
        /**API CALL EVENT*/

        volleyRequest.setParams(params)
        volleyRequest.executeRequest(codeGetOnlineUsersRequests, showProgress)
    }

    /**
     * Location filter: only the country, state and city that are set are added to the base
     * request.
     */
    private fun getFilteredUsers(pageNo: Int, popularCityBean: PopularCityBean, showProgress: Boolean) {
        if (!networkStatus?.isOnline(activity)!!) {
            Log.d("NOINTERNETCONNECTION", "RecentUsersFragment6")
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
            return
        }
        // for Get all users
        val volleyRequest = VolleyCustomRequest(activity)
        volleyRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.usersList)
        volleyRequest.setServiceResultListener(this)

        val params = HashMap<String, String>()
        params["user_id"] = sessionMngmnt!!.userId
        params["type"] = "1"
        params["is_online"] = "1"
        params["isFilter"] = "1"
        params["limit"] = limit.toString()
        params["offset"] = (limit * pageNo).toString()
        params["latitude"] = sessionMngmnt!!.lat
        params["longitude"] = sessionMngmnt!!.lng

        if (popularCityBean.country != null) {
            params["country"] = popularCityBean.country!!
        }
        if (popularCityBean.state != null) {
            params["state"] = popularCityBean.state!!
        }
        if (popularCityBean.city != null) {
            params["city"] = popularCityBean.city!!
        }
        volleyRequest.setParams(params)
        /**API CALL EVENT*/
        logEvent("Listview Filter On Recent Tab");
        /**API CALL EVENT*/

        volleyRequest.executeRequest(codeGetOnlineUsersRequests, showProgress)
    }

    /**
     * Redraws the list so unread counts update; the sticky copy is removed so this runs only once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageRefreshMessage(refresh: RefreshHomeUnReadMessageCount) {
        Log.d("UnReadMessageCount", "EventBus Recent Tab")
        try {
            onlineUsersRecycler?.adapter?.notifyDataSetChanged()
        } catch (e: Exception) {

        }
        EventBus.getDefault().removeStickyEvent(RefreshHomeUnReadMessageCount::class.java)
    }

    /**
     * Updates the rating of the first user whose id matches friendId and redraws the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun afterRateFriendInOnline(bean: EventBusRateUser) {
        try {
            if (usersList != null && usersList.size != 0) {
                for (x in 0..(usersList.size - 1)) {
                    val item = usersList[x]
                    if (bean.friendId != null && bean.friendId == item.id) {
                        if (item != null) {
                            item.rate = bean.rating.toString()
                        }
                        onlineUsersRecycler?.adapter?.notifyDataSetChanged()
                        break
                    }
                }
            }
        } catch (e: Exception) {

        }
        EventBus.getDefault().removeStickyEvent(EventBusRateUser::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * The positive button opens the payment screen; the negative button just closes the dialog.
     */
    private fun showPaymentConfirmationDialog(message: String) {
        DialogManagerUtils.showConfirmation(activity, message, null, true, DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    dialog.dismiss()
                }
                DialogInterface.BUTTON_POSITIVE -> {
                    val intentToPayment = Intent(activity, PaymentActivity::class.java)
                    startActivity(intentToPayment)
                }
            }
        }, getString(R.string.pay), getString(R.string.cancel))
    }

    fun isCard(isCard: Boolean) {
        this.isCard = isCard
    }

    /**
     * Removes the blocked user, matched by bean.from, from the list. Only the list is updated;
     * cards are left alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun manageUsersAfterBlockUser(bean: BlockStatusBean) {
        try {
            Log.d("Blocked User", "Online Fragment")
            val size = usersList.size
            for (i in 0 until size) {
                if (usersList[i].id == bean.from) {
                    usersList.removeAt(i)
                    onlineUsersRecycler?.adapter?.notifyDataSetChanged()
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        EventBus.getDefault().removeStickyEvent(BlockStatusBean::class.java)
    }

    /**
     * Logs the filter event with its own name followed by the source label passed in.
     */
    private fun logEvent(from: String) {
        val bundle = Bundle()
        bundle.putString(ScreenNamesAndEvent.get.onSuccessfullApplyingFilter, ScreenNamesAndEvent.get.onSuccessfullApplyingFilter + " " + from)
        VipFirebaseAnalytics.getInstance().eventLog(activity, bundle, ScreenNamesAndEvent.get.onSuccessfullApplyingFilter)
    }

}
