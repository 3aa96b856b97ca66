/*
 * Implements a user search screen that sends a typed keyword to the server and shows the results
 * as a paged list. A search action clears the shared usersList, resets the EndlessScrollListener
 * and queues getUsers for page 0 on the handler after one second. Scrolling to the end makes the
 * scroll listener call getUsers again with the stored keyword and the next page number. Every
 * response goes through onResult into parseUsersData, which adds new users to usersList, tells the
 * scroll listener whether paging may continue and refreshes the adapter. While the activity is
 * started, a sticky EventBus event can remove a blocked user from the list.
 */
package com.dortevik.home.searchUsers

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.crystal.crystalpreloaders.widgets.CrystalPreloader
import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.chat.socket.SocketBaseActivity
import com.dortevik.home.nearBy.UsersBean
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.urlDecodedOrRaw
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.EndlessScrollListener
import com.dortevik.utils.KeyboardUtils
import com.dortevik.utils.ScreenNamesAndEvent
import com.dortevik.views.CustomEditText
import com.dortevik.views.CustomTextView


import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SearchUsersActivity : SocketBaseActivity(), VolleyCustomRequest.ServiceResultListener {
    /**
     * Page size sent as "limit", also multiplied by the page number to give the offset, so page 2
     * asks for rows starting at 40.
     */
    private val limit = 20
    /**
     * Request code passed to executeRequest and checked in onResult to route the response to
     * parseUsersData.
     */
    private val codeGetUsers = 1
    /**
     * Set true after the keyboard is forced open and then kept current by the keyboard toggle
     * listener; the back button reads it to decide whether a press only hides the keyboard.
     */
    private var isKeyboardoOpen = false
    /**
     * Holds the queued search runnable; removeCallbacksAndMessages(null) drops everything pending,
     * so a queued search cannot run after a new search starts or the screen is left.
     */
    val handler = Handler()
    /**
     * Delay in milliseconds between a search action and its request.
     */
    val delayTime: Long = 1000
    /**
     * Keyword of the current search, stored when the search action fires; later pages reuse it, so
     * they match page 0 even if the field is edited in between.
     */
    var keyword: String = ""
    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged.
     */
    val usersList = ArrayList<UsersBean>()
    /**
     * Counts search actions; a response whose request was sent under an earlier count is dropped.
     */
    private var searchGeneration = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search_users)
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The flag is set by hand here because the toggle listener is only registered later in
        // intiUI.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        isKeyboardoOpen = true

        intiUI()
        VipFirebaseAnalytics.getInstance().setScreenName(this@SearchUsersActivity, ScreenNamesAndEvent.get.SEARCH_USERS_SCREEN,"")
    }

    override fun onBackPressed() {
        handler.removeCallbacksAndMessages(null)
        super.onBackPressed()
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun intiUI() {

        // With the keyboard open, a press only hides it; with the keyboard closed, a press cancels
        // any queued search and leaves the screen.
        findViewById<ImageView>(R.id.backButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isKeyboardoOpen) {
                    dismissKeyboard()
                } else {
                    handler.removeCallbacksAndMessages(null)
                    onBackPressed()
                }
            }
        })

        KeyboardUtils.addKeyboardToggleListener(this@SearchUsersActivity,object : KeyboardUtils.SoftKeyboardToggleListener {
            override fun onToggleSoftKeyboard(isVisible: Boolean) {
                Log.d("keyboard", "keyboard visible: $isVisible")
                if (isVisible) {
                    isKeyboardoOpen = true
                } else {
                    isKeyboardoOpen = false
                }
            }
        })

        val mLayoutManager: LinearLayoutManager? = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.searchUserRecycler)?.layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.searchUserRecycler)?.adapter = SearchUserAdapter(this,usersList)
        findViewById<RecyclerView>(R.id.searchUserRecycler)?.addOnScrollListener(endScrollListener)
        findViewById<CustomEditText>(R.id.searchFriend).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Order matters: cancel the queued search, reset paging, store the keyword and
                // clear the list, so old results are gone before new ones arrive; returning false
                // keeps the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    handler.removeCallbacksAndMessages(null)
                    searchGeneration++
                    endScrollListener.reset()
                    keyword = findViewById<CustomEditText>(R.id.searchFriend).text.toString().trim()
                    usersList.clear()
                    findViewById<RecyclerView>(R.id.searchUserRecycler)?.adapter?.notifyDataSetChanged()
                    // Empty or blank input stops here after the clear, leaving an empty list and a
                    // warning toast.
                    if (findViewById<CustomEditText>(R.id.searchFriend).text?.trim()?.length == 0) {
                        CustomToasts.get().warningToastShort(this@SearchUsersActivity, getString(R.string.please_enter_something_to_search_users))
                        return false
                    }
                    if ((findViewById<CustomEditText>(R.id.searchFriend).text?.trim()?.length ?: 0) >= 1) {
                        findViewById<LinearLayout>(R.id.noData).visibility = View.GONE
                        // Each search action first drops the pending runnable, so several presses
                        // within one second send one request; the runnable uses the stored
                        // keyword, not the field text.
                        handler.postDelayed(object : Runnable {
                            override fun run() {
                                getUsers(keyword, 0)
                            }

                        }, delayTime)

                    }

                }
                return false
            }
        })
        findViewById<CustomEditText>(R.id.searchFriend).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Blank text hides the clear button and the result list and restores the search
                // icon; usersList itself is not cleared here.
                if (s?.trim()?.length == 0) {
                    findViewById<ImageView>(R.id.clearText).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.searchUserRecycler).visibility = View.GONE
                    findViewById<CustomEditText>(R.id.searchFriend).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.search_icon, 0);
                } else {
                    findViewById<ImageView>(R.id.clearText).visibility = View.VISIBLE
                    findViewById<CustomEditText>(R.id.searchFriend).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        })

        findViewById<ImageView>(R.id.clearText).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Setting empty text fires onTextChanged above, which hides the result list and
                // the clear button.
                findViewById<CustomEditText>(R.id.searchFriend).setText("")
                appUtils.hideKeyBoard(this@SearchUsersActivity)
            }
        })
    }

     /**
      * Hides the keyboard through the search field's window token; isKeyboardoOpen is updated
      * later by the toggle listener.
      */
     fun dismissKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm!!.hideSoftInputFromWindow(findViewById<CustomEditText>(R.id.searchFriend).windowToken, 0)
    }

    //<editor-fold desc="Loading more listener for pagination">

    //load more listener
    private val endScrollListener = EndlessScrollListener(object : EndlessScrollListener.RefreshList {
        // Called with the next page number when the list nears its end; shows the footer loader
        // and requests that page with the stored keyword.
        override fun onRefresh(pageNumber: Int) {
            setLoadingMore(1)
            getUsers(keyword.trim(), pageNumber)
        }
    })

    /**
     * A value of 1 shows the loader and any other value hides it; nothing happens if the layout
     * has no such view.
     */
    private fun setLoadingMore(show: Int) {
        if (findViewById<CrystalPreloader>(R.id.loadingMore) != null) {
            if (show == 1) {
                findViewById<CrystalPreloader>(R.id.loadingMore).visibility = View.VISIBLE
            } else {
                findViewById<CrystalPreloader>(R.id.loadingMore).visibility = View.GONE
            }
        }
    }

    //</editor-fold>

    //<editor-fold desc="Api call for search users">
    fun getUsers(keyword: CharSequence?, pageNo: Int) {
        val networkStatus = networkStatus
        // Offline, no request is made and only a toast is shown.
        if (networkStatus != null && networkStatus.isOnline(this)) {
            try {
                val mCustomVolleyRequest = VolleyCustomRequest(this)
                mCustomVolleyRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.usersList)
                val requestGeneration = searchGeneration
                mCustomVolleyRequest.setServiceResultListener(object : VolleyCustomRequest.ServiceResultListener {
                    override fun onResult(resultResponse: String?, requestCode: Int) {
                        if (requestGeneration == searchGeneration) {
                            this@SearchUsersActivity.onResult(resultResponse, requestCode)
                        }
                    }

                    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {
                        if (requestGeneration == searchGeneration) {
                            this@SearchUsersActivity.onError(errorResponse, errormessage1, errormessage2, errorCode, requestCode)
                        }
                    }
                })
                val params = HashMap<String, String>()
                // Session values are force-unwrapped; any exception while building or sending the
                // request is caught and only printed.
                params["user_id"] = sessionMngmnt!!.userId
                params["keyword"] = keyword.toString()
                params["limit"] = limit.toString()
                params["latitude"] = sessionMngmnt!!.lat
                params["longitude"] = sessionMngmnt!!.lng
                // Offset equals limit times page, so page 0 gives 0 and page 3 gives 60.
                params["offset"] = (limit * pageNo).toString()
                mCustomVolleyRequest.setParams(params)

                // The result comes back through onResult or onError, tagged with codeGetUsers.
                mCustomVolleyRequest.executeRequest(codeGetUsers,true)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            Log.d("NOINTERNETCONNECTION", "SearchUserActivity")
            setLoadingMore(0)
            CustomToasts.get().errorToastShort(this, getString(R.string.no_internet))
        }
    }
    //</editor-fold>

    //<editor-fold desc="on Result for api methods">
    override fun onResult(resultResponse: String?, requestCode: Int) {
        // The loader is hidden for every response, whatever its status.
        setLoadingMore(0)
        try {
            val jsonObject = JSONObject(resultResponse)
            // Status 1 means success; a missing status reads as 0 and, like any other value, shows
            // the server message as a toast.
            when (jsonObject.optInt("status")) {
                1 -> {
                    if (requestCode == codeGetUsers) {
                        // getJSONArray throws if "data" is missing; the catch below ends handling,
                        // so no analytics event is logged.
                        parseUsersData((jsonObject.getJSONArray("data")))
                        val bundle = Bundle()
                        bundle.putString(ScreenNamesAndEvent.get.onSuccessfullSearchinguser, ScreenNamesAndEvent.get.onSuccessfullSearchinguser)
                        VipFirebaseAnalytics.getInstance().eventLog(this@SearchUsersActivity,bundle, ScreenNamesAndEvent.get.onSuccessfullSearchinguser)

                    }
                }
                else -> {
                    CustomToasts.get().warningToastShort(this, jsonObject.optString("message"))
                }
            }
        } catch (e: JSONException) {
            e.stackTrace
        }
    }

    /**
     * Errors only hide the loader; the list and paging state stay unchanged.
     */
    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {
        setLoadingMore(0)
    }

    private fun parseUsersData(usersArray: JSONArray) {
        // An empty page stops further paging, while a non-empty page lets the scroll listener load
        // more.
        if (usersArray.length() == 0) {
            endScrollListener.noMorePages()
        } else {
            endScrollListener.notifyMorePages()
        }
        // For an empty array the range 0..-1 has no elements, so the loop does not run.
        for (i in 0..(usersArray.length() - 1)) {
            usersList.apply {
                val jsonObject = usersArray.getJSONObject(i)
                // Only about_me is URL-decoded as UTF-8; the other fields are stored as read, and
                // positions the response does not supply get empty strings.
                val userBean = UsersBean(
                    jsonObject.optString("full_name"),
                    jsonObject.optString("gender_id"),
                    jsonObject.optString("id"),
                    jsonObject.optString("user_image"),
                    jsonObject.optString("join_date_status"),
                    "",
                    urlDecodedOrRaw(jsonObject.optString("about_me")),
                    jsonObject.optString("is_online"),
                    jsonObject.optString("photo_count"),
                    jsonObject.optString("city"),
                    jsonObject.optString("state"),
                    jsonObject.optString("country"),
                    jsonObject.optString("age"),
                    jsonObject.optString("is_verified"),
                    jsonObject.optString("is_vip"),
                    "", "", "", "", "", ""
                )
                // Users the list already contains are skipped, so overlapping pages do not add
                // duplicates.
                if (!contains(userBean)) {
                    add(userBean)
                }
            }

        }

        findViewById<RecyclerView>(R.id.searchUserRecycler)?.adapter?.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.searchUserRecycler).visibility = View.VISIBLE
        // The no-data panel depends on the whole merged list, not on this page alone.
        if (usersList.isEmpty()) {
            findViewById<LinearLayout>(R.id.noData)?.visibility = View.VISIBLE
            findViewById<CustomTextView>(R.id.noDataText).text = getString(R.string.no_user_found)
        } else {
            findViewById<LinearLayout>(R.id.noData)?.visibility = View.GONE
        }

        // Without a search keyword the results are cleared again
        if (keyword.length == 0) {
            usersList.clear()
            findViewById<RecyclerView>(R.id.searchUserRecycler)?.adapter?.notifyDataSetChanged()
        }
    }
    //</editor-fold>

    //<editor-fold desc="Event Bus for reporting or blocking user">

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onBlockEvent(reportEvent: SearchUsersReportEvent) {
        // Only blocked events change the list; the first user with a matching id is removed and
        // the search stops.
        if (reportEvent.isBlocked) {
            for (i in 0..(usersList.count() - 1)) {
                if (usersList[i].id == reportEvent.userId) {
                    usersList.removeAt(i)
                    findViewById<RecyclerView>(R.id.searchUserRecycler)?.adapter?.notifyDataSetChanged()
                    break
                }
            }
        }
        // The sticky event is removed in every case, so it is not delivered again on the next
        // register.
        EventBus.getDefault().removeStickyEvent(SearchUsersReportEvent::class.java)
    }

    override fun onStart() {
        super.onStart()
        // Registering delivers any pending sticky event at once, so a user blocked on another
        // screen is removed when this screen returns.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        // Unregistering here keeps events from reaching the activity while it is stopped.
        EventBus.getDefault().unregister(this)
        super.onStop()

    }
    //</editor-fold>

    override fun onSocketApiResult(requestCode: Int, vararg args: Any) {

    }
}
