/*
 * Shows the signed-in user's matches as a paged list and handles the block, chat and
 * profile-detail actions that MyMatchesAdapter reports for each row. Every network reply arrives
 * in onResult, which branches on the request code. A list page is parsed into the shared list. A
 * block reply removes the row and tells other screens through sticky EventBus events and the
 * socket. A payment-registration reply marks the match as paid and then opens the chat or the
 * details page. selectedPosition, set by each row action, links a later dialog, purchase or server
 * reply back to its row.
 */
package com.dortevik.home.myMatches

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.SkuDetails
import com.anjlab.android.iab.v3.TransactionDetails
import com.crystal.crystalpreloaders.widgets.CrystalPreloader
import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.baseClasses.BaseFragment
import com.dortevik.beans.PaymentMyMatchesFragmentEvent
import com.dortevik.beans.PaymentStatus
import com.dortevik.chat.activityies.ConversationActivity3
import com.dortevik.chat.bean.BlockStatusBean
import com.dortevik.chat.bean.RefreshHomeUnReadMessageCount
import com.dortevik.chat.database.DatabaseHelper
import com.dortevik.chat.socket.SocketEmitter
import com.dortevik.home.HomeFragment
import com.dortevik.home.VipReportEvent
import com.dortevik.home.nearBy.NearByReportEvent
import com.dortevik.home.newbie.NewbieReportEvent
import com.dortevik.home.onlineUsers.OnlineReportEvent
import com.dortevik.home.userDetails.UserProfileDetailActivity
import com.dortevik.me.RefreshMyMatches
import com.dortevik.network.NetworkStatus
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.EndlessScrollListener
import com.dortevik.utils.NotificationUtils
import com.dortevik.utils.RemovePush
import com.dortevik.utils.ScreenNamesAndEvent
import com.dortevik.views.CustomTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class MyMatchesFragment : BaseFragment(), VolleyCustomRequest.ServiceResultListener, MyMatchesAdapter.OnChatAction,
		HomeFragment.OnMyContactClick {

	/**
	 * The adapter is built on this same ArrayList instance, so every change here must be followed
	 * by a notify call for the rows to update.
	 */
	private val list: ArrayList<MyMatchesBean> = ArrayList()
	/**
	 * Page size; the request offset is limit * pageNo, so page 2 asks for rows starting at offset
	 * 40.
	 */
	private val limit = 20

	/**
	 * Request codes are passed to executeRequest and handed back to onResult, which uses them to
	 * tell the replies apart.
	 */
	private val codeGetMyMatches = 1
	private val codeForBlockUser = 4
	private val codeChatRegisterOnServer = 2
	private val codeSeeDetails = 3
	/**
	 * Chosen by onCardClicked or onChatClicked before a purchase, so that
	 * registerPurchaseOnServer's reply runs the details branch or the chat branch of onResult.
	 */
	private var codeRegisterOnServer = 3


	private var adapter: MyMatchesAdapter? = null
	private var myMatchesRecycler: RecyclerView? = null
	private var noData: LinearLayout? = null
	/**
	 * Index into list of the row last acted on; it is read again when the server reply or dialog
	 * button arrives later.
	 */
	private var selectedPosition: Int = 0
	private var progressLayout: LinearLayout? = null
	private var bp: BillingProcessor? = null
	/**
	 * Set only by onFriendBlocked and read in the block branch of onResult for the events, socket
	 * emit and database update.
	 */
	private var selectedFriendId = ""
	/**
	 * Billing product bought from the payment dialog and consumed after the server accepts it, so
	 * it can be bought again for another match.
	 */
	private val productId = "android.purchase.chat"
	/**
	 * Sent as transaction_type when a purchase is registered; both click handlers reset it to "2".
	 */
	private var transactionType: String = "2"
	/**
	 * Overwritten for every parsed item; each bean gets the instance built in its own loop pass.
	 */
	private var paymentStatus: PaymentStatus? = null

	// Loads the next page when the list is scrolled to its end
	private val endScrollListener = EndlessScrollListener(object : EndlessScrollListener.RefreshList {
		override fun onRefresh(pageNo: Int) {
			// Shows the footer spinner before the request; onResult and onError hide it again.
			setLoadingMore(1)
			getUserMatchesList(pageNo)
		}
	})


	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_my_matches, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The parent must be HomeFragment, because the cast fails otherwise; its billing processor
		// is shared rather than created here.
		bp = (parentFragment as HomeFragment).bp
		(parentFragment as HomeFragment).initOnMyContactClick(this)


		intiUI(view)
		RemovePush.removeNotification(activity, NotificationUtils.ACCEPT_FRIEND_REQUEST)
		VipFirebaseAnalytics.getInstance().setScreenName(activity, ScreenNamesAndEvent.get.MY_CONTACTS_SCREEN, "")


	}

	/**
	 * Clears the list and paging state first, so a recreated view always starts again from page 0.
	 */
	private fun intiUI(view: View) {
		list.clear()
		endScrollListener.reset()

		progressLayout = view.findViewById(R.id.progressLayout)
		noData = view.findViewById(R.id.noData)

		myMatchesRecycler = view.findViewById(R.id.myMatchesRecycler)
		val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
		myMatchesRecycler?.layoutManager = layoutManager

		adapter = MyMatchesAdapter(activity, list)
		adapter?.setOnChatActionListener(this)

		myMatchesRecycler?.adapter = adapter
		myMatchesRecycler?.addOnScrollListener(endScrollListener)

		getUserMatchesList(0)
		// Pull-to-refresh leaves isRefreshing true until page 0 returns, and parseMyMatchesData
		// uses that flag to clear the old rows only once new data has arrived.
		requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
			(parentFragment as HomeFragment).refresh()
			endScrollListener.reset()
			requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
			getUserMatchesList(0)
		}
	}

	/**
	 * Passing 1 shows the loading-more spinner, and any other value hides it.
	 */
	private fun setLoadingMore(show: Int) {
		if (requireView().findViewById<CrystalPreloader>(R.id.loadingMore) != null) {
			if (show == 1)
				requireView().findViewById<CrystalPreloader>(R.id.loadingMore).visibility = View.VISIBLE
			else
				requireView().findViewById<CrystalPreloader>(R.id.loadingMore).visibility = View.GONE
		}
	}

	/**
	 * Posts user_id, limit and offset, and adds latitude and longitude only when the session holds
	 * a non-empty value; when offline it stops any refresh spinner and shows a toast instead of
	 * sending.
	 */
	private fun getUserMatchesList(pageNo: Int) {

		val mNetworkStatus = networkStatus
		if (mNetworkStatus != null && mNetworkStatus.isOnline(activity)) {

			val volleyCustomRequest = VolleyCustomRequest(activity)
			volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.myMatchesRequest)
			volleyCustomRequest.setServiceResultListener(this)
			val map = HashMap<String, String>()
			map["user_id"] = sessionMngmnt?.userId ?: ""
			val lat: String? = sessionMngmnt?.lat
			val lon: String? = sessionMngmnt?.lng
			if (lat != null && lat != "") {
				map["latitude"] = lat
			}
			if (lon != null && lon != "")
				map["longitude"] = lon

			map["limit"] = limit.toString()
			// Example: pageNo 0 gives offset 0, and pageNo 3 gives offset 60.
			map["offset"] = (limit * pageNo).toString()
			volleyCustomRequest.setParams(map)
			volleyCustomRequest.executeRequest(codeGetMyMatches, false)
		} else {
            if(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null){
                if(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing){
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                }
            }
			CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
			Log.d("NOINTERNETCONNECTION","MyMatchesFragment")
		}
	}

	override fun onResult(resultResponse: String?, requestCode: Int) {
		// Without a view only the list reply is dropped; purchase and block replies still finish.
		if (view == null && requestCode == codeGetMyMatches) return
		// Hides the footer spinner for every kind of reply, not only for list pages.
		if (view != null) setLoadingMore(0)
		try {
			val jsonObject = JSONObject(resultResponse)
			// Only status 1 counts as success; any other status shows the server's message as a
			// toast with HTML tags stripped.
			if (jsonObject.optInt("status") == 1) {
				if (requestCode == codeGetMyMatches) {
					val data = jsonObject.getJSONArray("data")
					parseMyMatchesData(data)
				} else if (requestCode == codeChatRegisterOnServer) {
					// Consumes the product and sets matchPayment to "1", so a later onCardClicked
					// on this row skips the payment dialog.
					bp?.consumePurchase(productId)
					list[selectedPosition].paymentStatus.matchPayment = "1"
					adapter?.notifyItemChanged(selectedPosition)
					chatUserAction(list[selectedPosition])
				} else if (requestCode == codeSeeDetails) {
					bp?.consumePurchase(productId)
					list[selectedPosition].paymentStatus.matchPayment = "1"
					adapter?.notifyItemChanged(selectedPosition)
					openDetailsPage(list[selectedPosition])
				} else if (requestCode == codeForBlockUser) {
					// Keeps the bean before its removal, because its conversation id is still
					// needed for the socket emit below.
					val mUserBean = list[selectedPosition]
					// Sticky events let the nearby, newbie, online and VIP screens drop this user
					// even if they subscribe later.
					EventBus.getDefault().postSticky(NearByReportEvent(true, selectedFriendId))
					EventBus.getDefault().postSticky(NewbieReportEvent(true, selectedFriendId))
					EventBus.getDefault().postSticky(OnlineReportEvent(true, selectedFriendId))
					EventBus.getDefault().postSticky(VipReportEvent(true, selectedFriendId))

					list.removeAt(selectedPosition)
					adapter?.notifyItemRemoved(selectedPosition)
					val jsonObject: JSONObject = JSONObject(resultResponse)
					val block_id = jsonObject.optString("id")
					SocketEmitter.emitBlockUser(
							selectedFriendId,
							sessionMngmnt?.userId.orEmpty(),
							mUserBean.mConversationId,
							"1",
							block_id)

					// Records the block in the local chat database under the block id the server
					// returned.
					DatabaseHelper(context).updateBlockUserStatus(selectedFriendId, jsonObject.optString("id"), "2")
				}
			} else {
                if(view != null && requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null){
                    if(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing){
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    }
                }
				// From Android N the two-argument fromHtml with legacy mode is used; older
				// versions fall back to the deprecated one-argument form.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					CustomToasts.get()
							.warningToastShort(
									activity, Html
									.fromHtml(jsonObject.optString("message"), Html.FROM_HTML_MODE_LEGACY)
									.toString()
							)
				} else {
					@Suppress("DEPRECATION")
					CustomToasts.get().warningToastShort(activity, Html.fromHtml(jsonObject.optString("message")).toString())
				}
			}
		} catch (e: JSONException) {
			e.stackTrace
            if(view != null && requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null){
                if(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing){
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                }
            }
			// A parse failure shows the error text only when nothing is listed, so rows that are
			// already loaded stay visible.
			if (list.isEmpty() && view != null) {
				setSomeThingWentWrong()
			}
		}

	}

	/**
	 * Opens the conversation screen. receiverType is "4" when the own user type is "3", otherwise
	 * "3". For type "3", isPaid comes from the other user's subscription plan; for other users it
	 * comes from the own isSubscribed flag.
	 */
	private fun chatUserAction(mUserBean: MyMatchesBean) {
		val type = if (sessionMngmnt?.keyUserType == "3") "4" else "3"
		val isPaid = if (sessionMngmnt?.keyUserType == "3") {
			if (mUserBean.paymentStatus.otherUserSubscriptionPlan == "1") {
				"true"
			} else {
				"false"
			}
		} else {
			// isSubscribed is compared through toString, so a null value gives "null" and isPaid
			// becomes "false".
			if (sessionMngmnt?.isSubscribed.toString() == "1") {
				"true"
			} else {
				"false"
			}
		}
		startActivity(Intent(activity, ConversationActivity3::class.java)
				.putExtra("receiverId", mUserBean.friendId)
				.putExtra("receiverImg", mUserBean.profilePic)
				.putExtra("receiverName", mUserBean.userName)
				.putExtra("conversationId", mUserBean.mConversationId)
				.putExtra("receiverType", type)
				.putExtra("isPaid", isPaid)
		)
	}

	/**
	 * Replaces the list area with the empty view showing a pull-again message.
	 */
	private fun setSomeThingWentWrong() {
		progressLayout?.visibility = View.GONE
		noData?.visibility = View.VISIBLE
		requireView().findViewById<CustomTextView>(R.id.noDataText)?.text = getString(R.string.something_went_wrong_pull_again)
	}

	/**
	 * Appends one page of matches. It returns early when the swipe layout cannot be found, and it
	 * clears the list first when a pull-to-refresh is in progress.
	 */
	private fun parseMyMatchesData(data: JSONArray) {
		if(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) == null)
			return
		else if(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing){
			list.clear()
			requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
		}
		/***
		 *  To Create infinite loading, we are calling here notifyMorePages, which allow next call to api
		 *  if we reach at end
		 *
		 */
		if (data.length() == 0) {
			// An empty page stops further paging requests, while a non-empty page allows the next
			// scroll-to-end to load another page.
			endScrollListener.noMorePages()
		}
		else{
			endScrollListener.notifyMorePages()
		}
		var j = 0
		while (j < data.length()) {
			val matchDataJson = data.getJSONObject(j)

			/***
			 * payment_status :
			 */
			val paymentStatusObject = matchDataJson.optJSONObject("payment_status")

			// Any missing nested payment object or status falls back to "0", which is treated as
			// unpaid or not subscribed.
			val subscriptionObject = paymentStatusObject?.optJSONObject("subscription_plan");
			val galleryObject = paymentStatusObject?.optJSONObject("gallery_plan_status");
			val messageObject = paymentStatusObject?.optJSONObject("user_match_status");
			val subscriptionPlan = subscriptionObject?.optString("status") ?: "0";
			val galleryStatus = galleryObject?.optString("status") ?: "0";
			val matchStatus = messageObject?.optString("status") ?: "0";

			/***
			 * other_user_payment_status
			 */

			val otherUserPaymentStatusObject = matchDataJson.optJSONObject("other_user_payment_status");
			val otherUserSubscriptionPlanstatus = otherUserPaymentStatusObject?.optJSONObject("subscription_plan")
			val otherUserMatchPaymentStatusObject = otherUserPaymentStatusObject?.optJSONObject("user_match_status")

			val otherUserSubscriptionPlan = otherUserSubscriptionPlanstatus?.optString("status") ?: "0";

			val otherUserMatchPayment = otherUserMatchPaymentStatusObject?.optString("status") ?: "0";


			// Argument order: own subscription, gallery and match status, then the other user's
			// subscription and match payment.
			paymentStatus = PaymentStatus(
					subscriptionPlan, galleryStatus, matchStatus, otherUserSubscriptionPlan, otherUserMatchPayment)

			val userName = matchDataJson.optString("full_name")
			val friendId = matchDataJson.optString("friend_id")
			val profilePic = matchDataJson.optString("user_image")
			val location = matchDataJson.optString("city")
			val state = matchDataJson.optString("state")
			val country = matchDataJson.optString("country")
			val age = matchDataJson.optString("age")
			val isOnline = matchDataJson.optString("is_online")
			val isVerified = matchDataJson.optString("is_verified")
			val id = matchDataJson.optString("id")
			val conversationId = matchDataJson.optString("conversation_id")
			val isPaid = matchDataJson.optString("is_paid")
			val isPaymentRequired = matchDataJson.optString("is_payment_required")

			val myMatchesBean = MyMatchesBean(
					userName,
					friendId,
					profilePic,
					location,
					state,
					country,
					age, isOnline,
					isVerified, id, conversationId, isPaid, isPaymentRequired,
					paymentStatus!!)

			// Distance is not a constructor argument and is set separately after the bean is
			// built.
			myMatchesBean.distance = matchDataJson.optString("distance")

			// Duplicates are detected through MyMatchesBean's equals, so rows repeated across
			// overlapping pages are skipped.
			if (!list.contains(myMatchesBean)) {
				list.add(myMatchesBean)
			}
			// Notifies inside the loop, so the adapter redraws once for every item parsed.
			myMatchesRecycler?.adapter?.notifyDataSetChanged()
			adapter?.notifyDataSetChanged()

			j++
		}

		progressLayout?.visibility = View.GONE

		checkNoData()
	}

	/**
	 * Shows the no-matches text when the list is empty, and hides the empty view otherwise.
	 */
	private fun checkNoData() {
		if (list.isEmpty()) {
			noData?.visibility = View.VISIBLE
			requireView().findViewById<CustomTextView>(R.id.noDataText).text = getString(R.string.no_match_found)
		} else {
			noData?.visibility = View.GONE
		}
	}

	/**
	 * Handles a failure of any request code the same way: it stops both spinners and shows the
	 * error view only if no rows are listed.
	 */
	override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {
		setLoadingMore(0)
        if(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null){
            if(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing){
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            }
        }
		if (list.isEmpty()) {
			setSomeThingWentWrong()
		}
	}

	/**
	 * Stores the row and its friend id before the confirmation dialog, because the later block
	 * reply reads both fields.
	 */
	override fun onFriendBlocked(position: Int) {
		selectedPosition = position
		selectedFriendId = list[position].friendId.toString()
		showBlockDialog(position)
	}

	private fun showBlockDialog(position: Int) {

		// Returns without showing anything when the fragment has no activity.
		val builder: AlertDialog.Builder = activity?.let { AlertDialog.Builder(it) }
				?: return

		builder.setTitle((getString(R.string.do_you_wish_to_block)) + " " + list[position].userName + "?")

		builder.setMessage(getString(R.string.bock_user_message))
		builder.setPositiveButton(getString(R.string.yes)) { dialog, _ ->
			dialog.dismiss()
			// Sends the block request; its reply is handled in the codeForBlockUser branch of
			// onResult.
			blockUserApi(list[position].friendId.toString())
		}

		builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
			dialog.dismiss()
		}
		builder.show()
	}

	/**
	 * Posts user_id and block_user_id when online, and only shows a no-internet toast when
	 * offline.
	 */
	private fun blockUserApi(friendId: String) {
		val mNetworkStatus: NetworkStatus? = networkStatus
		if (mNetworkStatus != null && mNetworkStatus.isOnline(activity)) {
			val volleyCustomRequest = VolleyCustomRequest(activity)
			volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.blockUser)
			volleyCustomRequest.setServiceResultListener(this)
			val map = HashMap<String, String>()
			map["user_id"] = sessionMngmnt?.userId ?: ""
			map["block_user_id"] = friendId
			volleyCustomRequest.setParams(map)
			volleyCustomRequest.executeRequest(codeForBlockUser, true)
		} else {
			Log.d("NOINTERNETCONNECTION","MyMatchesFragment2")
			CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
		}
	}

	/**
	 * Users of type "3" open details directly. Other users need subscription plan "1" or match
	 * payment "1"; otherwise the payment dialog opens, and a completed purchase then leads to
	 * details through codeSeeDetails.
	 */
	override fun onCardClicked(position: Int) {
		codeRegisterOnServer = codeSeeDetails
		selectedPosition = position
		transactionType = "2"
		val data = list[position]
		if (sessionMngmnt?.keyUserType == "3") {
			openDetailsPage(data)
		} else {
			if (data.paymentStatus.subscriptionPlan != "1" && data.paymentStatus.matchPayment != "1") {
				showPaymentDialog(productId)
			} else {
				openDetailsPage(data)
			}
		}
	}

	/**
	 * Opens the chat with no payment check, but still sets the request code and row in case a
	 * purchase is registered afterwards.
	 */
	override fun onChatClicked(position: Int) {
        codeRegisterOnServer = codeChatRegisterOnServer
        selectedPosition = position
        transactionType = "2"
        val mUserBean = list[position]
        chatUserAction(mUserBean)
	}


	/**
	 * A full-screen dialog on a transparent background. Cancel still opens the details page for
	 * selectedPosition, and Pay starts a purchase of productId through the shared billing
	 * processor.
	 */
	private fun showPaymentDialog(productId: String) {
		val dialog = Dialog(requireActivity())
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		dialog.window?.setGravity(Gravity.CENTER)
		dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
		dialog.setContentView(R.layout.dialog_pay_5_match)
		val lp = WindowManager.LayoutParams()
		lp.copyFrom(dialog.window?.attributes)
		lp.width = WindowManager.LayoutParams.MATCH_PARENT
		lp.height = WindowManager.LayoutParams.MATCH_PARENT
		dialog.window?.attributes = lp
		val cancel = dialog.findViewById<CustomTextView>(R.id.cancel)
		val mButtonPay = dialog.findViewById<CustomTextView>(R.id.pay)
		cancel.setOnClickListener {
			dialog.dismiss()
			openDetailsPage(list[selectedPosition])
		}
		mButtonPay?.setOnClickListener {
			dialog.dismiss()
			bp?.purchase(activity, productId)
		}

		dialog.show()

	}


	override fun onStart() {
		super.onStart()
		// Subscribers are active only between onStart and onStop; sticky events posted while the
		// fragment is stopped are delivered on the next start.
		EventBus.getDefault().register(this)
	}

	override fun onStop() {
		EventBus.getDefault().unregister(this)
		super.onStop()
	}

	/**
	 * A new match goes to the top unless it is already listed, and the sticky copy is removed so
	 * it is not delivered again.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	fun onMatchEvent(bean: MyMatchesBean) {
		if (!list.contains(bean)) {
			list.add(0, bean)
		}
		adapter?.notifyDataSetChanged()
		checkNoData()
		EventBus.getDefault().removeStickyEvent(MyMatchesBean::class.java)
	}

	/**
	 * Starts the same refresh as a pull gesture, but only when the swipe layout exists; the sticky
	 * event is removed in either case.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	fun onMatchEvent(bean: RefreshMyMatches) {
        if(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null){
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            endScrollListener.reset()
            getUserMatchesList(0)
        }
		EventBus.getDefault().removeStickyEvent(RefreshMyMatches::class.java)
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	fun onBlockEvent(reportEvent: MyMatchesReportEvent) {
		if (reportEvent.isBlocked) {
			for (i in 0 until list.size) {
				if (list[i].friendId == reportEvent.userId) {
					list.removeAt(i)
					myMatchesRecycler?.adapter?.notifyDataSetChanged()
					break
				}
			}
		}
		EventBus.getDefault().removeStickyEvent(MyMatchesReportEvent::class.java)
	}

	/**
	 * Registers the reported purchase with the server using the current selectedPosition and
	 * request code, then removes the sticky event.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	fun onPaymentEvent(paymentMyMatchesFragmentEvent: PaymentMyMatchesFragmentEvent) {
		val sku = paymentMyMatchesFragmentEvent.productId
		registerPurchaseOnServer(sku, paymentMyMatchesFragmentEvent.details)
		EventBus.getDefault().removeStickyEvent(PaymentMyMatchesFragmentEvent::class.java)
	}


	/**
	 * Opens the profile screen with aboutMe and distance passed as empty strings.
	 */
	private fun openDetailsPage(userBean: MyMatchesBean) {
		startActivity(Intent(context, UserProfileDetailActivity::class.java)
				.putExtra("id", userBean.friendId)
				.putExtra("userName", userBean.userName)
				.putExtra("profileImage", userBean.profilePic)
				.putExtra("age", userBean.age)
				.putExtra("aboutMe", "")
				.putExtra("distance", ""))
	}

	/**
	 * Throws NullPointerException when there is no billing processor or no listing for productId.
	 * The reply is sent to onResult under codeRegisterOnServer, which picks the chat or details
	 * branch.
	 */
	fun registerPurchaseOnServer(productId: String, details: TransactionDetails?) {

		val listingDetails: SkuDetails = bp?.getPurchaseListingDetails(productId) ?: throw NullPointerException()
		val volleyCustomRequest = VolleyCustomRequest(activity)
		volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.paymentsUrl)
		volleyCustomRequest.setServiceResultListener(this)
		val map = HashMap<String, String>()
		map["user_id"] = sessionMngmnt?.userId ?: ""
		map["currency"] = listingDetails.currency
		map["transaction_amount"] = listingDetails.priceText
		map["original_price"] = "5"
		map["device_type_id"] = "1"
		// A missing order id becomes the text "null" because of toString on a nullable value.
		map["transaction_id"] = details?.purchaseInfo?.purchaseData?.orderId.toString()
		volleyCustomRequest.setParams(map)
		// fid is read from the row at selectedPosition, so that index must still point at the
		// purchased match.
		map["fid"] = list[selectedPosition].isVip.toString()
		map["transaction_type"] = transactionType
		volleyCustomRequest.executeRequest(codeRegisterOnServer, true)
	}

	/**
	 * Redraws all rows when unread counts change, then removes the sticky event.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	fun onMessageRefreshMessage(bean: RefreshHomeUnReadMessageCount) {
		try {
			myMatchesRecycler?.adapter?.notifyDataSetChanged()
		} catch (e: Exception) {
		}
		EventBus.getDefault().removeStickyEvent(RefreshHomeUnReadMessageCount::class.java)
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	fun manageUsersAfterBlockUser(bean: BlockStatusBean) {
		try {
			for (i in 0 until list.size) {
				if (list[i].friendId == bean.from) {
					list.removeAt(i)
					myMatchesRecycler?.adapter?.notifyDataSetChanged()
					break
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
		EventBus.getDefault().removeStickyEvent(BlockStatusBean::class.java)
	}

	/**
	 * The list is shown only when pos is 2, and any other tab position hides it.
	 */
	override fun onMyContactClick(pos: Int) {

		if (pos == 2) {
			myMatchesRecycler?.visibility = View.VISIBLE
			Log.d("VISIBLE", "VISIBLE")
		} else {
			myMatchesRecycler?.visibility = View.GONE
			Log.d("VISIBLE", "GONE")
		}
	}
}
