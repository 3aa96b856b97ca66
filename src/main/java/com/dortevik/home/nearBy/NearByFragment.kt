package com.dortevik.home.nearBy

import android.content.Intent
import android.content.DialogInterface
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
import com.dortevik.chat.ConversationSingleton
import com.dortevik.chat.bean.BlockStatusBean
import com.dortevik.chat.bean.LocationBean
import com.dortevik.chat.bean.RefreshHomeUnReadMessageCount
import com.dortevik.chat.bean.conversation.ClearBadge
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
import com.dortevik.home.HomeActivity
import com.dortevik.home.HomeFragment
import com.dortevik.home.LocationPermissionHome
import com.dortevik.home.filter.FilterBean
import com.dortevik.home.selectLocation.PopularCityBean
import com.dortevik.home.userDetails.UserProfileDetailActivity
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.EasyPermission
import com.dortevik.utils.EndlessScrollListener
import com.dortevik.utils.ScreenNamesAndEvent
import com.dortevik.views.CustomTextView
import com.dortevik.views.ViewAnimatorSlideUpDown
import com.yuyakaido.android.cardstackview.CardStackView
import com.yuyakaido.android.cardstackview.SwipeDirection

import java.io.File
import java.net.URLDecoder
import java.util.TimeZone

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shows nearby users either as a list or as swipeable cards.
 */
class NearByFragment() : BaseFragment(), VolleyCustomRequest.ServiceResultListener, APIResponseInterface {


    /**
     * Set while a next page is being loaded by the scroll listener. It is cleared only when a
     * user-list or card response parses successfully.
     */
    private var isRefreshing = false

    private var usersList: ArrayList<UsersBean> = ArrayList<UsersBean>()


    private var progressLayout: LinearLayout? = null
    private var noData: LinearLayout? = null

    private var homeUserRecycler: RecyclerView? = null

    /**
     * Page size for every user-list request. The offset is limit * pageNo, so page 0 starts at 0
     * and page 2 starts at 100.
     */
    private val limit = 50

    /**
     * Request codes passed to VolleyCustomRequest. onResult uses them to route each response, so
     * each must stay distinct.
     */
    private val codeGetUsers = 1
    private val codeSendRequest = 2
    private val codeDeclineFriend = 3
    private val codeGetCardSwipeUsers = 4
    private var popularCityBean = PopularCityBean()

    private var filterBean = FilterBean()

    /**
     * Loads the next page when the list is scrolled near its end. Card view always asks for page
     * 0, so only the list view really pages.
     */
    private val endScrollListener = EndlessScrollListener(object : EndlessScrollListener.RefreshList {
        override fun onRefresh(pageNo: Int) {

            isRefreshing = true
            setLoadingMore(1)

            // The branch order matters: a filter bean beats a chosen location, and either beats
            // the plain nearby list.
            if (isFiltering) {
                if (isCardView) {
                    getCardSwipeUsersListFilter(0, filterBean, false)
                } else {
                    getFilteredUsers(pageNo, HomeFragment.filterBeans.nearByFilterBean, false)

                }
            } else if (isFilteringViaLocation) {
                getFilteredUsers(pageNo, popularCityBean, false)
            } else {
                if (isCardView) {
                    progressLayout?.setVisibility(View.VISIBLE)
                    getCardSwipeUsersList(0, false)
                } else {
                    getUsersList(pageNo, false)
                }
            }
          Log.i("NearByTab", "List 6")
        }

    })


    private var isFiltering: Boolean = false
    private var isFilteringViaLocation: Boolean = false

    private var fragmentView: View? = null

    private var mDatabaseHelper: DatabaseHelper? = null
    private var mAppSelectedlanguage: Int = 0
    private var messageType: Int = 0
    private var mApiManager: APIManager? = null
    /**
     * Ten seconds in milliseconds.
     */
    private val DELAY_TIME = (1000 * 10).toLong()
    /**
     * Posts the delayed slide-up of the pull-to-refresh hint. It is cleared when the tab is hidden
     * or destroyed.
     */
    private val mHandler = Handler()

    private var isRefreshList = false
    /**
     * Holds the conversation id returned by the last successful send. While it is empty, a send
     * stores the user under a default conversation id.
     */
    private var mConversationId: String = ""
    private val SEND_MESSAGE_SERVER = 101


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_near_by, container, false)
    }

    // Reference of Retrofit Response Method

    override fun isError(errorMsg: Any?, serviceCode: Int, modifiedPosition: Int) {
        // Only failures from sending the swipe-right message are handled here.
        when (serviceCode) {
            SEND_MESSAGE_SERVER -> try {
                // Parse response to get the error code
                val jsonObject = JSONObject(errorMsg.toString())
                // optInt yields 0 when the field is absent, so such errors fall through to the
                // generic "errors" branch.
                val errorCode = jsonObject.optInt("errorStatusCode")

                when (errorCode) {
                    // Error 4 with user type "4" offers the payment screen. Any other user type
                    // only sees a notice.
                    4 -> if ("4" == sessionMngmnt?.keyUserType) {
                        val message = getString(R.string.your_subscription_has_expired)
                        showPaymentConfirmationDialog(message)
                    } else {
                        val message = getString(R.string.payment_not_received)
                        DialogManagerUtils.showConfirmation(activity, message)
                    }
                    // Error 3 is deliberately ignored and shows no dialog.
                    3 -> {
                    }
                    else -> {

                        val errorMessageObject = jsonObject.optJSONArray("errors")

                        if (errorMessageObject != null) {
                            if (errorMessageObject.length() > 0) {
                                // Only the first server error message is shown, and only if it is
                                // not empty.
                                val message = errorMessageObject.optString(0)

                                if (!ValidationUtils.isFieldEmpty(message)) {
                                    DialogManagerUtils.ShowConfirmation(activity, message)


                                }
                            }
                        }


                    }
                }


            } catch (e: Exception) {
                e.printStackTrace()

            }
        }
    }

    /**
     * This functions display payment pop up
     */
    private fun showPaymentConfirmationDialog(message: String) {
        DialogManagerUtils.showConfirmation(activity, message, null, true,
                DialogInterface.OnClickListener { dialog, which ->
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            val intent = Intent(activity, PaymentActivity::class.java)
                            startActivity(intent)
                        }

                        DialogInterface.BUTTON_NEGATIVE ->
                            dialog.dismiss()
                    }


                },
                getString(R.string.pay),
                getString(R.string.cancel))

    }

    /**
     * Called after a swipe-right message reaches the server. The returned conversation id is kept
     * for later sends from this screen.
     */
    override fun isSuccess(response: Any?, serviceCode: Int, modifiedPosition: Int) {
        when (serviceCode) {
            SEND_MESSAGE_SERVER -> {


                val mSentTimeStamp = System.currentTimeMillis()
                val chatHeader = DateFormatManger.getChatHeader(mSentTimeStamp)
                val conversationBean: ConversationUserBean
                // Parse response to get conversation ID
                val jsonObject = JSONObject(response.toString())

                val status = jsonObject.getString("message")

                val jsonArray = jsonObject.getJSONArray("data")
                // The response is expected to carry at least one entry in "data". If it does not,
                // getJSONObject throws.
                val responseObject = jsonArray.getJSONObject(0)
                mConversationId = responseObject.getString("conversationId")
                // The first entry of "members" is taken as the receiver.
                val receiverId: Any = responseObject.getJSONArray("members")[0]


                // Create a conversation and set details
                conversationBean = ConversationUserBean()
                conversationBean.conversationId = mConversationId
                conversationBean.lastMessage = responseObject.getString("body")
                conversationBean.lastMessageType = 0
                conversationBean.lastMessageTimestamp = responseObject.getString("timestamp")
                conversationBean.lastMessageId = responseObject.getString("_id")
                conversationBean.receiverId = receiverId.toString()
                Log.d("ReceiverID 5", conversationBean.receiverId)


                conversationBean.setMessageReadStatus(1)

                val conversationDetailBean = ConversationDetailBean()
                conversationDetailBean.date = DateFormatManger.getTimeOnly(mSentTimeStamp)

                conversationDetailBean.conversationId = mConversationId
                conversationDetailBean.timestamp = mSentTimeStamp
                conversationDetailBean.receiverId = receiverId.toString()

                conversationDetailBean.dateHeader = chatHeader
                conversationDetailBean.type = 0
                conversationDetailBean.messageId = responseObject.getString("_id")
                conversationDetailBean.mimeType = ""
                conversationDetailBean.body = responseObject.getString("body")
                conversationDetailBean.senderId = sessionMngmnt?.userId
                conversationDetailBean.readStatus = 1

            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progressLayout = view.findViewById<LinearLayout>(com.dortevik.R.id.progressLayout)
        noData = view.findViewById(com.dortevik.R.id.no_data)

        fragmentView = view

        // Check location permission and Ask for location permission 
        if (!EasyPermission.getInstance().
                        checkPermission(activity, "android.permission.ACCESS_FINE_LOCATION")) {
            requireView().findViewById<CustomTextView>(R.id.locationPermissionNeeded).visibility = View.VISIBLE
            requireView().findViewById<CustomTextView>(R.id.locationPermissionNeeded).setOnClickListener {

                (activity as HomeActivity).showDialogForLocation()
            }
        } else {
            // An empty stored latitude means no location has been saved yet. In that case only the
            // GPS hint is updated.
            if ("" == sessionMngmnt?.lat) {

                if (!appUtils!!.isGpsEnabled(activity)) {

                    requireView().findViewById<CustomTextView>(R.id.locationPermissionNeeded).visibility = View.VISIBLE
                    requireView().findViewById<CustomTextView>(R.id.locationPermissionNeeded).text = getString(com.dortevik.R.string.please_enable_gps)

                } else {

                    requireView().findViewById<CustomTextView>(R.id.locationPermissionNeeded).visibility = View.GONE

                }
            }

        }

        // Language "2" maps to 1, and 1 makes outgoing text go to messageInSpanish. Every other
        // language maps to 0 (English).
        mAppSelectedlanguage = if ("2" == sessionMngmnt?.keyLanguage)
            1
        else
            0

        mDatabaseHelper = DatabaseHelper(activity)
        // Retrofit callbacks for sending messages arrive at isSuccess and isError of this
        // fragment.
        mApiManager = APIManager(context, this)

        initialize()

        VipFirebaseAnalytics.getInstance().setScreenName(activity, ScreenNamesAndEvent.get.NEARBY_USERS_SCREEN, "")

    }

    /**
     * Same hint logic as onResume, for when the tab is clicked. Clearing the session flag means
     * the hint slides in only once, then slides back up after 3000 ms.
     */
    fun refreshListOnTabClickedNearBy() {
        if (requireView().findViewById<LinearLayout>(R.id.pulltorefresh) != null) {
            if (sessionMngmnt?.isNearByRefresh()!!) {
                requireView().findViewById<LinearLayout>(R.id.pulltorefresh).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.pulltorefresh).visibility = View.GONE
            }
        }

        if (sessionMngmnt?.isNearByRefresh()!!) {
            Log.i("onResume", "NearBY")
            sessionMngmnt!!.setIsNearByRefresh(false)
            ViewAnimatorSlideUpDown.slideDown(requireView().findViewById(R.id.pulltorefresh))
            mHandler.postDelayed({
                ViewAnimatorSlideUpDown.slideUp(requireView().findViewById(R.id.pulltorefresh))
            }, 3000)
        }
    }

    override fun onResume() {
        super.onResume()

        if (requireView().findViewById<LinearLayout>(R.id.pulltorefresh) != null) {
            if (sessionMngmnt?.isNearByRefresh()!!) {
                requireView().findViewById<LinearLayout>(R.id.pulltorefresh).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.pulltorefresh).visibility = View.GONE
            }
        }

        // The flag is reset before animating, so returning to the screen does not show the hint
        // again.
        if (sessionMngmnt?.isNearByRefresh()!!) {
            sessionMngmnt!!.setIsNearByRefresh(false)
            Log.i("onResume", "NearBY")
            ViewAnimatorSlideUpDown.slideDown(requireView().findViewById(R.id.pulltorefresh))
            mHandler.postDelayed({
                ViewAnimatorSlideUpDown.slideUp(requireView().findViewById(R.id.pulltorefresh))
            }, 3000)
        }
    }

    /**
     * When the tab is hidden, a pending slide-up is dropped so it does not touch the view later.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null)
            }
        }

    }

    /**
     * The lists are cleared and paging is reset before the scroll listener is attached and the
     * first request is sent.
     */
    private fun initialize() {

        clearLists()
        endScrollListener.reset()
        setup(fragmentView)
        // The card adapter is created one second later in reload. Card results that arrive before
        // then are not added, because the adapter is still null.
        reload()


        // Users are fetched only when a latitude is stored and the API call has been enabled.
        if ("" != sessionMngmnt?.lat && "" != sessionMngmnt?.shouldCallApi) {

            // The !! throws if the parent has no filter holder or nearby filter bean.
            if (HomeFragment.filterBeans?.nearByFilterBean?.shouldFilter()!!) {

                getFilteredUsers(0, HomeFragment.filterBeans.nearByFilterBean, false)

            } else {
                getUsersList(0, false)
                Log.i("NearByTab", "List 1")
            }
        } else {
            if (!appUtils!!.isGpsEnabled(activity)) {

                if (this.progressLayout != null) {
                    this.progressLayout?.setVisibility(View.GONE)
                }
                requireView().findViewById<CustomTextView>(R.id.locationPermissionNeeded).visibility = View.VISIBLE
                requireView().findViewById<CustomTextView>(R.id.locationPermissionNeeded).text = getString(com.dortevik.R.string.please_enable_gps)



            }

        }


        // Pull-to-refresh starts again from page 0.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {


                (parentFragment as HomeFragment).refresh()
                endScrollListener.reset()
                // Keeping the refresh indicator on makes parseUsersData clear the old rows when
                // the response arrives.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setRefreshing(true)

                if (isFiltering) {

                    if (isCardView) {
                        getCardSwipeUsersListFilter(0, filterBean, false)
                    } else {
                        getFilteredUsers(0, HomeFragment.filterBeans.nearByFilterBean, false)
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
                Log.i("NearByTab", "List 3")

            }
        })


    }

    /**
     * Used once location becomes available. It resets paging and always loads the unfiltered list
     * view.
     */
    fun callApiNow() {
        clearLists()
        endScrollListener.reset()
        view?.findViewById<CustomTextView>(R.id.locationPermissionNeeded)?.setVisibility(View.GONE)
        getUsersList(0, false)
        Log.i("NearByTab", "List 4")

    }

    private var isCard = false
    /**
     * Only decides which empty-state text parseUsersData shows.
     */
    fun isCard(isCard: Boolean) {
        this.isCard = isCard
    }

    /**
     * Switches between cards (ibtn == 1) and list (any other value). Nothing happens while the
     * location-permission banner is shown.
     */
    fun setLayoutVisibility(ibtn: Int) {

        if (requireView().findViewById<CustomTextView>(R.id.locationPermissionNeeded).visibility == View.VISIBLE) {
            return
        }
        // Clear Selected filter value and set back to its original state
        HomeFragment.filterBeans?.nearByFilterBean?.clear()
        EventBus.getDefault().postSticky(NearByEvent())
        (parentFragment as HomeFragment).isFilterApplied(false)


        if (ibtn == 1) {
            requireView().findViewById<LinearLayout>(R.id.theEnd)?.setVisibility(View.GONE)
            progressLayout?.setVisibility(View.VISIBLE)


            if (isFiltering) {
                getCardSwipeUsersListFilter(0, filterBean, false)
            } else {
                getCardSwipeUsersList(0, false)
            }

            // The card request goes out before this flag is set. Its response is routed by request
            // code, not by this flag.
            isCardView = true
            homeUserRecycler?.setVisibility(View.GONE)
            cardStackView?.setVisibility(View.VISIBLE)

            // The check uses the list data, not the card adapter, which is refilled only when the
            // card response arrives.
            if (usersList.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.theEnd)?.setVisibility(View.GONE)
                noData?.setVisibility(View.VISIBLE)

            } else {
                if (cardStackView?.getTopIndex() == adapter?.count) {
                    requireView().findViewById<LinearLayout>(R.id.theEnd)?.setVisibility(View.GONE)
                    noData?.setVisibility(View.GONE)
                } else {

                    requireView().findViewById<LinearLayout>(R.id.theEnd)?.setVisibility(View.GONE)
                    noData?.setVisibility(View.GONE)
                }
            }

            requireView().findViewById<LinearLayout>(R.id.theEnd)?.setVisibility(View.GONE)

        } else {
            isCardView = false
            // The list view always reloads page 0 without a filter.
            getUsersList(0, false)
            Log.i("NearByTab", "List 5")
            homeUserRecycler?.setVisibility(View.VISIBLE)
            cardStackView?.setVisibility(View.GONE)

            requireView().findViewById<LinearLayout>(R.id.theEnd)?.setVisibility(View.GONE)

            if (usersList.isEmpty()) {
                noData?.setVisibility(View.VISIBLE)
            } else {
                noData?.setVisibility(View.GONE)
            }
        }
    }
    private var adapter: SwipeCardAdapter? = null
    private var cardStackView: CardStackView? = null
    private var isCardView = false
    /**
     * Wires the card stack and the list. It must run before any response is parsed so that both
     * adapters can be refreshed.
     */
    private fun setup(view: View?) {
        cardStackView = view?.findViewById(R.id.activity_main_card_stack_view)
        cardStackView?.setCardEventListener(object : CardStackView.CardEventListener {
            override fun onCardDragging(percentX: Float, percentY: Float) {}
            // By the time this fires, the top index has already moved past the swiped card, so
            // topIndex - 1 is the swiped card.
            override fun onCardSwiped(direction: SwipeDirection) {

                try {
                    if (direction == SwipeDirection.Left) {

                        // The decline request reads the card's id by position, so it must run
                        // before the card is removed from the adapter.
                        declineFriend(cardStackView?.topIndex?.minus(1))
                        adapter?.remove(cardStackView?.topIndex?.minus(1)?.let { adapter?.getItem(it) })

                    } else {
                        // Any direction other than left starts a chat with a fixed greeting.
                        val message = getString(R.string.lets_start_chat)
                        if (!ValidationUtils.isFieldEmpty(message)) {
                            manageDateHeader(message, "", null, "", null, cardStackView?.topIndex?.minus(1))
                        }

                        adapter?.remove(cardStackView?.topIndex?.minus(1)?.let { adapter?.getItem(it) })
                    }
                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                }

                if (adapter?.count != 0) {
                    requireView().findViewById<LinearLayout>(R.id.theEnd)?.setVisibility(View.GONE)
                }
            }



            override fun onCardReversed() {}
            override fun onCardMovedToOrigin() {}
            override fun onCardClicked(index: Int) {
                if (activity != null) {
                    // The card's id, name, picture, age, about text and distance are passed to the
                    // profile screen.
                    val intent = Intent(context, UserProfileDetailActivity::class.java).putExtra("id", adapter?.getItem(index)?.id).putExtra("userName", adapter?.getItem(index)?.userName).putExtra("profileImage", adapter?.getItem(index)?.profilePic).putExtra("age", adapter?.getItem(index)?.age).putExtra("aboutMe", adapter?.getItem(index)?.aboutMe).putExtra("distance", adapter?.getItem(index)?.distance)
                    activity?.startActivity(intent)
                }
            }
        })
        homeUserRecycler = view?.findViewById(R.id.homeUserRecycler)
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        homeUserRecycler?.setLayoutManager(layoutManager)
        // The list adapter holds the same usersList instance. Changing usersList and then calling
        // notifyDataSetChanged updates the rows.
        homeUserRecycler?.setAdapter(NearByAdapter(activity, usersList, sessionMngmnt?.isSubscribed))
        homeUserRecycler?.addOnScrollListener(endScrollListener)
    }

    /**
     * Builds the outgoing message with its date header, stores it locally and sends it to the
     * user of the swiped card.
     */
    private fun manageDateHeader(messageStr: String?, localIdStr: String,
                                 mFile: File?, mimeType: String?, locationBean: LocationBean?, adapterPosition: Int?) {
        val mSentTimeStamp = System.currentTimeMillis()
        val chatHeader = DateFormatManger.getChatHeader(mSentTimeStamp)

        // Save sent message to local database
        val conversationDetailBean = ConversationDetailBean()

        conversationDetailBean.date = DateFormatManger.getTimeOnly(mSentTimeStamp)
        conversationDetailBean.body = messageStr
        conversationDetailBean.senderId = sessionMngmnt!!.userId
        conversationDetailBean.conversationId = ""
        conversationDetailBean.timestamp = mSentTimeStamp
        // With no card position, the receiver stays null.
        conversationDetailBean.receiverId = if (adapterPosition != null) adapter?.getItem(adapterPosition)?.id.toString() else null

        if (mFile != null) {
            conversationDetailBean.localFilePath = mFile.absolutePath
        }
        conversationDetailBean.dateHeader = chatHeader
        conversationDetailBean.mimeType = mimeType
        conversationDetailBean.type = 0

        // Only text messages (type 0) get language fields. The text goes into the field for the
        // app's selected language.
        if (this.messageType == 0) {
            conversationDetailBean.setIsTranslated(0)
            conversationDetailBean.currentLanguage = mAppSelectedlanguage
            if (mAppSelectedlanguage == 1) {
                conversationDetailBean.messageInSpanish = messageStr
            } else {
                conversationDetailBean.messageInEnglish = messageStr
            }
        }

        if (locationBean != null) {
            conversationDetailBean.locationDetail = locationBean.locationDetail
            conversationDetailBean.latitude = locationBean.latitude
            conversationDetailBean.longitude = locationBean.longitude
        }
        // When offline, nothing is stored locally and nothing is sent.
        if (NetworkConnectionInfo.checkNetworkConnection(activity)) {
            // With no known conversation, the message uses the default conversation id. The
            // receiver is stored without a real conversation id so the chat list can show it.
            if (mConversationId == "") {
                conversationDetailBean.conversationId = getString(R.string.default_conversation_id)

                val bean = ConversationUserBean()
                bean.conversationId = conversationDetailBean.conversationId
                bean.lastMessage = messageStr
                bean.lastMessageType = 0
                bean.lastMessageTimestamp = ""
                bean.lastMessageId = conversationDetailBean.conversationId
                bean.receiverId = conversationDetailBean.receiverId
                Log.d("ReceiverID 6", bean.receiverId)

                // Save user without conversation ID
                mDatabaseHelper?.insertUserInDatabaseWithoutConversationID(bean)
            }
            // The local row id is kept on the bean so the send result can be matched to the stored
            // message.
            conversationDetailBean.localDBId = mDatabaseHelper?.insertConversationDetail(conversationDetailBean, false).toString()

            sendMessageToServer(messageStr, mFile, conversationDetailBean, adapterPosition)
        }
    }

    /**
     * This function sends messages to server
     */
    private fun sendMessageToServer(messageStr: String?, messageFileToUpload: File?,
                                    detailBean: ConversationDetailBean, adapterPosition: Int?) {

        // This path never attaches a file, so the file part stays null.
        val messageFileParameter: MultipartBody.Part? = null


        val name = RequestBody.create(MediaType.parse("multipart/form-data"), sessionMngmnt!!.userName)
        val senderImage = RequestBody.create(MediaType.parse("multipart/form-data"), sessionMngmnt!!.userImage)
        val thumbnailMessage = RequestBody.create(MediaType.parse("multipart/form-data"), "")
        val mediaDuration = RequestBody.create(MediaType.parse("multipart/form-data"), detailBean!!.duration.toString())
        val userId = RequestBody.create(MediaType.parse("multipart/form-data"), sessionMngmnt!!.userId)
        val messageBody = RequestBody.create(MediaType.parse("multipart/form-data"), messageStr)
        val conversationId = RequestBody.create(MediaType.parse("multipart/form-data"), "")
        // Both "members" and "receiverId" carry the swiped card's user id.
        val members = RequestBody.create(MediaType.parse("multipart/form-data"), if (adapterPosition != null) adapter?.getItem(adapterPosition)?.id.toString() else null)
        val receiverName = RequestBody.create(MediaType.parse("multipart/form-data"), if (adapterPosition != null) adapter?.getItem(adapterPosition)?.userName.toString() else null)
        val receiverId = RequestBody.create(MediaType.parse("multipart/form-data"), if (adapterPosition != null) adapter?.getItem(adapterPosition)?.id.toString() else null)
        // The receiver type is the opposite of the sender's: sender "4" gives "3", and every other
        // sender type gives "4".
        val receiverTypeValue = if ("4" == sessionMngmnt?.keyUserType) "3" else "4"
        val sender_type = RequestBody.create(MediaType.parse("multipart/form-data"), sessionMngmnt?.keyUserType)
        val receiver_type = RequestBody.create(MediaType.parse("multipart/form-data"), receiverTypeValue)
        val recrvierProfilePic = RequestBody.create(MediaType.parse("multipart/form-data"), if (adapterPosition != null) adapter?.getItem(adapterPosition)?.profilePic.toString() else null)
        // For sender type "3", isPaid follows whether the receiver's isSubscribed is "1". For any
        // other sender type, it follows the sender's own subscription.
        val isPaid = RequestBody.create(MediaType.parse("multipart/form-data"), if ("3" == sessionMngmnt?.keyUserType) if ("1" == (if (adapterPosition != null) adapter?.getItem(adapterPosition)?.isSubscribed.toString() else null)) "true" else "false" else if ("1" == sessionMngmnt?.isSubscribed) "true" else "false")


        val latitude = RequestBody.create(MediaType.parse("multipart/form-data"), if (detailBean?.latitude != null) detailBean?.latitude else "")
        val longitude = RequestBody.create(MediaType.parse("multipart/form-data"), if (detailBean?.longitude != null) detailBean?.longitude else "")
        val locationName = RequestBody.create(MediaType.parse("multipart/form-data"), if (detailBean?.locationDetail != null) detailBean?.locationDetail else "")


        // Keys and values are paired by position, so both arrays must keep the same order and
        // length.
        val params = CreateHashMap.createMultiPartHashMap(
                arrayOf("_id",
                        "receiverId",
                        "body",
                        "conversationId",
                        "members",
                        "duration",
                        "name",
                        "receiverName",
                        "senderProfilePic",
                        "thumbnail",
                        "lat",
                        "long",
                        "location_detail",
                        "receiverType",
                        "senderType",
                        "receiverImageUrl",
                        "isPaid"),
                arrayOf(userId, receiverId, messageBody,
                        conversationId,
                        members,
                        mediaDuration,
                        name,
                        receiverName,
                        senderImage,
                        thumbnailMessage,
                        latitude,
                        longitude,
                        locationName, receiver_type,
                        sender_type, recrvierProfilePic,
                        isPaid)
        )

        mApiManager?.makeRequestToSendMessage(params as HashMap<String, RequestBody>, messageFileParameter, null, SEND_MESSAGE_SERVER, detailBean.adapterPosition, detailBean)
    }

    /**
     * Takes the position of the swiped card. It must be called while that card is still in the
     * adapter.
     */
    private fun declineFriend(topIndex: Int?) {
        if (networkStatus?.isOnline(activity) == true) {
            try {
                val volleyRequest = VolleyCustomRequest(activity)
                volleyRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.declinefriend)
                volleyRequest.setServiceResultListener(this)

                val params = HashMap<String, String>()
                params["user_id"] = sessionMngmnt?.userId.toString()
                // If the adapter is null, the string "null" is sent as friend_id.
                params["friend_id"] = (if (adapter != null) adapter?.getItem(topIndex!!)?.id else null).toString()
                volleyRequest.setParams(params)
                volleyRequest.executeRequest(codeDeclineFriend, false)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else {
            //code to show error
            Log.d("NOINTERNETCONNECTION", "NearByFragment")
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
            // While offline, a running pull-to-refresh indicator is stopped so it does not spin
            // forever.
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing()) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setRefreshing(false)
            }
        }

    }

    private fun setLoadingMore(i: Int) {
        if (requireView().findViewById<CrystalPreloader>(R.id.loadingMore) != null) {
            if (i == 1) {
                requireView().findViewById<CrystalPreloader>(R.id.loadingMore).visibility = View.VISIBLE
            } else {
                requireView().findViewById<CrystalPreloader>(R.id.loadingMore).visibility = View.GONE
            }
        }
    }

    private fun createUsersAdapter(): SwipeCardAdapter {
        // Built with the application context, so the adapter does not keep this fragment's
        // activity alive.
        adapter = SwipeCardAdapter(FacebookSdk.getApplicationContext())

        return adapter!!
    }

    private fun reload() {
        // This Handler is separate from mHandler, so clearing mHandler does not cancel this
        // callback.
        Handler().postDelayed(Runnable {
            adapter = createUsersAdapter()
            cardStackView?.setAdapter(adapter)

        }, 1000)


    }

    override fun onResult(result: String, requestCode: Int) {

        // View.GONE is not 1, so this hides the load-more spinner.
        setLoadingMore(View.GONE)
        try {
            val `object` = JSONObject(result)

            // A status of 1 means success. Any other status stops the refresh indicator, and only
            // a failed list load shows the server's message.
            when (`object`.optInt("status")) {
                1 -> {


                    if (requestCode == codeGetUsers) {
                        val usersArray = `object`.getJSONArray("data")
                        // "1" puts the users into the list view.
                        parseUsersData(usersArray, "1")
                        isRefreshing = false
                    } else if (requestCode == codeSendRequest) {
                        // After a send or decline, an empty card stack triggers loading more
                        // users.
                        if (adapter != null && adapter?.getCount()==0) {
                            endScrollListener.loadMore()
                        }
                    } else if (requestCode == codeDeclineFriend) {
                        if (adapter != null &&adapter?.getCount()==0) {
                            endScrollListener.loadMore()
                        }
                    } else if (requestCode == codeGetCardSwipeUsers) {
                        val usersArray = `object`.getJSONArray("data")
                        // "0" puts the users into the card adapter.
                        parseUsersData(usersArray, "0")
                        isRefreshing = false
                    }
                }

                else -> {
                    if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null)
                        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null && requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing())
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setRefreshing(false)

                    if (requestCode == codeGetUsers) {

                        CustomToasts.get().errorToastShort(activity, `object`.optString("message"))
                    }
                }
            }
        } catch (e: Exception) {
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null)
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing()!!)


                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setRefreshing(false)



            e.stackTrace

            // A parse failure shows the error screen only when no rows are on screen yet.
            if (usersList.isEmpty()) {
                setSomeThingWentWrong()
            }

        }

    }

    /**
     * Manage Response after get user list api
     */
    private fun parseUsersData(usersArray: JSONArray, typeList: String) {

        // Does nothing if the layout has no refresh view.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) == null) {
            return
        }
        // A refresh response replaces the rows instead of appending to them.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing()) {
            clearLists()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setRefreshing(false)


        }


        // An empty page tells the scroll listener to stop asking for more.
        if (usersArray.length() == 0) {
            endScrollListener.noMorePages()
        } else {
            endScrollListener.notifyMorePages()
        }


        var id: String
        var userType: String

        var isFriend: String
        var conversationId: String
        for (i in 0 until usersArray.length()) {
            val userObject = usersArray.getJSONObject(i)

            // Missing "payment_status", "subscription_plan" or "relationship_status" objects throw
            // here. onResult catches the exception.
            userType = userObject.getJSONObject("payment_status").getJSONObject("subscription_plan").optString("status")
            conversationId = userObject.getJSONObject("relationship_status").optString("conversation_id")
            isFriend = userObject.getJSONObject("relationship_status").optString("status")
            val firstName = userObject.optString("full_name")
            val gender = userObject.optString("gender_id")
            id = userObject.optString("id")


            val userPicture: String
            userPicture = userObject.optString("user_image")

            val lastOnline = userObject.optString("time_period")
            val distance = userObject.optString("distance")
            // The server sends about_me URL-encoded, so "a%20b" is decoded to "a b".
            val aboutMe = URLDecoder.decode(userObject.optString("about_me"), "UTF-8")
            val isOnline = userObject.optString("is_online")
            val photoCount = userObject.optString("photo_count")
            val city = userObject.optString("city")
            val state = userObject.optString("state")
            val country = userObject.optString("country")
            val age = userObject.optString("age")
            val isVerified = userObject.optString("is_verified")
            val isVip = userObject.optString("is_vip")
            val rate = userObject.optString("rating")
            val groupId = userObject.optString("group_id")
            val bean = UsersBean(firstName, gender, id, userPicture, lastOnline, distance, aboutMe, isOnline, photoCount, city, state, country, age, isVerified, isVip, "", rate, userType, isFriend, groupId, conversationId)


            // Users already in the list are skipped, using UsersBean equality. A user's
            // missed-call count is set to 0 only when it has no entry yet.
            if (!usersList.contains(bean) && "1" == typeList) {
                usersList.add(bean)


                if (!ConversationSingleton.missedCallNotificationCount.containsKey(bean.id)) {
                    ConversationSingleton.missedCallNotificationCount.put(bean.id, 0)

                }


            }
            // Card results are not checked for duplicates.
            if ("0" == typeList) {
                adapter?.add(bean)
            }


        }
        if (homeUserRecycler != null && homeUserRecycler?.getAdapter() != null) {
            homeUserRecycler?.getAdapter()?.notifyDataSetChanged()

        }

        adapter?.notifyDataSetChanged();
        // isCard only picks the empty-state text. It does not decide which view is shown.
        if (isCard) {
            requireView().findViewById<CustomTextView>(R.id.noDataText).text = getString(R.string.no_more_user_found)
        } else {
            requireView().findViewById<CustomTextView>(R.id.noDataText).text = getString(R.string.no_user_found)
        }
        progressLayout?.visibility = View.GONE
        if (usersList.isEmpty()) {
            noData?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.theEnd)?.visibility = View.GONE
        } else {
            noData?.visibility = View.GONE

            requireView().findViewById<LinearLayout>(R.id.theEnd)?.visibility = View.GONE
        }
        // In card mode, the empty state follows the card adapter and overrides the list-based
        // result above.
        if ("0" == typeList) {
            if (adapter?.getCount()==0) {
                noData?.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.theEnd)?.visibility = View.GONE
            } else {
                noData?.visibility = View.GONE

                requireView().findViewById<LinearLayout>(R.id.theEnd)?.visibility = View.GONE
            }
        }
    }




    /**
     * Shows no data found screen on error
     */
    private fun setSomeThingWentWrong() {
        progressLayout?.setVisibility(View.GONE)

        noData?.setVisibility(View.VISIBLE)

        val noDataText:CustomTextView? = requireView().findViewById<CustomTextView>(R.id.noDataText)
        if (noDataText != null) {
            noDataText.text = getString(R.string.something_went_wrong_pull_again)
        }
    }

    /**
     * Network failures of the Volley requests stop the refresh indicator. The error screen is
     * shown only when the list is empty.
     */
    override fun onError(result: String, message1: String, message2: String, statusCode: Int, requestCode: Int) {

        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing() == true)

            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setRefreshing(false)


        if (usersList.isEmpty()) {
            setSomeThingWentWrong()
        }

    }


    fun isCardStackVisible(): Boolean {
        if (cardStackView != null && cardStackView?.getVisibility() == View.VISIBLE) {
            return true
        }

        return false
    }

    override fun onStart() {
        super.onStart()
        // Registering delivers any pending sticky events immediately. Each handler removes its own
        // sticky event so it is not delivered again.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(events: NearByEvent) {
        Log.d("MESSAGE", "onMessageEvent")
        // The !! throws if no nearby filter bean exists.
        filterBean = HomeFragment.filterBeans.nearByFilterBean!!
        (parentFragment as HomeFragment).isFilterApplied(filterBean.shouldFilter ?: false)
        endScrollListener.reset()
        // A null shouldFilter counts as no filter.
        if (filterBean.shouldFilter ?: false) {

            isFiltering = true
            clearLists()

            if (isCardView) {
                if (isFiltering) {
                    getCardSwipeUsersListFilter(0, filterBean, false)
                } else {
                    getCardSwipeUsersList(0, false)
                }
            } else {

                getFilteredUsers(0, filterBean, true)
            }

        } else if (isFiltering) {
            clearLists()
            if (isCardView) {
                getCardSwipeUsersList(0, false)
            } else {
                getUsersList(0, true)
            }
           Log.i("NearByTab", "List 7")
            isFiltering = false
        } else {
            isFiltering = false
        }

        EventBus.getDefault().removeStickyEvent(NearByEvent::class.java)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun removeFriendOnRequestSend(position: RemoveUserRequestSendEvent) {

        var i = 0
        // The item count is read once before the loop; the first matching card is removed and the
        // loop ends there, so no index past the shrunken adapter is read.
        val l = if (adapter?.count != null) adapter?.count else 0
        while (i < l!!) {
            if (adapter != null && (adapter?.getItem(i)?.id != null || adapter?.getItem(i)?.id != "")) {

                // The adapter item's id is compared with the event's position field.
                if (adapter?.getItem(i)?.id == position.position) {
                    if (adapter != null) {
                        adapter?.remove(adapter?.getItem(i))
                    }
                    break
                }
            }

            i++
        }

        EventBus.getDefault().removeStickyEvent(RemoveUserRequestSendEvent::class.java)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)

    /**
     * Filters the list by the location in the received PopularCityBean.
     */
    fun onLocationEvent(popularCityBean: PopularCityBean) {


        // Only events with from == 0 are handled and removed. Events from other sources stay
        // sticky.
        if (popularCityBean.getFrom() == 0) {
            endScrollListener.reset()

            // Location filtering takes over paging in the scroll listener until another mode is
            // chosen.
            isFilteringViaLocation = true

            this.popularCityBean = popularCityBean

            clearLists()

            getFilteredUsers(0, popularCityBean, true)

            EventBus.getDefault().removeStickyEvent(PopularCityBean::class.java)
        }
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onBlockEvent(event: NearByReportEvent) {
        // Only the first user with the blocked id is removed. The event is cleared either way.
        if (event.isBlocked) {
            val size = usersList.size
            for (i in 0 until size) {
                if (usersList[i]!!.id == event.userId) {
                    usersList.removeAt(i)
                    if (homeUserRecycler != null && homeUserRecycler?.getAdapter() != null) {
                        homeUserRecycler?.getAdapter()?.notifyDataSetChanged();

                    }
                    break
                }
            }
        }
        EventBus.getDefault().removeStickyEvent(NearByReportEvent::class.java)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(locationPermission: LocationPermission) {

        // The home screen is notified, and the banner loses its permission prompt action.
        EventBus.getDefault().postSticky(LocationPermissionHome())
        requireView().findViewById<CustomTextView>(R.id.locationPermissionNeeded).setOnClickListener(null)


        if (appUtils!!.isGpsEnabled(activity)) {
            requireView().findViewById<CustomTextView>(R.id.locationPermissionNeeded).visibility = View.GONE

            // The first load happens only once. Setting shouldCallApi to "1" keeps this block from
            // running again.
            if ("" == sessionMngmnt?.shouldCallApi && "" != sessionMngmnt?.lat) {
                (parentFragment as HomeFragment).callApiNow()
                sessionMngmnt?.shouldCallApi = "1"
                if (activity != null) {
                    appUtils!!.scheduleJob(activity)
                }
            }
        } else {
            requireView().findViewById<CustomTextView>(R.id.locationPermissionNeeded).text = getString(R.string.please_enable_gps)
        }

        EventBus.getDefault().removeStickyEvent(LocationPermission::class.java)


    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onClearBadge(clearbadge: ClearBadge) {


        // Resets the unread badge for that id, and the list is redrawn to show it.
        ConversationSingleton.mConversationUnReadMessageCount.put(clearbadge.id, 0)
        if (homeUserRecycler != null && homeUserRecycler?.getAdapter() != null) {
            homeUserRecycler?.getAdapter()?.notifyDataSetChanged();

        }
        EventBus.getDefault().removeStickyEvent(ClearBadge::class.java)


    }

    /**
     * Clears both the list data and the card adapter so the two views start empty together.
     */
    private fun clearLists() {
        usersList.clear()
        if (adapter != null) {
            adapter?.clear()
        }
    }

    /**
     * This method fetch all users according to the applied filters
     *
     * @param filter
     */
    private fun getFilteredUsers(pageNo: Int, filter: FilterBean, showProgress: Boolean) {

        if (networkStatus?.isOnline(activity) != true) {
            //code to show error
            Log.d("NOINTERNETCONNECTION", "NearByFragment2")
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))

            return
        }
        try {
            val volleyRequest = VolleyCustomRequest(activity)
            volleyRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.usersList)
            volleyRequest.setServiceResultListener(this)


            val params = HashMap<String, String>()


            params["user_id"] = sessionMngmnt!!.userId
            params["latitude"] = sessionMngmnt!!.lat
            params["longitude"] = sessionMngmnt!!.lng
            // The same list endpoint is used everywhere. isFilter "1" marks a filtered request.
            params["type"] = "1"
            params["isFilter"] = "1"
            params["limit"] = limit.toString()
            params["offset"] = (limit * pageNo).toString()

            if (filter.lookingFor != null) {
                params["interested_gender_id"] = filter.lookingFor.toString()
            }
            if (filter.languagesSpoken != null) {
                params["language_spoken_ids"] = filter.languagesSpoken.toString()
            }
            if (filter.ageFrom != null) {
                params["age_from"] = filter.ageFrom.toString()
            }
            if (filter.ageTo != null) {
                params["age_to"] = filter.ageTo.toString()
            }
            if (filter.verifiedAndPremium != null) {
                params["is_verified_and_premium"] = filter.verifiedAndPremium.toString()
            }
            if (filter.bodyType != null) {
                params["body_type_id"] = filter.bodyType.toString()
            }

            if (filter.nationality != null) {
                params["country_id"] = filter.nationality.toString()
            }

            if (filter.locationCountry != null) {
                params["country"] = filter.locationCountry ?: ""
            }
            if (filter.locationCountry_short != null) {
                params["country_sort"] = filter.locationCountry_short ?: ""
            }
            if (filter.locationState != null) {
                params["state"] = filter.locationState ?: ""
            }
            if (filter.locationState_short != null) {
                params["state_sort"] = filter.locationState_short ?: ""
            }
            // A city equal to the localized "all" sends empty city fields, which leaves the
            // request at country or state level.
            if (filter.locationCity != null && filter.locationCity != getString(R.string.all)) {
                if (filter.locationCity != null) {
                    params["city_sort"] = filter.locationCity ?: ""
                }
                if (filter.locationCity != null) {
                    params["city"] = filter.locationCity ?: ""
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
                params["last_login"] = filter.lastOnline.toString()
            }
            if (filter.smoker != null) {
                params["smoking_type_id"] = filter.smoker.toString()
            }
            if (filter.drinker != null) {
                params["drinking_type_id"] = filter.drinker.toString()
            }
            if (filter.children != null) {
                // Children value "3" is sent as "3+".
                if (filter.children == "3")
                    params["children_count"] = filter.children + "+"

                else
                    params["children_count"] = filter.children.toString()
            }
            if (filter.ethnicity != null) {
                params["ethnicity_id"] = filter.ethnicity.toString()
            }
            // heightFeet is sent as the lower bound and heightInches as the upper bound.
            if (filter.heightFeet != null) {
                params["height_feet_from"] = filter.heightFeet.toString()
            }
            if (filter.heightInches != null) {
                params["height_feet_to"] = filter.heightInches.toString()
            }
            // is_vip is sent only when the VIP filter is "1".
            if (filter.filterVip != null && filter.filterVip == "1") {
                params["is_vip"] = filter.filterVip.toString()
            }

            logEvent("List Filter On NearBy Users List")

            volleyRequest.setParams(params)

            volleyRequest.executeRequest(codeGetUsers, showProgress)

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Filters by a chosen popular city. Only the location fields that are set are sent.
     */
    private fun getFilteredUsers(pageNo: Int, popularCityBean: PopularCityBean, showProgress: Boolean) {

        if (networkStatus?.isOnline(activity) != true) {
            //code to show error
            Log.d("NOINTERNETCONNECTION", "NearByFragment3")
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))

            return
        }
        try {
            val volleyRequest = VolleyCustomRequest(activity)
            volleyRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.usersList)
            volleyRequest.setServiceResultListener(this)


            val params = HashMap<String, String>()


            params["user_id"] = sessionMngmnt!!.userId
            params["type"] = "1"
            params["isFilter"] = "1"
            params["limit"] = limit.toString()
            params["offset"] = (limit * pageNo).toString()
            params["latitude"] = sessionMngmnt!!.lat
            params["longitude"] = sessionMngmnt!!.lng


            if (popularCityBean.country != null) {
                params["country"] = popularCityBean.country.toString()
            }
            if (popularCityBean.state != null) {
                params["state"] = popularCityBean.state.toString()
            }
            if (popularCityBean.city != null) {
                params["city"] = popularCityBean.city.toString()
            }


            logEvent("List Filter On NearBy Users List")

            volleyRequest.setParams(params)

            volleyRequest.executeRequest(codeGetUsers, showProgress)

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    private fun getUsersList(pageNo: Int, showProgress: Boolean?) {

        // With no activity attached, the request is still attempted. When offline, it only stops
        // the refresh indicator and shows no toast.
        if (activity != null && networkStatus?.isOnline(activity) != true) {
            //code to show error
            Log.d("getUsersList", "NearByFragment")
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null && requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing()) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setRefreshing(false)
            }

            return
        }
        try {
            val volleyRequest = VolleyCustomRequest(activity)
            volleyRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.usersList)
            volleyRequest.setServiceResultListener(this)


            val params = HashMap<String, String>()
            params["user_id"] = sessionMngmnt!!.userId
            params["latitude"] = sessionMngmnt!!.lat
            params["longitude"] = sessionMngmnt!!.lng
            params["type"] = "1"
            // Only the plain list request sends the device time zone id, for example
            // "America/New_York".
            params["time_zone"] = tomeZone

            params["limit"] = limit.toString()
            params["offset"] = (limit * pageNo).toString()

            volleyRequest.setParams(params)

            Log.d("NEWBIERESPONSE", "\n" +
                    " user_id" + sessionMngmnt!!.userId + "\n" +
                    "gender_id" + sessionMngmnt!!.keyUserGender + "\n" +
                    " type" + " 2" + "\n" +
                    " limit" + limit.toString() + "\n" +
                    " offset" + (limit * pageNo).toString())


            // The !! throws if null is passed for showProgress.
            volleyRequest.executeRequest(codeGetUsers, showProgress!!)

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    private val tomeZone: String
        get() {
            val tz = TimeZone.getDefault()
            return tz.id.toString()
        }

    /**
     * This method fetch users for card swipe
     *
     */
    private fun getCardSwipeUsersList(pageNo: Int, showProgress: Boolean?) {

        if (networkStatus?.isOnline(activity) == false) {
            //code to show error
            Log.d("NOINTERNETCONNECTION", "NearByFragment5")
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing() == true)

                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setRefreshing(false)

            return
        }
        try {
            val volleyRequest = VolleyCustomRequest(activity)
            volleyRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.usersList)
            volleyRequest.setServiceResultListener(this)


            val params = HashMap<String, String>()
            params["user_id"] = sessionMngmnt!!.userId
            params["latitude"] = sessionMngmnt!!.lat
            params["longitude"] = sessionMngmnt!!.lng
            params["type"] = "1"
            // Card requests add exclude_relationship "1".
            params["exclude_relationship"] = "1"

            params["limit"] = limit.toString()
            params["offset"] = (limit * pageNo).toString()

            volleyRequest.setParams(params)

            volleyRequest.executeRequest(codeGetCardSwipeUsers, showProgress!!)

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }


    /**
     * This method fetch all users according to the applied filters
     *
     * @param filter
     */
    private fun getCardSwipeUsersListFilter(pageNo: Int, filter: FilterBean, showProgress: Boolean) {

        if (networkStatus?.isOnline(activity) != true) {
            //code to show error
            Log.d("NOINTERNETCONNECTION", "NearByFragment6")
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing()) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.setRefreshing(false)
            }
            return
        }
        try {
            val volleyRequest = VolleyCustomRequest(activity)
            volleyRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.usersList)
            volleyRequest.setServiceResultListener(this)


            val params = HashMap<String, String>()


            params["user_id"] = sessionMngmnt!!.userId
            params["latitude"] = sessionMngmnt!!.lat
            params["longitude"] = sessionMngmnt!!.lng
            params["type"] = "1"
            params["isFilter"] = "1"
            params["exclude_relationship"] = "1"
            params["limit"] = limit.toString()
            params["offset"] = (limit * pageNo).toString()

            if (filter.lookingFor != null) {
                params["interested_gender_id"] = filter.lookingFor.toString()
            }
            if (filter.languagesSpoken != null) {
                params["language_spoken_ids"] = filter.languagesSpoken.toString()
            }
            if (filter.ageFrom != null) {
                params["age_from"] = filter.ageFrom.toString()
            }
            if (filter.ageTo != null) {
                params["age_to"] = filter.ageTo.toString()
            }
            if (filter.verifiedAndPremium != null) {
                params["is_verified_and_premium"] = filter.verifiedAndPremium.toString()
            }
            if (filter.bodyType != null) {
                params["body_type_id"] = filter.bodyType.toString()
            }

            if (filter.nationality != null) {
                params["country_id"] = filter.nationality.toString()
            }

            if (filter.locationCountry != null) {
                params["country"] = filter.locationCountry.toString()
            }
            // The card filter sends no state or short location codes. A city of "all" sends no
            // city at all.
            if (filter.locationCity != null && filter.locationCity != getString(R.string.all)) {
                if (filter.locationCity != null) {
                    params["city"] = filter.locationCity.toString()
                }
            }




            if (filter.lastOnline != null) {
                params["last_login"] = filter.lastOnline.toString()
            }
            if (filter.smoker != null) {
                params["smoking_type_id"] = filter.smoker.toString()
            }
            if (filter.drinker != null) {
                params["drinking_type_id"] = filter.drinker.toString()
            }
            // Unlike the list filter, "3" is sent here without a "+".
            if (filter.children != null) {
                params["children_count"] = filter.children.toString()
            }
            if (filter.ethnicity != null) {
                params["ethnicity_id"] = filter.ethnicity.toString()
            }
            if (filter.heightFeet != null) {
                params["height_feet_from"] = filter.heightFeet.toString()
            }
            if (filter.heightInches != null) {
                params["height_feet_to"] = filter.heightInches.toString()
            }
            if (filter.filterVip != null && filter.filterVip == "1") {
                params["is_vip"] = filter.filterVip.toString()
            }

            logEvent("CardView Filter On NearBy Users List")

            volleyRequest.setParams(params)

            volleyRequest.executeRequest(codeGetCardSwipeUsers, showProgress)

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    private fun logEvent(eventFrom: String) {
        val bundle = Bundle()

        // The filter-applied event is logged with the source appended, for example "... CardView
        // Filter On NearBy Users List".
        bundle.putString(ScreenNamesAndEvent.get.onSuccessfullApplyingFilter,
                ScreenNamesAndEvent.get.onSuccessfullApplyingFilter + " " + eventFrom)
        VipFirebaseAnalytics.getInstance().eventLog(activity, bundle, ScreenNamesAndEvent.get.onSuccessfullApplyingFilter)

    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageRefreshMessage(bean: RefreshHomeUnReadMessageCount) {
        Log.d("UnReadMessageCount", "EventBus NearBy Tab")
        try {

            if (homeUserRecycler != null && homeUserRecycler?.getAdapter() != null) {
                homeUserRecycler?.getAdapter()?.notifyDataSetChanged();

            }


        } catch (e: Exception) {

        }
        EventBus.getDefault().removeStickyEvent(RefreshHomeUnReadMessageCount::class.java)

    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun afterRateFriend(bean: EventBusRateUser) {
        try {

            for (i in usersList.indices) {
                val usersBean = usersList[i]
                if (bean.friendId != null && bean.friendId == usersBean.id) {

                    // The new rating is copied onto the first matching row, and then the list is
                    // redrawn.
                    usersBean.rate = bean.rating.toString()

                    if (homeUserRecycler != null && homeUserRecycler?.getAdapter() != null) {

                        homeUserRecycler?.getAdapter()?.notifyDataSetChanged();

                    }
                    break
                }
            }
        } catch (e: java.lang.Exception) {

        }
        EventBus.getDefault().removeStickyEvent(EventBusRateUser::class.java)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun manageUsersAfterBlockUser(bean: BlockStatusBean) {
        Log.d("Blocked User", "NearBy Fragment")
        try {
            for (i in usersList.indices) {

                // The row whose id equals the block event's sender is removed.
                if (usersList[i].id == bean.from) {

                    usersList.removeAt(i)

                    if (homeUserRecycler != null && homeUserRecycler?.getAdapter() != null) {
                        homeUserRecycler?.getAdapter()?.notifyDataSetChanged()

                    }

                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        EventBus.getDefault().removeStickyEvent(BlockStatusBean::class.java)
    }

    override fun onPause() {
        super.onPause()
        Log.i("NearByTab", "onPause")
    }


    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending slide-up so it does not run against a destroyed view.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null)
        }
    }
}
