/*
 * Shows the signed-in user's blocked users as a paged list and lets them unblock one. initUI binds
 * the RecyclerView to an adapter that shares usersList, loads page 0, and wires swipe-refresh and
 * endless scrolling to getUsersList. Every server reply comes back through onResult, which
 * dispatches on the request code. Unblocking runs as a chain: a card tap stores unBlockPosition, a
 * dialog asks for confirmation, unBlockUserApi posts the request, and onResult removes the row,
 * updates the local database and emits a socket event. The position must stay valid from the tap
 * until that reply arrives.
 */
package com.dortevik.me.blockedUsers

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.crystal.crystalpreloaders.widgets.CrystalPreloader
import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.chat.database.DatabaseHelper
import com.dortevik.chat.socket.SocketBaseActivity
import com.dortevik.chat.socket.SocketEmitter
import com.dortevik.home.nearBy.UsersBean
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.EndlessScrollListener
import com.dortevik.utils.ScreenNamesAndEvent

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BlockedUsersActivity : SocketBaseActivity(), VolleyCustomRequest.ServiceResultListener,
    BlockedUsersAdapter.OnCardClick {

    /**
     * The adapter receives this same list instance, and it is only ever mutated in place, so
     * notifyDataSetChanged shows every change; assigning a new list would leave the adapter
     * holding the old one.
     */
    private var usersList: ArrayList<UsersBean> = arrayListOf()
    private var progressLayout: LinearLayout? = null
    private var noData: LinearLayout? = null

    // Pagination
    private val limit = 20
    /**
     * Request codes passed to executeRequest and handed back to onResult so it can tell a page
     * load from an unblock reply.
     */
    private val codeGetUsers = 1
    private val codeForUnBlockUser = 2
    /**
     * Stays -1 until a card is tapped; unBlockUserApi and onResult both index usersList with it,
     * so the list must not shift between the tap and the reply.
     */
    private var unBlockPosition = -1
    /**
     * The listener supplies the next page number; this shows the footer spinner and loads that
     * page without the full-screen progress.
     */
    private val endScrollListener = EndlessScrollListener(object : EndlessScrollListener.RefreshList {
        override fun onRefresh(currentPage: Int) {
            setLoadingMore(1)
            getUsersList(currentPage, false)
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blocked_users)
        initUI()
        VipFirebaseAnalytics.getInstance().setScreenName(this@BlockedUsersActivity, ScreenNamesAndEvent.get.BLOCKED_USERS_SCREEN, "")
    }

    private fun initUI() {

        //set click listeners
        findViewById<ImageView>(R.id.backButton).setOnClickListener {
            finish()
        }

        progressLayout = findViewById(R.id.progressLayout)
        noData = findViewById(R.id.noDataLayout)

        //initiate UI
        val layoutManager = LinearLayoutManager(this@BlockedUsersActivity, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.blockedUsersRecycler)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.blockedUsersRecycler)?.adapter = BlockedUsersAdapter(this@BlockedUsersActivity, usersList, this@BlockedUsersActivity)
        findViewById<RecyclerView>(R.id.blockedUsersRecycler)?.addOnScrollListener(endScrollListener)

        // First load of page 0; progressLayout is hidden once parseUsersData has handled a
        // successful reply.
        getUsersList(0, false)

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // The pager is reset before page 0 is fetched again, and setting isRefreshing to true
            // is the signal parseUsersData uses to clear the old rows before adding the new ones.
            endScrollListener.reset()
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            getUsersList(0, false)
        }

    }


    /**
     * 1 shows the footer spinner and any other value hides it; the null check skips layouts that
     * lack the view.
     */
    private fun setLoadingMore(loadMore: Int) {
        if (findViewById<CrystalPreloader>(R.id.loadingMore) != null) {
            if (loadMore == 1) {
                findViewById<CrystalPreloader>(R.id.loadingMore).visibility = View.VISIBLE
            } else {
                findViewById<CrystalPreloader>(R.id.loadingMore).visibility = View.GONE
            }
        }
    }


    //to get all Blocked Users List
    private fun getUsersList(currentPage: Int, showProgress: Boolean) {

        if (getNetworkStatus()?.isOnline(this@BlockedUsersActivity) == true) {

            val vollyRequest = VolleyCustomRequest(this@BlockedUsersActivity)
            vollyRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.blockedUser)
            vollyRequest.setServiceResultListener(this)
            var params: HashMap<String, String> = HashMap()

            // With no session the user id is sent as an empty string.
            params.put("user_id", getSessionMngmnt()?.userId ?: "")
            params.put("limit", limit.toString())
            // Pages are zero-based, so page 2 with limit 20 sends offset 40, asking for rows 41 to
            // 60.
            params.put("offset", (currentPage * limit).toString())
            vollyRequest.setParams(params)
            vollyRequest.executeRequest(codeGetUsers, showProgress)

        } else {
            Log.d("NOINTERNETCONNECTION", "BlockedUserctivity")
            CustomToasts.get().errorToastShort(this@BlockedUsersActivity, getString(R.string.no_internet))
            // Without this the refresh spinner would keep turning while offline, since no reply
            // will come to stop it.
            if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            }
        }

    }

    override fun onResult(resultResponse: String?, requestCode: Int) {
        // Runs for every reply, including unblock replies, so a pending footer spinner never stays
        // visible.
        setLoadingMore(0)
        try {
            val jsonObject = JSONObject(resultResponse)
            val status = jsonObject.optInt("status")
            // Any status other than 1 stops the refresh spinner, and only list fetches show the
            // server message as a warning.
            if (status == 1) {
                if (requestCode == codeGetUsers) {
                    parseUsersData(jsonObject.getJSONArray("data"))
                } else if (requestCode == codeForUnBlockUser) {
                    // The bean is read before removal because the database update and the socket
                    // event still need its id and mBlockUserId.
                    var userBean = usersList[unBlockPosition]
                    usersList.removeAt(unBlockPosition)
                    findViewById<RecyclerView>(R.id.blockedUsersRecycler)?.adapter?.notifyDataSetChanged()
                    checkEmptyUsers()
                    CustomToasts.get()
                        .successToastShort(this@BlockedUsersActivity, jsonObject.optString("message"))
                    //update in database
                    DatabaseHelper(this@BlockedUsersActivity).updateBlockUserStatus(userBean.id, "", "0")
                    //socket to unBlock user
                    SocketEmitter.emitBlockUser(userBean.mBlockUserId, getSessionMngmnt()?.userId ?: "", "", "0", "")
                }
            } else {
                if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null && findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                }
                if (requestCode == codeGetUsers)
                    CustomToasts.get()
                        .warningToastShort(this@BlockedUsersActivity, jsonObject.optString("message"))
            }

        } catch (e: JSONException) {
            if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null && findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            }
            e.stackTrace
        }
    }

    /**
     * Network failures for either request only stop the swipe spinner; the list and
     * unBlockPosition are left unchanged.
     */
    override fun onError(errorCodeMsg: String?, errorTxt: String?, errorMsg: String?, errorCode: Int, requestCode: Int) {
        if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null && findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
    }

    override fun onSocketApiResult(requestCode: Int, vararg args: Any?) {
    }

    private fun parseUsersData(data: JSONArray) {
        // Returns early if the layout is no longer present, so a late reply cannot touch missing
        // views.
        if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) == null)
            return
        // A running refresh means this reply is page 0 replacing the list, so the old rows are
        // dropped before appending; normal scroll pages append to what is there.
        if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
            clearLists()
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }

        // An empty page tells the scroll listener to stop asking for more, and any rows let it
        // continue.
        if (data.length() == 0)
            endScrollListener.noMorePages()
        else
            endScrollListener.notifyMorePages()

        for (i in 0 until data.length()) {
            val jsonObject = data.getJSONObject(i)
            // Fields are mapped by position in UsersBean's constructor, and the five trailing
            // values are left blank for this screen.
            val usersBean = UsersBean(
                jsonObject.optString("full_name"),
                jsonObject.optString("gender_id"),
                jsonObject.optString("id"),
                jsonObject.optString("user_image"),
                jsonObject.optString("created_at"),
                jsonObject.optString("distance"),
                jsonObject.optString("about_me"),
                jsonObject.optString("is_online"),
                jsonObject.optString("photo_count"),
                jsonObject.optString("city"),
                jsonObject.optString("state"),
                jsonObject.optString("country"),
                jsonObject.optString("age"),
                jsonObject.optString("is_verified"),
                jsonObject.optString("is_vip"),
                jsonObject.optString("block_user_id"),
                "",
                "",
                "",
                "",
                ""
            )
            usersList.add(usersBean)
        }
        // A full refresh is used because new rows are appended and a refresh also clears old rows.
        findViewById<RecyclerView>(R.id.blockedUsersRecycler)?.adapter?.notifyDataSetChanged()
        progressLayout?.visibility = View.GONE
        checkEmptyUsers()
    }

    /**
     * Called after loads and after removals, so the empty view appears as soon as the last user is
     * unblocked.
     */
    private fun checkEmptyUsers() {
        if (usersList.isEmpty()) {
            noData?.visibility = View.VISIBLE
        } else {
            noData?.visibility = View.GONE
        }
    }

    private fun clearLists() {
        usersList.clear()
    }

    /**
     * The position is kept in a field because the dialog callback and the later server reply both
     * need it.
     */
    override fun onCardClick(position: Int) {
        unBlockPosition = position
        showConfirmationDialog(position)
    }

    private fun showConfirmationDialog(position: Int) {
        val builder = AlertDialog.Builder(this@BlockedUsersActivity)
        // The title reads the row at the tapped position, so the position must be inside usersList
        // at tap time.
        builder.setTitle(getString(R.string.unBlock) + " " + usersList[position].userName + "?")
        builder.setPositiveButton(getString(R.string.yes)) { dialog, _ ->
            dialog.dismiss()
            unBlockUserApi()
        }
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }

    private fun unBlockUserApi() {
        if (getNetworkStatus()?.isOnline(this@BlockedUsersActivity) == true) {

            val vollyRequest = VolleyCustomRequest(this@BlockedUsersActivity)
            vollyRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.unBlockUser)
            vollyRequest.setServiceResultListener(this)
            var params: HashMap<String, String> = HashMap()
            // The server is sent the row's id field, the same value later passed to the database
            // update.
            params.put("id", usersList[unBlockPosition].id.toString())
            vollyRequest.setParams(params)
            // Unlike page loads, this request shows the blocking progress while the unblock runs.
            vollyRequest.executeRequest(codeForUnBlockUser, true)

        } else {
            Log.d("NOINTERNETCONNECTION", "BlockedUserActivity2")
            CustomToasts.get().errorToastShort(this@BlockedUsersActivity, getString(R.string.no_internet))
        }
    }

}
