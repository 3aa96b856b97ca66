/*
 * Shows a paged list of users from the server either as a vertical RecyclerView or as a swipeable
 * card stack, and turns card swipes into decline calls or opening chat messages. Every user fetch
 * is a Volley POST to the same usersList endpoint; a request code tells onResult which call
 * answered, and parseUsersData then fills usersList for the list or the card adapter for the
 * stack. The flags isFiltering, isFilteringViaLocation and isCardView are set by
 * setLayoutVisibility and the sticky EventBus handlers, and they choose which fetch
 * swipe-to-refresh and endless scrolling repeat. A right swipe stores a placeholder conversation
 * in the local database and posts the message through APIManager, whose replies come back to
 * isSuccess and isError. The card adapter is only created one second after the view, and until
 * then every null-safe call on adapterCardAdapter is skipped.
 */
package com.dortevik.home.newbie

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
import com.dortevik.home.HomeFragment
import com.dortevik.home.filter.FilterBean
import com.dortevik.home.nearBy.RemoveUserRequestSendEvent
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
 * Serves two callback interfaces: VolleyCustomRequest.ServiceResultListener delivers onResult and
 * onError for the user-list, friend-request and decline calls, while APIResponseInterface delivers
 * isSuccess and isError for the chat message sent through APIManager.
 */
class NewbieFragment : BaseFragment(), VolleyCustomRequest.ServiceResultListener,
    APIResponseInterface {
    /**
     * Reacts only to failures tagged SEND_MESSAGE_SERVER and reads errorMsg as JSON text.
     * errorStatusCode 4 shows a payment dialog when the session's keyUserType is "4" and a
     * payment_not_received notice otherwise; code 3 shows nothing; any other code shows the first
     * non-empty entry of "errors". For example {"errorStatusCode":7,"errors":["x"]} shows "x". Any
     * parse failure is caught and only printed.
     */
    override fun isError(errorMsg: Any?, serviceCode: Int, modifiedPosition: Int) {
        if (serviceCode == SEND_MESSAGE_SERVER) {
            try {
                val errorObj = JSONObject(errorMsg.toString())
                val errorCode = errorObj.optInt("errorStatusCode")
                if (errorCode == 4) {
                    if ("4" == sessionMngmnt?.keyUserType) {
                        val message = getString(R.string.your_subscription_has_expired)
                        showPaymentConfirmationDialog(message)
                    } else {
                        DialogManagerUtils.showConfirmation(
                            activity,
                            getString(R.string.payment_not_received)
                        )
                    }
                } else if (errorCode != 3) {
                    // A missing errorStatusCode reads as 0 through optInt, so it lands here as
                    // well; a missing or empty errors array shows no dialog.
                    val errorsArray = errorObj.optJSONArray("errors")
                    if (errorsArray != null && errorsArray.length() > 0) {
                        val error = errorsArray.optString(0)
                        if (!ValidationUtils.isFieldEmpty(error)) {
                            DialogManagerUtils.ShowConfirmation(activity, error)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Opens a confirmation dialog with Pay and Cancel buttons: Pay starts PaymentActivity, and
     * Cancel only dismisses the dialog.
     */
    private fun showPaymentConfirmationDialog(message: String) {
        DialogManagerUtils.showConfirmation(activity, message, null, true,
            DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        val intent = Intent(getActivity(), PaymentActivity::class.java)
                        startActivity(intent)
                    }
                    DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
                }
            }, getString(R.string.pay), getString(R.string.cancel))
    }

    /**
     * For SEND_MESSAGE_SERVER, reads the first element of the response's "data" array, relinks
     * local rows to the server's conversation id, and fills a ConversationUserBean and a
     * ConversationDetailBean from the returned fields. getString and getJSONArray throw
     * JSONException when a key is absent, and this method does not catch it.
     */
    override fun isSuccess(response: Any?, serviceCode: Int, modifiedPosition: Int) {
        if (serviceCode == SEND_MESSAGE_SERVER) {
            val datetime = System.currentTimeMillis()
            val dateHeader = DateFormatManger.getChatHeader(datetime)
            val jsonObject = JSONObject(response.toString())
            val message = jsonObject.getString("message")
            val dataObject = jsonObject.getJSONArray("data").getJSONObject(0)
            // The conversation id returned by the server applies to this receiver only; the field
            // stays empty so each later swipe gets its own placeholder insert in manageDateHeader.
            val mConversationId = dataObject.getString("conversationId")
            // The receiver is the first entry of the "members" array. It is kept untyped and
            // turned into text with toString wherever it is stored.
            val receiverId = dataObject.getJSONArray("members").get(0)

            val conversationUserBean = ConversationUserBean()
            conversationUserBean.conversationId = mConversationId
            conversationUserBean.lastMessage = dataObject.getString("body")
            conversationUserBean.lastMessageType = 0
            conversationUserBean.lastMessageTimestamp = dataObject.getString("timestamp")
            conversationUserBean.lastMessageId = dataObject.getString("_id")
            conversationUserBean.receiverId = receiverId.toString()
            Log.d("ReceiverID 5", conversationUserBean.receiverId)
            conversationUserBean.messageReadStatus = 1
            // Passes the placeholder id that manageDateHeader writes (the default_conversation_id
            // string) along with the server's id, so the rows saved before the reply arrived can
            // be tied to the real conversation.
            if (mDatabaseHelper != null) {
                mDatabaseHelper!!.updateConversationID(
                    getString(R.string.default_conversation_id),
                    mConversationId
                )
            }
            val conversationDetailBean = ConversationDetailBean()
            conversationDetailBean.date = DateFormatManger.getTimeOnly(datetime)
            conversationDetailBean.conversationId = mConversationId
            conversationDetailBean.timestamp = datetime
            conversationDetailBean.receiverId = receiverId.toString()
            conversationDetailBean.dateHeader = dateHeader
            conversationDetailBean.type = 0
            conversationDetailBean.messageId = dataObject.getString("_id")
            conversationDetailBean.mimeType = ""

            conversationDetailBean.body = dataObject.getString("body")
            val sessionMngmnt = sessionMngmnt
            conversationDetailBean.senderId = sessionMngmnt?.userId
            conversationDetailBean.readStatus = 1

        }
    }

    /**
     * List-mode view; it is visible while isCardView is false.
     */
    private var newbieRecycler: RecyclerView? = null
    /**
     * Rows for the list mode. They are filled only by parseUsersData with typeList "1" and emptied
     * by clearLists. The same instance is handed to NewbieUsersAdapter in setup, and each change
     * is followed by notifyDataSetChanged.
     */
    private var usersList: ArrayList<NewbieUsersBean> = ArrayList()

    /**
     * Card-mode view. The swiped card's position is taken from its topIndex.
     */
    private var cardStackView: CardStackView? = null
    /**
     * Created by reload one second after the view exists; card results are added here instead of
     * to usersList.
     */
    private var adapterCardAdapter: NewbieSwipeCardAdapter? = null
    private var progressLayout: LinearLayout? = null
    private var noData: LinearLayout? = null

    /**
     * Set from outside through isCard(). It only chooses between the "no more users" and "no user
     * found" texts in parseUsersData.
     */
    private var isCard: Boolean = false

    //Filters
    private var isFiltering: Boolean = false
    /**
     * Set by onLocationEvent. While isFiltering is false, it makes refresh and paging repeat the
     * city query instead of the plain list.
     */
    private var isFilteringViaLocation: Boolean = false
    /**
     * True after setLayoutVisibility(1) and false after any other value. It makes refresh, paging
     * and filter events use the card fetches.
     */
    private var isCardView: Boolean = false

    /**
     * Takes HomeFragment's newbie filter in onMessageEvent and feeds the card-mode filtered fetch.
     * List-mode filtered fetches read HomeFragment.filterBeans.newbieFilterBean directly.
     */
    private var filterBean: FilterBean = FilterBean()
    private var popularCityBean: PopularCityBean = PopularCityBean()

    /**
     * The request codes 1 to 4 let onResult tell the answering call apart. declineFriend is also
     * the name of a method; Kotlin chooses the property or the function by whether it is called.
     */
    private val codeGetNewbieRequests = 1
    private val codeSendRequest = 2
    private val declineFriend = 3
    private val codeGetCardSwipeUsers = 4
    /**
     * Tags the APIManager message send so that isSuccess and isError only act on their own reply.
     */
    private val SEND_MESSAGE_SERVER = 101
    /**
     * Not changed in this class, so manageDateHeader always fills the translation fields.
     */
    private var messageType = 0
    private var mConversationId = ""
    private var mApiManager: APIManager? = null
    private var mDatabaseHelper: DatabaseHelper? = null
    /**
     * Becomes 1 when the session language is "2" and 0 otherwise; manageDateHeader uses it to
     * choose which language field holds the message.
     */
    private var mAppSelectedlanguage = 0
    private val DELAY_TIME: Long = 10000
    /**
     * Page size for every user fetch; the offset is limit * page, so page 3 asks for rows starting
     * at 150.
     */
    private val limit = 50

    /**
     * Runs the delayed slide-up of the refresh banner from onResume. Its pending callbacks are
     * dropped in onDestroy and when the fragment is hidden, so the runnable does not reach
     * requireView afterwards.
     */
    private val mHandler: Handler? = Handler()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_newbie, container, false)
    }

    /**
     * The order matters: intiUI clears lists and resets paging, setup binds the views and adds the
     * scroll listener, and reload schedules the card adapter. Only then is the first page
     * requested, filtered when HomeFragment's newbie filter says so. The database helper and
     * APIManager are created later in this method; only swipes need them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        intiUI(view)
        setup(view)
        reload()
        if (HomeFragment.filterBeans.newbieFilterBean.shouldFilter()) {
            getFilteredUsers(0, HomeFragment.filterBeans.newbieFilterBean, false)
        } else {
            getUsersList(0, false)
        }


        // Requires the fragment to sit inside a HomeFragment, because the parentFragment cast
        // throws otherwise.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {

                    (parentFragment as HomeFragment).refresh()
                    // Restarts endless paging from the first page together with the refresh.
                    endScrollListener.reset()
                    // Setting isRefreshing to true here is what makes parseUsersData clear the old
                    // rows before adding the fresh page; without it, the refreshed results would
                    // be appended.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                        true
                    // The priority is: a filter, then a city selection, then card mode, then the
                    // plain list. Only page 0 is requested.
                    if (isFiltering) {
                        if (isCardView) {
                            getCardSwipeUsersListFilter(
                                0,
                                filterBean,
                                false
                            )
                        } else {
                            getFilteredUsers(0, HomeFragment.filterBeans.newbieFilterBean, false)
                        }
                    } else if (isFilteringViaLocation) {
                        getFilteredUsers(0, popularCityBean, false)
                    } else if (isCardView) {
                        getCardSwipeUsersList(0, false)
                    } else {
                        getUsersList(0, false)
                    }
                }
            })
        // Example: keyLanguage "2" gives 1, and manageDateHeader then stores the message in
        // messageInSpanish.
        mAppSelectedlanguage = if ("2" == sessionMngmnt?.keyLanguage) 1 else 0
        mDatabaseHelper = DatabaseHelper(activity)
        mApiManager = APIManager(context, this)

        VipFirebaseAnalytics.getInstance().setScreenName(
            activity,
            ScreenNamesAndEvent.get.NEWBIE_USERS_SCREEN, ""
        )

    }

    /**
     * Shows the pulltorefresh_newbie banner when the session's isRecentRefresh is set. When
     * isNewbieRefresh is set, the flag is cleared first, so the slide-down and the slide-up 2000
     * ms later happen once per request. The as Boolean cast throws if the session is null.
     */
    override fun onResume() {
        super.onResume()
        if (requireView().findViewById<LinearLayout>(R.id.pulltorefresh_newbie) != null) {
            var isRefresh = sessionMngmnt?.isRecentRefresh()
            if (isRefresh as Boolean) {
                requireView().findViewById<LinearLayout>(R.id.pulltorefresh_newbie).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.pulltorefresh_newbie).visibility =
                    View.GONE
            }
        }
        if (sessionMngmnt?.isNewbieRefresh()!!) {
            Log.i("onResume", "newbie")
            sessionMngmnt?.setIsNewbieRefresh(false)
            ViewAnimatorSlideUpDown.slideDown(requireView().findViewById<LinearLayout>(R.id.pulltorefresh_newbie))
            mHandler?.postDelayed(object : Runnable {
                override fun run() {
                    ViewAnimatorSlideUpDown.slideUp(requireView().findViewById<LinearLayout>(R.id.pulltorefresh_newbie))
                }
            }, 2000)
        }
    }

    /**
     * Binds the card stack and its swipe and click listener, then gives the recycler a vertical
     * LinearLayoutManager, the list adapter over usersList and the endless scroll listener.
     */
    private fun setup(view: View) {
        cardStackView = view.findViewById(R.id.newbie_card_stack_view)
        cardStackView!!.setCardEventListener(object : CardStackView.CardEventListener {
            override fun onCardDragging(percentX: Float, percentY: Float) {

            }

            // The swiped card is read at topIndex - 1; for example, after the first card is
            // swiped, topIndex is 1 and item 0 is used. A left swipe sends a decline; any other
            // direction sends the lets_start_chat message. In both cases the card is removed from
            // the adapter only afterwards, because declineFriend, manageDateHeader and
            // sendMessageToServer all read the card's fields from the adapter by that index. An
            // index outside the adapter is caught and only printed.
            override fun onCardSwiped(direction: SwipeDirection) {
                try {
                    if (direction == SwipeDirection.Left) {
                        declineFriend(cardStackView?.topIndex!! - 1)
                        if (adapterCardAdapter != null) adapterCardAdapter?.remove(
                            adapterCardAdapter!!.getItem(
                                cardStackView?.topIndex!! - 1
                            )
                        )
                    } else {
                        val messageStr: String = getString(R.string.lets_start_chat)
                        if (!ValidationUtils.isFieldEmpty(messageStr)) {

                            manageDateHeader(
                                messageStr,
                                "",
                                null,
                                "",
                                null,
                                cardStackView?.topIndex?.minus(1)
                            )
                        }
                        if (adapterCardAdapter != null) adapterCardAdapter?.remove(
                            adapterCardAdapter!!.getItem(
                                cardStackView?.topIndex!! - 1
                            )
                        )
                    }
                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                }

                // theEnd is hidden whenever the count is not 0. A null adapter gives null here,
                // which is also not 0.
                if (adapterCardAdapter?.count != 0) {
                    requireView().findViewById<LinearLayout>(R.id.theEnd).visibility =
                        View.GONE
                }
            }

            override fun onCardReversed() {

            }

            override fun onCardMovedToOrigin() {

            }

            // Opens the profile screen for the tapped card, passing its id, name, picture, age,
            // about text and mileWay as "distance". With no adapter, each extra is null.
            override fun onCardClicked(index: Int) {

                if (activity != null) {
                    val intent = Intent(context, UserProfileDetailActivity::class.java)
                    intent.putExtra("id", adapterCardAdapter?.getItem(index)?.id)
                    intent.putExtra("userName", adapterCardAdapter?.getItem(index)?.userName)
                    intent.putExtra("profileImage", adapterCardAdapter?.getItem(index)?.profilePic)
                    intent.putExtra("age", adapterCardAdapter?.getItem(index)?.age)
                    intent.putExtra("aboutMe", adapterCardAdapter?.getItem(index)?.aboutMe)
                    activity!!.startActivity(
                        intent.putExtra(
                            "distance",
                            adapterCardAdapter?.getItem(index)?.mileWay
                        )
                    )
                }
            }

        })

        newbieRecycler = view.findViewById(R.id.newbieRecycler) as RecyclerView
        val mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        newbieRecycler!!.layoutManager = mLayoutManager
        newbieRecycler!!.adapter = NewbieUsersAdapter(activity, usersList)
        newbieRecycler?.addOnScrollListener(endScrollListener)
    }


    /**
     * Posts a friend request from the session user to the card at topIndex; onResult handles the
     * reply under codeSendRequest. When offline it only shows a toast. Without an adapter,
     * friend_id becomes the text "null", because Kotlin's toString on null gives "null".
     */
    private fun sendRequest(topIndex: Int?) {
        if (!networkStatus?.isOnline(activity)!!) {
            Log.d("NOINTERNETCONNECTION", "NewbieFragment")
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
            return
        }
        try {
            val volleyCustomRequest = VolleyCustomRequest(activity)
            volleyCustomRequest.setMethodAndUrl(
                VolleyCustomRequest.POST,
                ApiUrls.get?.sendFriendRequest
            )
            volleyCustomRequest.setServiceResultListener(this)
            val manager = HashMap<String, String>()
            manager.put("user_id", sessionMngmnt?.userId.toString())
            manager.put("friend_id", adapterCardAdapter?.getItem(topIndex!!)?.id.toString())
            volleyCustomRequest.setParams(manager)
            volleyCustomRequest.executeRequest(codeSendRequest, false)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

    /**
     * Same shape as sendRequest, but it calls the declinefriend URL and tags the reply with the
     * declineFriend code, which onResult uses to refill an emptied card stack.
     */
    private fun declineFriend(topIndex: Int?) {
        if (!networkStatus?.isOnline(activity)!!) {
            Log.d("NOINTERNETCONNECTION", "NewbieFragment2")
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
            return
        }
        try {
            val volleyCustomRequest = VolleyCustomRequest(activity)
            volleyCustomRequest.setMethodAndUrl(
                VolleyCustomRequest.POST, ApiUrls.get?.declinefriend
            )
            volleyCustomRequest.setServiceResultListener(this)
            val manager = HashMap<String, String>()
            manager.put("user_id", sessionMngmnt?.userId.toString())
            manager.put("friend_id", adapterCardAdapter?.getItem(topIndex!!)?.id.toString())
            volleyCustomRequest.setParams(manager)
            volleyCustomRequest.executeRequest(declineFriend, false)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

    /**
     * Runs before reload, so adapterCardAdapter is usually still null here and only usersList is
     * cleared.
     */
    private fun intiUI(view: View) {
        clearLists()
        endScrollListener.reset()


        progressLayout = view.findViewById(R.id.progressLayout)
        noData = view.findViewById(R.id.noData)
    }

    /**
     * Shows the loading-more spinner when state is 1 and hides it for any other value.
     */
    private fun setLoadingMore(state: Int) {
        if (requireView().findViewById<CrystalPreloader>(R.id.loadingMore) != null) {
            if (state == 1)
                requireView().findViewById<CrystalPreloader>(R.id.loadingMore).visibility =
                    View.VISIBLE else requireView().findViewById<CrystalPreloader>(R.id.loadingMore).visibility =
                View.GONE
        }
    }

    /**
     * Builds a fresh card adapter with the application context from FacebookSdk rather than the
     * activity, stores it in the field and returns it.
     */
    private fun createUsersAdapter(): NewbieSwipeCardAdapter {
        adapterCardAdapter = NewbieSwipeCardAdapter(FacebookSdk.getApplicationContext())
        return adapterCardAdapter!!
    }

    /**
     * After 1000 ms, replaces the card adapter and attaches it to the stack. Cards held by an
     * earlier adapter are not carried over.
     */
    private fun reload() {

        Handler().postDelayed(object : Runnable {
            override fun run() {
                adapterCardAdapter = createUsersAdapter()
                cardStackView!!.setAdapter(adapterCardAdapter!!)
            }
        }, 1000)
    }

    /**
     * Collects the cards not yet swiped, from topIndex up to count - 1; for example, topIndex 2
     * with 5 cards gives items 2, 3 and 4. It throws if the stack or the adapter is null.
     */
    private fun extractRemainingUsersBeans(): LinkedList<NewbieUsersBean> {
        val list = LinkedList<NewbieUsersBean>()

        val i = cardStackView!!.topIndex
        val n = adapterCardAdapter!!.count
        var k: Int = i
        while (k < n) {
            list.add(adapterCardAdapter!!.getItem(k)!!)
            ++k
        }
        return list
    }

    /* Removes the user the event refers to from the card stack */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun removeFriendOnRequestSend(position: RemoveUserRequestSendEvent) {
        for (i in 0 until (adapterCardAdapter?.count ?: 0)) {
            if (adapterCardAdapter?.getItem(i)?.id == adapterCardAdapter?.getItem(i)?.id) {
                if (adapterCardAdapter?.getItem(i)?.id == position?.position) {
                    adapterCardAdapter?.remove(adapterCardAdapter?.getItem(i))
                    break
                }

            }
        }
        // Sticky events are delivered again to every new registration, so without this removal the
        // event would be replayed each time onStart registers the fragment. The other sticky
        // handlers below clear their events for the same reason.
        EventBus.getDefault().removeStickyEvent(RemoveUserRequestSendEvent::class.java)
    }


    /**
     * List-mode fetch: POSTs user_id, gender_id, type "2", limit and offset under
     * codeGetNewbieRequests, so the reply is appended to usersList. When offline it shows a toast
     * and stops the refresh spinner instead. The sessionMngmnt!! calls throw if there is no
     * session.
     */
    private fun getUsersList(page: Int, showDialog: Boolean) {
        if (!networkStatus?.isOnline(activity)!!) {
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing!!) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                        ?.setRefreshing(
                            false
                        )
                }
            }
            return
        }
        val volleyCustomRequest = VolleyCustomRequest(activity)
        volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get?.usersList)
        volleyCustomRequest.setServiceResultListener(this)
        val manager = HashMap<String, String>()
        manager.put("user_id", sessionMngmnt!!.userId)
        manager.put("gender_id", sessionMngmnt!!.keyUserGender)
        manager.put("type", "2")

        manager.put("limit", limit.toString())
        manager.put("offset", (limit * page).toString())

        Log.d(
            "NEWBIERESPONSE",
            "\n user_id" + sessionMngmnt!!.userId + "\n" +
                    "gender_id" + sessionMngmnt!!.keyUserGender +
                    "\n type" + " 2" +
                    "\n limit" + "" + limit.toString() +
                    "\n offset" + "" + (limit * page).toString()
        )
        volleyCustomRequest.setParams(manager)
        volleyCustomRequest.executeRequest(codeGetNewbieRequests, showDialog)
    }

    /**
     * Card-mode fetch. It matches getUsersList but adds exclude_relationship "1" and uses
     * codeGetCardSwipeUsers, whose reply clears the card adapter before parsing, so each card
     * fetch replaces the stack instead of extending it.
     */
    private fun getCardSwipeUsersList(page: Int, showDialog: Boolean) {
        if (!networkStatus?.isOnline(activity)!!) {
            Log.d("NOINTERNETCONNECTION", "NewbieFragment4")
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing!!) {
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                        ?.setRefreshing(
                            false
                        )
            }
            return
        }
        val volleyCustomRequest = VolleyCustomRequest(activity)
        volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get?.usersList)
        volleyCustomRequest.setServiceResultListener(this)
        val manager = HashMap<String, String>()
        manager.put("user_id", sessionMngmnt!!.userId)
        manager.put("gender_id", sessionMngmnt!!.keyUserGender)
        manager.put("type", "2")
        manager.put("limit", limit.toString())
        manager.put("offset", (limit * page).toString())
        manager.put("exclude_relationship", "1")

        volleyCustomRequest.setParams(manager)
        volleyCustomRequest.executeRequest(codeGetCardSwipeUsers, showDialog)
    }

    /**
     * Card-mode filtered fetch. It adds isFilter "1" and exclude_relationship "1", plus one
     * parameter for each FilterBean field that is not null, so unset filters are left out of the
     * request.
     */
    private fun getCardSwipeUsersListFilter(
        page: Int,
        filterBean: FilterBean,
        showDialog: Boolean
    ) {
        if (!networkStatus?.isOnline(activity)!!) {
            Log.d("NOINTERNETCONNECTION", "NewbieFragment5")
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing!!) {
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null)
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    ?.setRefreshing(
                        false
                    )
            }
            return
        }
        val volleyCustomRequest = VolleyCustomRequest(activity)
        volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get?.usersList)
        volleyCustomRequest.setServiceResultListener(this)
        val manager = HashMap<String, String>()
        manager.put("user_id", sessionMngmnt!!.userId)
        manager.put("gender_id", sessionMngmnt!!.keyUserGender)
        manager.put("type", "2")
        manager.put("isFilter", "1")
        manager.put("limit", limit.toString())
        manager.put("offset", (limit * page).toString())
        manager.put("exclude_relationship", "1")


        if (filterBean?.lookingFor != null) manager.put(
            "interested_gender_id",
            filterBean.lookingFor!!
        )
        if (filterBean?.languagesSpoken != null) manager.put(
            "language_spoken_ids",
            filterBean.languagesSpoken!!
        )
        if (filterBean?.ageFrom != null) manager.put(
            "age_from",
            filterBean.ageFrom!!
        )
        if (filterBean?.ageTo != null) manager.put(
            "age_to",
            filterBean.ageTo!!
        )
        if (filterBean?.verifiedAndPremium != null) manager.put(
            "is_verified_and_premium",
            filterBean.verifiedAndPremium!!
        )
        if (filterBean?.bodyType != null) manager.put(
            "body_type_id",
            filterBean.bodyType!!
        )
        if (filterBean?.nationality != null) manager.put(
            "country_id",
            filterBean.nationality!!
        )

        /*locations*/
        if (filterBean?.locationCountry != null) manager.put(
            "country",
            filterBean.locationCountry!!
        )
        // locationCity is compared with the localized R.string.all text, so choosing "all" sends
        // no city at all.
        if (filterBean?.locationCity != null && filterBean?.locationCity != getString(R.string.all)) manager.put(
            "city",
            filterBean.locationCity!!
        )

        if (filterBean?.lastOnline != null) manager.put(
            "last_login",
            filterBean.lastOnline!!
        )
        if (filterBean?.smoker != null) manager.put(
            "smoking_type_id",
            filterBean.smoker!!
        )
        if (filterBean?.drinker != null) manager.put(
            "drinking_type_id",
            filterBean.drinker!!
        )
        if (filterBean?.children != null) manager.put(
            "children_count",
            filterBean.children!!
        )
        if (filterBean?.ethnicity != null) manager.put(
            "ethnicity_id",
            filterBean.ethnicity!!
        )
        if (filterBean?.heightFeet != null) manager.put(
            "height_feet_from",
            filterBean.heightFeet!!
        )
        if (filterBean?.heightInches != null) manager.put(
            "height_feet_to",
            filterBean.heightInches!!
        )
        // is_vip is sent only when filterVip is exactly "1"; any other value leaves it out.
        if (filterBean?.filterVip != null && filterBean?.filterVip == "1") manager.put(
            "is_vip",
            filterBean.filterVip!!
        )

        logEvent("Cardview Filter On NewBie Tab")
        volleyCustomRequest.setParams(manager)
        volleyCustomRequest.executeRequest(codeGetCardSwipeUsers, showDialog)
    }

    // Here is the endScrollListener...
    private val endScrollListener: EndlessScrollListener =
        EndlessScrollListener(object : EndlessScrollListener.RefreshList {
            // Receives the next page index from the listener and shows the loading-more spinner.
            // It then repeats the fetch for the current mode. The card modes always ask for page
            // 0, and their reply replaces the stack's contents.
            override fun onRefresh(page: Int) {

                setLoadingMore(1)
                if (isFiltering) {
                    if (isCardView)
                        getCardSwipeUsersListFilter(0, filterBean, false)
                    else
                        getFilteredUsers(page, HomeFragment.filterBeans.newbieFilterBean, false)
                } else if (isFilteringViaLocation) {
                    getFilteredUsers(page, popularCityBean, false)
                } else if (isCardView) {
                    progressLayout?.visibility = View.VISIBLE
                    getCardSwipeUsersList(0, false)
                } else {
                    getUsersList(page, false)
                }
            }


        })

    /**
     * The spinner is hidden first, whatever the outcome. When status is 1, the request code routes
     * the reply. Any other status stops the refresh spinner, and only list fetches toast the
     * server's message. A JSONException also stops the spinner and shows the error view when the
     * list is empty.
     */
    override fun onResult(resultResponse: String?, requestCode: Int) {

        setLoadingMore(0)
        try {
            val jsonObject = JSONObject(resultResponse)
            if (jsonObject?.optInt("status", 0) == 1) {
                val jsonArray: JSONArray
                if (requestCode == codeGetNewbieRequests) {
                    Log.d("NEWBIERESPONSE", resultResponse.toString())
                    jsonArray = jsonObject.getJSONArray("data")
                    parseUsersData(jsonArray, "1")
                } else if (requestCode == codeSendRequest) {
                    // After a successful friend request or decline, an empty card stack asks the
                    // scroll listener to load more. adapterCardAdapter!! throws if the adapter has
                    // not been created yet.
                    if (adapterCardAdapter!!.count == 0) endScrollListener.loadMore()
                } else if (requestCode == declineFriend) {
                    if (adapterCardAdapter!!.count == 0) endScrollListener.loadMore()
                } else if (requestCode == codeGetCardSwipeUsers) {
                    // Clearing before parsing makes card results replace the stack; list results
                    // are appended instead.
                    adapterCardAdapter?.clear()
                    jsonArray = jsonObject.getJSONArray("data")
                    parseUsersData(jsonArray, "0")
                }
            } else {
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null)
                    if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing!!)
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                            ?.setRefreshing(
                                false
                            )
                if (requestCode == codeGetNewbieRequests) CustomToasts.get().warningToastShort(
                    activity,
                    jsonObject.optString("message")
                )
            }

        } catch (e: JSONException) {
            e.stackTrace
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null)
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing!!)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                        ?.setRefreshing(
                            false
                        )
            if (usersList.isEmpty()) {
                setSomeThingWentWrong()
            }
        }

    }

    /**
     * Clears HomeFragment's newbie filter, posts a sticky NewbieEvent and tells the parent that no
     * filter is applied, then switches mode: 1 means cards, anything else means the list. Posted
     * on the main thread while this fragment is registered, the event reaches onMessageEvent
     * directly inside postSticky, so that handler runs before the mode switch below and sees the
     * old isCardView.
     */
    fun setLayoutVisibility(layout: Int) {
        HomeFragment.filterBeans.newbieFilterBean.clear()

        EventBus.getDefault().postSticky(NewbieEvent())
        (parentFragment as HomeFragment).isFilterApplied(false)
        if (layout == 1) {
            endScrollListener.reset()
            progressLayout?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.theEnd).visibility = View.GONE
            if (isFiltering) {
                getCardSwipeUsersListFilter(0, filterBean, false)
            } else {
                getCardSwipeUsersList(0, false)
            }
            isCardView = true
            newbieRecycler!!.visibility = View.GONE
            cardStackView!!.visibility = View.VISIBLE

            // These visibility choices use the rows already loaded, because the fetch above has
            // not answered yet; parseUsersData sets them again when it does.
            if (usersList.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.theEnd).visibility = View.GONE
                noData?.visibility = View.VISIBLE

            } else if (cardStackView!!.topIndex == adapterCardAdapter?.getCount()) {
                noData?.visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.theEnd).visibility = View.GONE
                noData?.visibility = View.GONE
            }
            requireView().findViewById<LinearLayout>(R.id.theEnd).visibility = View.GONE
        } else {
            endScrollListener.reset()

            isCardView = false
            // The list mode always reloads from page 0 without a filter, after the endless
            // listener has been reset.
            getUsersList(0, false)
            newbieRecycler!!.visibility = View.VISIBLE
            cardStackView!!.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.theEnd).visibility = View.GONE
            if (usersList.isEmpty()) {
                noData?.visibility = View.VISIBLE
            } else noData?.visibility = View.GONE
        }
    }

    /**
     * Stops the refresh spinner. The error view appears only when no rows are loaded, so a failed
     * later page keeps the rows already shown.
     */
    override fun onError(
        errorResponse: String?,
        errormessage1: String?,
        errormessage2: String?,
        errorCode: Int,
        requestCode: Int
    ) {
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null)
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing!!)
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    ?.setRefreshing(
                        false
                    )
        if (usersList.isEmpty()) {
            setSomeThingWentWrong()
        }
    }


    /**
     * typeList "1" fills usersList and typeList "0" fills the card adapter. The method stops at
     * once if the layout has no swipe layout. During a pull-to-refresh it clears both lists and
     * ends the spinner before adding rows. Each entry needs payment_status.subscription_plan and
     * relationship_status objects, or getJSONObject throws into onResult's catch; other fields use
     * optString, which gives "" when a field is absent.
     */
    private fun parseUsersData(data: JSONArray, typeList: String) {

        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) == null) return
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing!!) {
            clearLists()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                false
        }
        // An empty page tells the endless listener to stop paging; any non-empty page re-enables
        // it.
        if (data.length() == 0) endScrollListener.noMorePages() else endScrollListener.notifyMorePages()


        for (i in 0 until data.length()) {
            val object1 = data.getJSONObject(i)
            val type =
                object1.getJSONObject("payment_status").getJSONObject("subscription_plan")
                    .optString("status")
            val relationshipStatus = object1.getJSONObject("relationship_status").optString("status")
            object1.getJSONObject("relationship_status").optString("conversation_id")
            val fullName = object1.optString("full_name")
            val genderId = object1.optString("gender_id")
            val userId = object1.optString("id")
            val userImage = object1.optString("user_image")
            val joinDateStatus = object1.optString("join_date_status")
            val joinedDate = appUtils.getFormattedDate(object1.optString("created_date"))
            // about_me arrives URL-encoded and is decoded as UTF-8; a malformed escape keeps the
            // raw text.
            val aboutMe = urlDecodedOrRaw(object1.optString("about_me"))
            val isOnline: String = object1.optString("is_online")
            val photoCount = object1.optString("photo_count")
            val city = object1.optString("city")
            val state = object1.optString("state")
            val country = object1.optString("country")
            val age = object1.optString("age")
            val isVerified = object1.optString("is_verified")
            val isVip = object1.optString("is_vip")

            val usersBean = NewbieUsersBean(
                fullName,
                genderId,
                userId,
                userImage,
                joinDateStatus,
                joinedDate,
                aboutMe,
                isOnline,
                photoCount,
                city,
                state,
                country,
                age,
                isVerified,
                isVip,
                "",
                type,
                relationshipStatus,
                ""
            )
            usersBean.mileWay = object1.optString("distance")
            // contains relies on NewbieUsersBean's equals to skip repeats in the list. Cards are
            // added without this check.
            if (!usersList.contains(usersBean)) {
                if (typeList == "1") {
                    usersList.add(usersBean)
                }
            }
            if (typeList == "0") adapterCardAdapter?.add(usersBean)

        }

        if (newbieRecycler?.adapter != null) newbieRecycler?.adapter?.notifyDataSetChanged()
        adapterCardAdapter?.notifyDataSetChanged()

        val count: Int = adapterCardAdapter?.count ?: 0

        // The no-data text is set on every parse, even when the no-data view ends up hidden.
        if (isCard) {
            requireView().findViewById<CustomTextView>(R.id.noDataText)
                .setText(getString(R.string.no_more_user_found))
        } else {
            requireView().findViewById<CustomTextView>(R.id.noDataText)
                .setText(getString(R.string.no_user_found))
        }
        progressLayout?.visibility = View.GONE


        // The list's emptiness decides noData first. For card results, the block below then
        // overrides it from the adapter count. theEnd is hidden in every branch.
        if (usersList.isEmpty()) {
            noData?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.theEnd)?.visibility = View.GONE
        } else {
            noData?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.theEnd)?.visibility = View.GONE
        }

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

    /**
     * Replaces the empty-state text with the "pull again" message and shows it in place of the
     * progress view.
     */
    private fun setSomeThingWentWrong() {
        progressLayout?.visibility = View.GONE
        noData?.visibility = View.VISIBLE

        requireView().findViewById<CustomTextView>(R.id.noDataText)
            ?.setText(getString(R.string.something_went_wrong_pull_again))
    }


    /**
     * True only when the stack exists and is currently visible.
     */
    fun isCardStackVisible(): Boolean {
        return cardStackView != null && cardStackView!!.visibility == View.VISIBLE
    }

    /**
     * Registering in onStart and unregistering in onStop means sticky events posted while the
     * fragment was stopped arrive on the next onStart.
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
     * Reads HomeFragment's newbie filter; shouldFilter!! throws if that flag is null. When
     * filtering is on, it clears the rows and fetches filtered page 0 for the current mode,
     * showing a dialog in list mode. When filtering is off but was on before, it clears and
     * reloads: card mode calls getCardSwipeUsersListFilter with the current bean, and list mode
     * calls getUsersList. isFiltering ends false.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NewbieEvent) {
        filterBean = HomeFragment.filterBeans.newbieFilterBean
        (parentFragment as HomeFragment).isFilterApplied(filterBean.shouldFilter!!)
        endScrollListener.reset()
        if (filterBean.shouldFilter == true) {
            isFiltering = true
            clearLists()
            if (isCardView)
                if (isFiltering)
                    getCardSwipeUsersListFilter(0, filterBean, false)
                else
                    getCardSwipeUsersList(0, false)
            else
                getFilteredUsers(0, filterBean, true)
        } else {
            if (isFiltering) {
                clearLists()
                if (isCardView)
                    getCardSwipeUsersListFilter(0, filterBean, false)
                else
                    getUsersList(0, true)
            }
            isFiltering = false
        }
        EventBus.getDefault().removeStickyEvent(NewbieEvent::class.java)
    }

    /**
     * Only events whose from is 4 are handled and consumed. Any other PopularCityBean stays sticky
     * for another subscriber.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onLocationEvent(popularCityBean: PopularCityBean) {

        if (popularCityBean.from == 4) {
            endScrollListener.reset()
            isFilteringViaLocation = true
            clearLists()
            // The city query uses the list request code, so its rows fill usersList.
            getFilteredUsers(0, popularCityBean, true)
            EventBus.getDefault().removeStickyEvent(PopularCityBean::class.java)
        }
    }


    /**
     * Acts only on blocked reports and removes the first list row with the reported id. break
     * stops the loop right after removeAt, so indices shifted by the removal are never visited.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onBlockEvent(reportEvent: NewbieReportEvent) {
        if (reportEvent.isBlocked()) {
            for (i in 0 until usersList.size) {
                if (usersList.get(i).id.equals(reportEvent.getUserId())) {
                    usersList.removeAt(i)
                    if (newbieRecycler?.adapter != null) newbieRecycler?.adapter?.notifyDataSetChanged()
                    break
                }
            }
        }
        EventBus.getDefault().removeStickyEvent(NewbieReportEvent::class.java)
    }

    /**
     * Empties both the list rows and, once it exists, the card adapter.
     */
    private fun clearLists() {
        usersList.clear()
        if (adapterCardAdapter != null) adapterCardAdapter?.clear()
    }

    /**
     * List-mode filtered fetch. Unlike the card variant, it sends no gender_id or
     * exclude_relationship, and it adds the short country and state forms. Its reply uses
     * codeGetNewbieRequests, so rows are appended to usersList.
     */
    private fun getFilteredUsers(page: Int, filterBean: FilterBean, showDialog: Boolean) {
        if (!networkStatus?.isOnline(activity)!!) {
            Log.d("NOINTERNETCONNECTION", "NewbieFragment6")
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
            return
        }
        val volleyCustomRequest = VolleyCustomRequest(activity)
        volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get?.usersList)
        volleyCustomRequest.setServiceResultListener(this)
        val manager = HashMap<String, String>()
        manager.put("user_id", sessionMngmnt!!.userId)
        manager.put("type", "2")

        manager.put("isFilter", "1")
        manager.put("limit", limit.toString())
        manager.put("offset", (limit * page).toString())

        if (filterBean?.lookingFor != null) manager.put(
            "interested_gender_id",
            filterBean.lookingFor!!
        )
        if (filterBean?.languagesSpoken != null) manager.put(
            "language_spoken_ids",
            filterBean.languagesSpoken!!
        )
        if (filterBean?.ageFrom != null) manager.put(
            "age_from",
            filterBean.ageFrom!!
        )
        if (filterBean?.ageTo != null) manager.put(
            "age_to",
            filterBean.ageTo!!
        )
        if (filterBean?.verifiedAndPremium != null) manager.put(
            "is_verified_and_premium",
            filterBean.verifiedAndPremium!!
        )
        if (filterBean?.bodyType != null) manager.put(
            "body_type_id",
            filterBean.bodyType!!
        )
        if (filterBean?.nationality != null) manager.put(
            "country_id",
            filterBean.nationality!!
        )


        if (filterBean?.locationCountry != null) manager.put(
            "country",
            (filterBean.locationCountry!!)
        )

        if (filterBean?.locationCountry_short != null) manager.put(
            "country_sort",
            (filterBean.locationCountry_short!!)
        )

        if (filterBean?.locationState != null) manager.put(
            "state",
            (filterBean.locationState!!)
        )

        if (filterBean?.locationState_short != null) manager.put(
            "state_sort",
            (filterBean.locationState_short!!)
        )

        // When locationCity equals the localized "all" text, city and city_sort are sent as empty
        // strings instead of being left out; a null locationCity sends neither.
        if (filterBean?.locationCity != null && filterBean?.locationCity != getString(R.string.all)) {

            if (filterBean?.locationCity != null) manager.put(
                "city_sort",
                (filterBean.locationCity!!)
            )

            if (filterBean?.locationCity != null) manager.put(
                "city",
                (filterBean.locationCity!!)
            )
        } else {

            if (filterBean?.locationCity != null) manager.put(
                "city_sort",
                ("")
            )

            if (filterBean?.locationCity != null) manager.put(
                "city",
                ("")
            )
        }


        if (filterBean?.lastOnline != null) manager.put(
            "last_login",
            filterBean.lastOnline!!
        )
        if (filterBean?.smoker != null) manager.put(
            "smoking_type_id",
            filterBean.smoker!!
        )
        if (filterBean?.drinker != null) manager.put(
            "drinking_type_id",
            filterBean.drinker!!
        )
        if (filterBean?.children != null) {


            // Example: children "3" goes out as "3+", while "1" or "2" are sent unchanged.
            if (filterBean.children == ("3")) {
                manager.put(
                    "children_count",
                    filterBean.children + "+"
                )
            } else {
                manager.put(
                    "children_count",
                    filterBean.children!!
                )
            }
        }

        if (filterBean?.ethnicity != null) manager.put(
            "ethnicity_id",
            filterBean.ethnicity!!
        )
        if (filterBean?.heightFeet != null) manager.put(
            "height_feet_from",
            filterBean.heightFeet!!
        )
        if (filterBean?.heightInches != null) manager.put(
            "height_feet_to",
            filterBean.heightInches!!
        )
        if (filterBean?.filterVip != null && filterBean?.filterVip == "1") manager.put(
            "is_vip",
            filterBean.filterVip!!
        )

        logEvent("Listview Filter On NewBie Tab")

        volleyCustomRequest.setParams(manager)
        volleyCustomRequest.executeRequest(codeGetNewbieRequests, showDialog)
    }

    /**
     * Overload chosen by the static type PopularCityBean. It sends the session's latitude and
     * longitude plus country, state and city when each is set. Its reply also goes to usersList.
     */
    private fun getFilteredUsers(page: Int, popularCityBean: PopularCityBean, showDialog: Boolean) {
        if (!networkStatus?.isOnline(activity)!!) {
            Log.d("NOINTERNETCONNECTION", "NewbieFragment7")
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
            return
        }
        val volleyCustomRequest = VolleyCustomRequest(activity)
        volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get?.usersList)
        volleyCustomRequest.setServiceResultListener(this)
        val manager = HashMap<String, String>()
        manager.put("user_id", sessionMngmnt!!.userId)
        manager.put("type", "2")
        manager.put("isFilter", "1")
        manager.put("limit", limit.toString())
        manager.put("offset", (limit * page).toString())
        manager.put("latitude", sessionMngmnt!!.lat)
        manager.put("longitude", sessionMngmnt!!.lng)

        if (popularCityBean?.country != null) manager.put("country", popularCityBean.country!!)
        if (popularCityBean?.state != null) manager.put("state", popularCityBean.state!!)
        if (popularCityBean?.city != null) manager.put("city", popularCityBean.city!!)
        volleyCustomRequest.setParams(manager)
        logEvent("Listview Filter On NewBie Tab")

        volleyCustomRequest.executeRequest(codeGetNewbieRequests, showDialog)
    }


    /**
     * Redraws the list so rows pick up the new unread count; any exception during the redraw is
     * ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageRefreshMessage(bean: RefreshHomeUnReadMessageCount) {
        Log.d("UnReadMessageCount", "EventBus NearBie Tab")
        try {
            if (newbieRecycler?.adapter != null) newbieRecycler?.adapter?.notifyDataSetChanged()
        } catch (ex: Exception) {

        }
        EventBus.getDefault().removeStickyEvent(RefreshHomeUnReadMessageCount::class.java)
    }

    /**
     * Drops the pending banner slide-up queued on mHandler.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null)
        }
    }

    /**
     * When the fragment stops being visible to the user, the pending banner animation is dropped.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            if (mHandler != null && mHandler != null) {
                mHandler.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * Only affects which no-data text parseUsersData shows.
     */
    fun isCard(value: Boolean) {
        this.isCard = value
    }

    /**
     * Removes the first list row whose id equals the blocking event's from value, then clears the
     * sticky event. Failures are caught and printed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun manageUsersAfterBlockUser(bean: BlockStatusBean) {
        Log.d("Blocked User", "Newbie Fragment")
        try {
            for (i in 0 until usersList.size) {
                if (usersList[i].id.equals(bean.getFrom())) {
                    usersList.removeAt(i)
                    if (newbieRecycler?.adapter != null) newbieRecycler?.adapter?.notifyDataSetChanged()
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        EventBus.getDefault().removeStickyEvent(BlockStatusBean::class.java)
    }

    /**
     * Builds the local message for the swiped card at position; receiverId is null when position
     * is null. Nothing is stored or sent without a network connection. Online, and with no known
     * conversation id, it first inserts a conversation row under the placeholder
     * default_conversation_id. The message row's database id is then kept as text in localDBId
     * before sendMessageToServer runs.
     */
    private fun manageDateHeader(
        messageStr: String, localIdStr: String, filePath: File?, mimeType: String,
        location: LocationBean?, position: Int?
    ) {
        val datetime = System.currentTimeMillis()
        val dateHeader = DateFormatManger.getChatHeader(datetime)
        val detailBean = ConversationDetailBean()
        detailBean.date = DateFormatManger.getTimeOnly(datetime)
        detailBean.body = messageStr
        detailBean.senderId = sessionMngmnt!!.userId
        detailBean.conversationId = ""
        detailBean.timestamp = datetime
        detailBean.receiverId = position?.let { adapterCardAdapter?.getItem(it)?.id.toString() }
        if (filePath != null) {
            detailBean.localFilePath = filePath.absolutePath
        }
        detailBean.dateHeader = dateHeader
        detailBean.mimeType = mimeType
        detailBean.type = 0
        if (messageType == 0) {
            detailBean.setIsTranslated(0)
            detailBean.currentLanguage = mAppSelectedlanguage
            // Example: with mAppSelectedlanguage 1 the text goes to messageInSpanish; with 0 it
            // goes to messageInEnglish.
            if (mAppSelectedlanguage == 1) detailBean.messageInSpanish =
                messageStr else detailBean.messageInEnglish = messageStr
        }
        if (location != null) {
            detailBean.locationDetail = location.locationDetail
            detailBean.latitude = location.latitude
            detailBean.longitude = location.longitude
        }

        if (NetworkConnectionInfo.checkNetworkConnection(activity)) {
            if (mConversationId == "") {
                detailBean.conversationId = getString(R.string.default_conversation_id)
                val conversationUserBean = ConversationUserBean()
                conversationUserBean.conversationId = detailBean.conversationId
                conversationUserBean.lastMessage = messageStr
                conversationUserBean.lastMessageType = 0
                conversationUserBean.lastMessageTimestamp = ""
                conversationUserBean.lastMessageId = detailBean.conversationId
                conversationUserBean.receiverId = detailBean.receiverId
                Log.d("ReceiverID 6", conversationUserBean.receiverId)
                mDatabaseHelper?.insertUserInDatabaseWithoutConversationID(
                    conversationUserBean
                )
            }
            detailBean.localDBId = mDatabaseHelper?.insertConversationDetail(detailBean, false).toString()
            sendMessageToServer(messageStr, filePath, detailBean, position)
        }
    }

    /**
     * Builds every field as a multipart text part; no file part is sent. The key array and the
     * body array list 17 entries in matching order, so "_id" pairs with the sender id, "body" with
     * the message, "conversationId" with an empty part and "members" with the receiver's id. A new
     * key needs its body at the same index.
     */
    private fun sendMessageToServer(
        messageStr: String,
        filePath: File?,
        detailBean: ConversationDetailBean,
        position: Int?
    ) {
        val body: MultipartBody.Part? = null
        val nameBody =
            RequestBody.create(MediaType.parse("multipart/form-data"), sessionMngmnt!!.userName)
        val senderProfilePicBody = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            sessionMngmnt!!.userImage
        )
        val thumbnailBody = RequestBody.create(MediaType.parse("multipart/form-data"), "")
        val durationBody =
            RequestBody.create(MediaType.parse("multipart/form-data"), detailBean.duration.toString())
        val senderIdBody = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            sessionMngmnt!!.userId
        )
        val receiverBody = RequestBody.create(MediaType.parse("multipart/form-data"), messageStr)
        val requestBody2 = RequestBody.create(MediaType.parse("multipart/form-data"), "")
        val receiverIdBody = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            position?.let { adapterCardAdapter?.getItem(it)?.id.toString() }
        )
        val receiverNameBody = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            position?.let { adapterCardAdapter?.getItem(it)?.userName.toString() }
        )
        val requestBody5 = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            position?.let { adapterCardAdapter?.getItem(it)?.id.toString() }
        )
        // Chooses the receiver type from the sender's own type: "3" when keyUserType is "4",
        // otherwise "4". The session's own value goes out as senderType.
        val userType = if (sessionMngmnt?.keyUserType == "4") {
            "3"
        } else {
            "4"
        }
        val requestBody6 = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            sessionMngmnt?.keyUserType
        )
        val requestBody7 = RequestBody.create(MediaType.parse("multipart/form-data"), userType)
        val requestBody8 = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            position?.let { adapterCardAdapter?.getItem(it)?.profilePic.toString() }
        )
        // isPaid reads the card's isSubscribed when the sender's type is "3", and the sender's own
        // subscription otherwise. "1" becomes "true" and anything else becomes "false"; for
        // example, type "3" with a card isSubscribed of "1" gives "true".
        val receiverPremiumBody = RequestBody.create(
            MediaType.parse("multipart/form-data"), if (if (sessionMngmnt?.keyUserType == "3")
                position?.let { adapterCardAdapter?.getItem(it)?.isSubscribed } == "1"
            else
                sessionMngmnt?.getIsSubscribed() == "1"
            ) {
                "true"
            } else {
                "false"
            }
        )
        // Absent location fields are sent as empty strings, so the lat, long and location_detail
        // keys are always present.
        val latitudeBody =
            RequestBody.create(MediaType.parse("multipart/form-data"), detailBean.latitude ?: "")
        val longitudeBody =
            RequestBody.create(MediaType.parse("multipart/form-data"), detailBean.longitude ?: "")
        val locationDetailBody =
            RequestBody.create(MediaType.parse("multipart/form-data"), detailBean.locationDetail ?: "")

        val requestBodyHashMap = CreateHashMap.createMultiPartHashMap(
            arrayOf(
                "_id", "receiverId", "body", "conversationId", "members",
                "duration", "name", "receiverName", "senderProfilePic", "thumbnail", "lat", "long",
                "location_detail",  "receiverType", "senderType", "receiverImageUrl",
                "isPaid"
            ),
            arrayOf(
                senderIdBody, receiverIdBody, receiverBody, requestBody2, requestBody5,
                durationBody, nameBody, receiverNameBody, senderProfilePicBody, thumbnailBody, latitudeBody,
                longitudeBody, locationDetailBody, requestBody7, requestBody6,
                requestBody8, receiverPremiumBody
            )
        )
        // The reply comes back to isSuccess or isError tagged SEND_MESSAGE_SERVER.
        if (mApiManager != null) {
            mApiManager?.makeRequestToSendMessage(
                requestBodyHashMap, body, null, SEND_MESSAGE_SERVER,
                detailBean.adapterPosition, detailBean
            )
        }
    }

    /**
     * Logs an analytics event under onSuccessfullApplyingFilter, whose value is that name, a space
     * and the given text, for example the name followed by " Listview Filter On NewBie Tab".
     */
    private fun logEvent(event: String) {
        val bundle = Bundle()
        bundle.putString(
            ScreenNamesAndEvent.get.onSuccessfullApplyingFilter,
            ScreenNamesAndEvent.get.onSuccessfullApplyingFilter + " " + event
        )
        VipFirebaseAnalytics.getInstance().eventLog(
            activity, bundle,
            ScreenNamesAndEvent.get.onSuccessfullApplyingFilter
        )
    }

}
