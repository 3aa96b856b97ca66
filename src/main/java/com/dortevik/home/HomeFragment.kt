/*
 * Runs the home screen: a four-tab pager of user lists, a horizontal strip of online VIP users
 * loaded 20 at a time, an availability switch kept in step with the server, and the availability
 * dialogs shown on first run or after a push. Each server call goes through VolleyCustomRequest
 * with a request code, and every reply comes back to onResult or onError, which route on that
 * code. Sticky EventBus events delivered between onStart and onStop carry filter, location, block,
 * popup and online-status changes into the fragment, and most handlers remove their event once
 * handled. The vipUsers list, shouldClear, isFiltering, filterBean and pageNumber are shared by
 * the paging listener, refresh, the filter handler and parseUsersData. Setup order matters:
 * onViewCreated builds the pager before initUI, and later code casts adapter positions 0, 1 and 3
 * to the fragment types added there.
 */
package com.dortevik.home

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Geocoder
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.widget.SwitchCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.anjlab.android.iab.v3.BillingProcessor
import com.google.android.material.tabs.TabLayout
import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.baseClasses.BaseFragment
import com.dortevik.chat.utils.ClickGuard
import com.dortevik.home.filter.FilterBean
import com.dortevik.home.filter.FilterUsersActivity
import com.dortevik.home.maps.MapsActivity
import com.dortevik.home.myMatches.MyMatchesFragment
import com.dortevik.home.nearBy.NearByFragment
import com.dortevik.home.nearBy.UsersBean
import com.dortevik.home.newbie.NewbieFragment
import com.dortevik.home.onlineUsers.RecentUsersFragment
import com.dortevik.home.searchUsers.SearchUsersActivity
import com.dortevik.home.selectLocation.PopularCityBean
import com.dortevik.home.selectLocation.SelectLocationActivity
import com.dortevik.home.userDetails.UserProfileDetailActivity
import com.dortevik.me.RefreshMeEvent
import com.dortevik.me.UpdateUserSettingsHelper
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.AppUtils
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.EasyPermission
import com.dortevik.utils.HorizontalEndlessScrollListener
import com.dortevik.utils.NotificationUtils
import com.dortevik.utils.RemovePush
import com.dortevik.utils.ScreenNamesAndEvent
import com.dortevik.utils.SessionMgmt
import com.dortevik.views.CustomTextView
import com.dortevik.views.CustomViewPager
import com.transitionseverywhere.TransitionManager

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import kotlin.text.Charsets

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Receives network replies for all of its own requests, clicks on VIP strip items, and changes of
 * the availability switch; the same instance is passed as the listener to each of these sources.
 */
class HomeFragment : BaseFragment(), VolleyCustomRequest.ServiceResultListener, VipUsersAdapter.OnActionVipListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Created in initUI, so it is null before that runs; it is read for the push-popup flag and
     * notification_status, while sessionMngmnt is used for user id, location and online state.
     */
    private var sessionMgmt: SessionMgmt? = null
    private var recentUsersFragment: RecentUsersFragment? = null
    private var nearByUsersFragment: NearByFragment? = null
    /**
     * When true, the next VIP list response clears vipUsers before adding, and parseUsersData
     * resets it to false, so one request replaces the list instead of appending to it.
     */
    private var shouldClear = false
    /**
     * The last page index reported by the endless scroll listener, reused by refresh for
     * unfiltered reloads.
     */
    private var pageNumber = 0
    private var adapter: ViewPagerAdapter? = null
    private var notificationUtils: NotificationUtils? = null
    /**
     * Controls whether the filter button appears on the first tab; it starts from the
     * fine-location permission check and is turned on by a LocationPermissionHome event.
     */
    private var shouldShowFilter = false
    /**
     * Allows one animated layout transition when the first VIP list arrives; onMessageEvent also
     * clears it so filter-driven reloads don't animate.
     */
    private var shouldAnimate = true
    /**
     * While true, scroll paging and refresh fetch through getFilteredVipUsers with filterBean
     * instead of the plain VIP list.
     */
    private var isFiltering = false
    /**
     * Points at one of the three per-tab beans in filterBeans, chosen by the tab that posted the
     * last HomeVipEvent.
     */
    private var filterBean: FilterBean? = null
    private val productId = "android.purchase.vip"
    private val productChatId = "android.purchase.chat"
    /**
     * Taken from the host HomeActivity in onViewCreated; used here only to consume the VIP product
     * after a registration reply.
     */
    var bp: BillingProcessor? = null

    /**
     * Any callbacks posted to this handler are removed in onDestroy.
     */
    private var mHandler: Handler? = Handler()
    private val DELAY_TIME = 10000L
    private var newbieFragment: NewbieFragment? = null
    private var scaleAnimation: ScaleAnimation? = null
    /**
     * Set by changeBackOnlineStatus while it flips the switch back, so the listener call that flip
     * triggers does not send a new status request.
     */
    private var revertingCheck = false
    /**
     * Request codes passed to executeRequest and echoed back to onResult and onError to pick the
     * branch; replies for codeUserSettings and codeOnlineStatus arrive Base64-encoded and are
     * decoded before JSON parsing.
     */
    private val codeVipUsers = 1
    private val codeOnlineStatus = 2
    private val codeRegisterOnServer = 3
    private val codeUserSettings = 4
    /**
     * Starts true so the first successful VIP list reply calls updateListAfter10Seconds, after
     * which it stays false for the life of this fragment.
     */
    private var refreshBVIPUsersList: Boolean = true

    /**
     * A Kotlin object is a single process-wide instance, so these three filter beans outlive any
     * one HomeFragment and are read here to decide whether the filter-applied dot shows on each
     * tab.
     */
    object filterBeans {
        var nearByFilterBean = FilterBean()
        var onlineFilterBean = FilterBean()
        var newbieFilterBean = FilterBean()
    }

    /**
     * Page size for VIP requests; the offset sent is limit times the page index.
     */
    private val limit = 20

    /**
     * Label text kept per tab (near-by, online, newbie), filled from a chosen place or a
     * reverse-geocoded locality, and set to the near_me string when geocoding fails.
     */
    private var nearByLocationName = ""
    private var onlineLocationName = ""
    private var newbieLocationName = ""
    /**
     * Backs the VIP strip adapter; parseUsersData, onBlockEvent and the registration reply change
     * it in place and then notify the adapter.
     */
    private var vipUsers: ArrayList<UsersBean> = ArrayList()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast assumes the host activity is HomeActivity and throws ClassCastException
        // otherwise.
        bp = (activity as HomeActivity).bp

        // Only the fine-location permission is checked; coarse location alone leaves the first tab
        // without a filter button.
        shouldShowFilter = EasyPermission.getInstance().checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)


        val customViewPager = requireView().findViewById<CustomViewPager>(R.id.viewPager)

        // The adapter must be set before setupWithViewPager below so the tabs are built from the
        // adapter's page titles.
        setupViewPager(customViewPager)

        requireView().findViewById<TabLayout>(R.id.tabLayout)?.setupWithViewPager(requireView().findViewById<CustomViewPager>(R.id.viewPager))

        // On every selection the position is first forwarded to the OnMyContactClick listener, if
        // one was registered, and then the first two tabs ask their fragments to reload.
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                Log.i("RecentTab", "cliced............d  ${tab?.position}")
                if (listener != null && tab != null) {
                    val pos = tab.position
                    listener?.onMyContactClick(pos)
                }

                val position = tab?.position

                // The casts match the page order fixed in setupViewPager; selecting tab 2 or 3
                // triggers no reload here.
                if (position == 0) {

                    ((adapter?.getFragmentAtPosition(0) as NearByFragment))?.refreshListOnTabClickedNearBy()
                } else if (position == 1) {

                    ((adapter?.getFragmentAtPosition(1) as RecentUsersFragment)).refreshListOnTabClicked()
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })
        // Runs last because it reads the adapter and the pager that the steps above have just set
        // up.
        initUI()
    }

    /**
     * Re-syncs the switch each time the screen returns, since the stored online state may have
     * changed while another screen was in front.
     */
    override fun onResume() {
        super.onResume()
        setOnlineChecked()
    }

    /**
     * Sets the switch and its label from the stored online flag ("1" means available) and logs the
     * matching analytics event; any exception, including requireView failing when no view exists,
     * is swallowed so the call is a no-op.
     */
    private fun setOnlineChecked() {
        try {
            // The listener is detached first so setting isChecked here doesn't call
            // onCheckedChanged and send a status request back to the server.
            requireView().findViewById<SwitchCompat>(R.id.onlineStatus).setOnCheckedChangeListener(null)
            requireView().findViewById<SwitchCompat>(R.id.onlineStatus).isChecked = sessionMngmnt?.getKeyIsOnline() == "1"
            if (requireView().findViewById<SwitchCompat>(R.id.onlineStatus).isChecked) {
                requireView().findViewById<CustomTextView>(R.id.onlineStatusText).setText(R.string.available)

                activity?.let {
                    val green = ContextCompat.getColor(it, R.color.chatGreen)
                    requireView().findViewById<CustomTextView>(R.id.onlineStatusText).setTextColor(green)
                }

                // The on or off analytics event is logged on each call, so every onResume and
                // every status reply logs one event.
                val bundle = Bundle()
                bundle.putString(ScreenNamesAndEvent.get.onSuccessfullMakeAvailabilitySwitchOn, ScreenNamesAndEvent.get.onSuccessfullMakeAvailabilitySwitchOn)
                VipFirebaseAnalytics.getInstance().eventLog(activity, bundle, ScreenNamesAndEvent.get.onSuccessfullMakeAvailabilitySwitchOn)


            } else {
                requireView().findViewById<CustomTextView>(R.id.onlineStatusText).setText(R.string.not_available)

                activity?.let {
                    val white = ContextCompat.getColor(it, R.color.white)
                    requireView().findViewById<CustomTextView>(R.id.onlineStatusText).setTextColor(white)
                }
                val bundle = Bundle()
                bundle.putString(ScreenNamesAndEvent.get.onSuccessfullMakeAvailabilitySwitchOFF, ScreenNamesAndEvent.get.onSuccessfullMakeAvailabilitySwitchOFF)
                VipFirebaseAnalytics.getInstance().eventLog(activity, bundle, ScreenNamesAndEvent.get.onSuccessfullMakeAvailabilitySwitchOFF)

            }

            // Reattaching only after the label is set keeps user taps from this point on flowing
            // to onCheckedChanged.
            requireView().findViewById<SwitchCompat>(R.id.onlineStatus).setOnCheckedChangeListener(this)
        } catch (e: Exception) {

        }
    }

    /**
     * Shows the first-run full-screen dialog: a page asking for availability, then a four-step
     * walkthrough. It cannot be dismissed by back or outside touch, so the user must go through
     * its buttons.
     */
    private fun showDialog() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.setContentView(R.layout.available_dialod_first_time)
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        val window = dialog.window
        window?.let {
            lp.copyFrom(it.attributes)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = lp
            // This dimmed colour replaces the transparent background set above, giving a darkened
            // full-screen overlay behind the content.
            it.setBackgroundDrawable(activity?.let { it1 ->
                ColorDrawable(ContextCompat.getColor(it1, R.color.blackTransparent))
            })
        }
        val layoutAvailability = dialog.findViewById<LinearLayout>(R.id.layout_availvbility)

        val layoutGridview = dialog.findViewById<LinearLayout>(R.id.layout_gridview)
        val layoutSearch = dialog.findViewById<LinearLayout>(R.id.layout_search)
        val layoutLocation = dialog.findViewById<LinearLayout>(R.id.layout_location)
        val layoutFilter = dialog.findViewById<LinearLayout>(R.id.layout_filter)

        val dialogBtn_cancel = dialog.findViewById<View>(R.id.cancel) as CustomTextView
        val dialogBtn_cancel1 = dialog.findViewById<View>(R.id.allow) as CustomTextView
        val dialogBtn_cancel2 = dialog.findViewById<View>(R.id.allow_gridview) as CustomTextView
        val dialogBtn_cancel3 = dialog.findViewById<View>(R.id.allow_search) as CustomTextView
        val dialogBtn_cancel4 = dialog.findViewById<View>(R.id.allow_location) as CustomTextView
        val dialogBtn_cancel5 = dialog.findViewById<View>(R.id.allow_filter) as CustomTextView
        // Declining marks the dialog as shown, sends online_status "0" through onCheckedChanged,
        // and also saves online_status "0" through UpdateUserSettingsHelper, whose reply lands in
        // the codeUserSettings branch of onResult.
        dialogBtn_cancel.setOnClickListener {
            sessionMngmnt?.setShouldShowAvailableDialog("1")
            layoutGridview.visibility = View.VISIBLE
            layoutAvailability.visibility = View.GONE
            // Calling the listener directly sends the status request without touching the switch;
            // the switch is redrawn later when the codeOnlineStatus reply calls setOnlineChecked.
            onCheckedChanged(requireView().findViewById(R.id.onlineStatus), false)
            val updateUserSettingsHelper = UpdateUserSettingsHelper()
            updateUserSettingsHelper.setOnline_status("0")
            activity?.let { it1 -> updateUserSettingsHelper.updateSettings(sessionMngmnt?.getUserId().toString(), it1, this, codeUserSettings, false) }


        }
        // Accepting sends online_status "1", opens the map with the showDialog extra, marks the
        // dialog as shown and saves availability_popup "1"; like declining, it then moves on to
        // the walkthrough page.
        dialogBtn_cancel1.setOnClickListener {
            layoutGridview.visibility = View.VISIBLE
            layoutAvailability.visibility = View.GONE
            onCheckedChanged(requireView().findViewById(R.id.onlineStatus), true)

            startActivity(Intent(activity, MapsActivity::class.java)
                    .putExtra("showDialog", true))
            sessionMngmnt?.setShouldShowAvailableDialog("1")
            val updateUserSettingsHelper = UpdateUserSettingsHelper()
            updateUserSettingsHelper.setAvailability_popup("1")
            activity?.let { it1 -> updateUserSettingsHelper.updateSettings(sessionMngmnt?.getUserId().toString(), it1, this, codeUserSettings, false) }


        }
        // Walk-through steps: each button hides its page and shows the next one
        dialogBtn_cancel2.setOnClickListener {
            layoutGridview.visibility = View.GONE
            layoutSearch.visibility = View.VISIBLE
        }
        dialogBtn_cancel3.setOnClickListener {
            layoutSearch.visibility = View.GONE
            layoutLocation.visibility = View.VISIBLE
        }
        dialogBtn_cancel4.setOnClickListener {
            layoutLocation.visibility = View.GONE
            layoutFilter.visibility = View.VISIBLE
        }
        dialogBtn_cancel5.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun showDialogPush() {
        // The dialog needs a live activity window, so nothing is shown if the activity is gone,
        // destroyed or finishing.
        if (activity != null && activity?.isDestroyed != true && activity?.isFinishing != true) {
            val dialog = Dialog(requireActivity())
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setGravity(Gravity.CENTER)
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            dialog.setContentView(R.layout.available_dialod_first_time)
            dialog.setCancelable(false)
            val lp = WindowManager.LayoutParams()
            val window = dialog.window
            window?.let {
                lp.copyFrom(it.attributes)
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.MATCH_PARENT
                it.attributes = lp
                it.setBackgroundDrawable(activity?.let { it1 ->
                    ColorDrawable(ContextCompat.getColor(it1, R.color.blackTransparent))
                })
            }
            // Reuses the first-run layout but wires only its availability page; both buttons close
            // the dialog without opening the walkthrough.
            val layoutAvailability = dialog.findViewById<LinearLayout>(R.id.layout_availvbility)
            val dialogBtn_cancel = dialog.findViewById<View>(R.id.cancel) as CustomTextView
            val message = dialog.findViewById<View>(com.hbb20.R.id.message) as CustomTextView
            val dialogBtn_cancel1 = dialog.findViewById<View>(R.id.allow) as CustomTextView
            // Declining clears the push-popup flag, removes the availability notification from the
            // tray, and sends and saves online_status "0", the same way as the first-run dialog.
            dialogBtn_cancel.setOnClickListener {
                layoutAvailability.visibility = View.GONE
                sessionMngmnt?.setShouldShowAvailableDialog("1")
                sessionMngmnt?.setShowAvailablepopupOnPush("0")
                RemovePush.removeNotification(activity, NotificationUtils.AVAILABLE_POPUP)
                onCheckedChanged(requireView().findViewById(R.id.onlineStatus), false)
                val updateUserSettingsHelper = UpdateUserSettingsHelper()
                updateUserSettingsHelper.setOnline_status("0")
                activity?.let { it1 ->
                    updateUserSettingsHelper.updateSettings(
                            sessionMngmnt?.getUserId().toString(),
                            it1, this, codeUserSettings, false
                    )
                }
                dialog.dismiss()
            }
            // Accepting clears the same flags and notification, sends online_status "1" and saves
            // availability_popup "1"; unlike the first-run dialog it does not open the map.
            dialogBtn_cancel1.setOnClickListener {
                layoutAvailability.visibility = View.GONE
                RemovePush.removeNotification(activity, NotificationUtils.AVAILABLE_POPUP)
                onCheckedChanged(requireView().findViewById(R.id.onlineStatus), true)
                sessionMngmnt?.setShouldShowAvailableDialog("1")
                sessionMngmnt?.setShowAvailablepopupOnPush("0")
                val updateUserSettingsHelper = UpdateUserSettingsHelper()
                updateUserSettingsHelper.setAvailability_popup("1")
                updateUserSettingsHelper.updateSettings(
                        sessionMngmnt?.getUserId().toString(),
                        requireActivity(), this, codeUserSettings, false
                )
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    /**
     * Reverse-geocodes the stored session coordinates, not ones from the event, and writes the
     * locality into the label for one tab (0, 1 or 4) or, for any other position, into all three.
     */
    private fun setLocation(position: Int) {
        val geocoder = Geocoder(context, Locale.getDefault())
        try {
            // A missing lat or lng makes the !! throw, and unparsable text throws
            // NumberFormatException; both land in the catch below.
            val lat = sessionMngmnt?.lat?.let {
                java.lang.Double.parseDouble(it)
            }!!
            val long = sessionMngmnt?.let {
                it?.lng?.let {
                    java.lang.Double.parseDouble(it)
                }
            }!!

            // Only the first result is requested; an empty list makes addresses[0] throw, which
            // also ends in the catch.
            val addresses = geocoder.getFromLocation(lat, long, 1)
            var locality = addresses[0].locality
            if (position == 0) {
                nearByLocationName = locality
            } else if (position == 1) {
                onlineLocationName = locality
            } else if (position == 4) {
                newbieLocationName = locality
            } else {
                nearByLocationName = locality
                onlineLocationName = locality
                newbieLocationName = locality
            }
            requireView().findViewById<CustomTextView>(R.id.location).text = locality


        } catch (e: Exception) {
            // Any failure resets all three tab labels to the near_me string, whichever position
            // was asked for; the visible location view keeps its previous text.
            nearByLocationName = getString(R.string.near_me)
            onlineLocationName = getString(R.string.near_me)
            newbieLocationName = getString(R.string.near_me)

            e.printStackTrace()
        }
    }


    /**
     * Page order is fixed here: 0 near-by, 1 online, 2 my matches, 3 newbie. Casts in callApiNow,
     * changeLayout, parseUsersData and the tab listener depend on it.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        adapter = ViewPagerAdapter(childFragmentManager)
        adapter?.addFragment(NearByFragment(), getString(R.string.near_by))
        adapter?.addFragment(RecentUsersFragment(), getString(R.string.online_home))
        adapter?.addFragment(MyMatchesFragment(), getString(R.string.my_matches))
        adapter?.addFragment(NewbieFragment(), getString(R.string.newbie))
        viewPager.adapter = adapter
        viewPager.offscreenPageLimit = 0

    }

    /**
     * Reloads the first two tabs; it needs setupViewPager to have run, or the casts of a null
     * adapter result throw.
     */
    fun callApiNow() {
        val nearByFragment = adapter?.getFragmentAtPosition(0) as NearByFragment
        val recentFragment = adapter?.getFragmentAtPosition(1) as RecentUsersFragment
        nearByFragment.callApiNow()
        recentFragment.callApiNow()
    }

    /**
     * Wires the VIP strip, the list/card toggle, filter, location, map and search buttons and the
     * page listener, then starts the first VIP fetch and decides which availability dialog, if
     * any, to show.
     */
    private fun initUI() {
        sessionMgmt = SessionMgmt(activity)
        notificationUtils = NotificationUtils(activity)
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.vipUsersRecycler).layoutManager = layoutManager
        // The adapter is given vipUsers; later code changes that list and calls
        // notifyDataSetChanged on whatever adapter the recycler holds.
        val adapter = VipUsersAdapter(activity, vipUsers, false)
        adapter.setClickListener(this);
        requireView().findViewById<RecyclerView>(R.id.vipUsersRecycler).adapter = adapter
        // Paging of the strip is driven by horizontalEndScrollListener, which asks for the next
        // page near the end of the list.
        requireView().findViewById<RecyclerView>(R.id.vipUsersRecycler).addOnScrollListener(
                horizontalEndScrollListener)

        requireView().findViewById<ImageView>(R.id.mapView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(activity, MapsActivity::class.java))
            }
        })

        requireView().findViewById<ImageView>(R.id.userList).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Acts only in card mode (tabs hidden), so a second tap on the list button while
                // already in list mode does nothing.
                if (requireView().findViewById<TabLayout>(R.id.tabLayout).visibility == View.GONE) {
                    TransitionManager.beginDelayedTransition(requireView().findViewById<CoordinatorLayout>(R.id.transitions_container))
                    requireView().findViewById<ImageView>(R.id.userList).setBackgroundResource(R.drawable.white_half_round_solid_left)
                    activity?.let {
                        val chocolateColor = ContextCompat.getColor(it, R.color.chocolateColor)
                        requireView().findViewById<ImageView>(R.id.userList).setColorFilter(chocolateColor)
                    }


                    requireView().findViewById<ImageView>(R.id.userCards).setBackgroundResource(0)
                    activity?.let {
                        val white = ContextCompat.getColor(it, R.color.white)
                        requireView().findViewById<ImageView>(R.id.userCards).setColorFilter(white)
                    }

                    requireView().findViewById<RecyclerView>(R.id.vipUsersRecycler).visibility = View.VISIBLE
                    requireView().findViewById<TabLayout>(R.id.tabLayout).visibility = View.VISIBLE
                    requireView().findViewById<CustomViewPager>(R.id.viewPager).setPagingEnabled(true)
                    // Visibility code 2 with isCard false is sent to the current tab's fragment;
                    // the card button below sends 1 with true.
                    changeLayout(2, false)

                    val bundle = Bundle()
                    bundle.putString(ScreenNamesAndEvent.get.onSuccessfullgoingtolistview, ScreenNamesAndEvent.get.onSuccessfullgoingtolistview)
                    VipFirebaseAnalytics.getInstance().eventLog(activity, bundle, ScreenNamesAndEvent.get.onSuccessfullgoingtolistview)


                }
            }
        })


        requireView().findViewById<ImageView>(R.id.userCards).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Acts only in list mode; it hides the VIP strip and tabs and turns off swiping so
                // the pager stays on the current tab while cards are shown.
                if (requireView().findViewById<TabLayout>(R.id.tabLayout).visibility == View.VISIBLE) {
                    TransitionManager.beginDelayedTransition(requireView().findViewById<CoordinatorLayout>(R.id.transitions_container))
                    requireView().findViewById<ImageView>(R.id.userCards).setBackgroundResource(R.drawable.white_half_round_solid_right)
                    activity?.let {
                        val chocolateColor = ContextCompat.getColor(it, R.color.chocolateColor)
                        requireView().findViewById<ImageView>(R.id.userCards).setColorFilter(chocolateColor)
                    }


                    requireView().findViewById<ImageView>(R.id.userList).setBackgroundResource(0)
                    activity?.let {
                        val white = ContextCompat.getColor(it, R.color.white)
                        requireView().findViewById<ImageView>(R.id.userList).setColorFilter(white)
                    }

                    requireView().findViewById<RecyclerView>(R.id.vipUsersRecycler).visibility = View.GONE

                    requireView().findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE
                    requireView().findViewById<CustomViewPager>(R.id.viewPager).setPagingEnabled(false)
                    changeLayout(1, true)

                    val bundle = Bundle()
                    bundle.putString(ScreenNamesAndEvent.get.onSuccessfullGoingtoGridView, ScreenNamesAndEvent.get.onSuccessfullGoingtoGridView)
                    VipFirebaseAnalytics.getInstance().eventLog(activity, bundle, ScreenNamesAndEvent.get.onSuccessfullGoingtoGridView)

                }
            }
        })


        // The "from" extra names which tab's filter to edit; it is set for tabs 0, 1 and 3 only.
        requireView().findViewById<RelativeLayout>(R.id.filter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, FilterUsersActivity::class.java)
                if (requireView().findViewById<CustomViewPager>(R.id.viewPager).currentItem == 0) {

                    intent.putExtra("from", 0)
                } else if (requireView().findViewById<CustomViewPager>(R.id.viewPager).currentItem == 1) {
                    intent.putExtra("from", 1)
                } else if (requireView().findViewById<CustomViewPager>(R.id.viewPager).currentItem == 3) {
                    intent.putExtra("from", 3)
                }
                // On tab 2 no extra is put, so extras stays null and no filter screen opens.
                if (intent.extras != null) {
                    activity?.startActivity(intent)

                }
            }
        })

        // Opens place selection with "from" 0 or 1 on the first two tabs and 4 when the current
        // item is 4; for any other tab the screen opens without the extra.
        requireView().findViewById<CustomTextView>(R.id.location).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, SelectLocationActivity::class.java)
                if (requireView().findViewById<CustomViewPager>(R.id.viewPager).currentItem == 0) {

                    intent.putExtra("from", 0)
                } else if (requireView().findViewById<CustomViewPager>(R.id.viewPager).currentItem == 1) {
                    intent.putExtra("from", 1)
                } else if (requireView().findViewById<CustomViewPager>(R.id.viewPager).currentItem == 4) {
                    intent.putExtra("from", 4)
                }

                activity?.startActivity(intent)

            }
        })

        // First page, no progress dialog; the reply fills the VIP strip through onResult and
        // parseUsersData.
        getVipUserList(0, false)
        setOnlineChecked()
        // Each page change sets which header controls show; the title view ends up invisible on
        // every page except 2.
        requireView().findViewById<CustomViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    requireView().findViewById<ImageView>(R.id.mapView).visibility = View.VISIBLE
                    // The first tab shows the filter button only when location permission is known
                    // to be granted.
                    if (shouldShowFilter) {
                        requireView().findViewById<RelativeLayout>(R.id.filter).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.filter).visibility = View.GONE
                    }
                    animateFilterIcon()

                    // The small filter-applied dot shows when this tab's shared filter bean
                    // reports either shouldFilter or shouldStar as true.
                    if (filterBeans.nearByFilterBean.shouldFilter()
                            == true || filterBeans.nearByFilterBean.shouldStar()
                            == true
                    ) {
                        requireView().findViewById<CircleImageView>(R.id.filterApplied).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<CircleImageView>(R.id.filterApplied).visibility = View.GONE
                    }
                    requireView().findViewById<CustomTextView>(R.id.location).visibility = View.INVISIBLE
                    requireView().findViewById<CustomTextView>(R.id.dorteVik).visibility = View.INVISIBLE
                    requireView().findViewById<LinearLayout>(R.id.listCardLayout).visibility = View.VISIBLE

                } else if (position == 1) {
                    requireView().findViewById<ImageView>(R.id.mapView).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.filter).visibility = View.VISIBLE

                    animateFilterIcon()

                    if (filterBeans.onlineFilterBean.shouldFilter()
                            == true || filterBeans.onlineFilterBean.shouldStar() == true
                    ) {
                        requireView().findViewById<CircleImageView>(R.id.filterApplied).visibility = View.VISIBLE

                    } else {
                        requireView().findViewById<CircleImageView>(R.id.filterApplied).visibility = View.GONE
                    }
                    requireView().findViewById<CustomTextView>(R.id.location).visibility = View.INVISIBLE
                    requireView().findViewById<CustomTextView>(R.id.dorteVik).visibility = View.INVISIBLE

                    requireView().findViewById<LinearLayout>(R.id.listCardLayout).visibility = View.VISIBLE


                } else if (position == 2) {

                    // My matches has no filter, so its pulsing animation is cleared and the filter
                    // and list/card toggle are hidden while the title text shows.
                    requireView().findViewById<RelativeLayout>(R.id.filter).clearAnimation()
                    requireView().findViewById<ImageView>(R.id.mapView).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.filter).visibility = View.INVISIBLE
                    requireView().findViewById<LinearLayout>(R.id.listCardLayout).visibility = View.INVISIBLE
                    requireView().findViewById<CustomTextView>(R.id.dorteVik).visibility = View.VISIBLE
                    requireView().findViewById<CustomTextView>(R.id.dorteVik).text = getString(R.string.my_matches)

                } else if (position == 3) {
                    // The newbie page restarts the pulse and reads the newbie filter bean; the
                    // title text set here is hidden again below.
                    animateFilterIcon()

                    requireView().findViewById<ImageView>(R.id.mapView).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.filter).visibility = View.VISIBLE
                    requireView().findViewById<CustomTextView>(R.id.dorteVik).text = getString(R.string.newbie)

                    if (filterBeans.newbieFilterBean.shouldFilter()
                            == true || filterBeans.newbieFilterBean.shouldStar() == true
                    ) {
                        requireView().findViewById<CircleImageView>(R.id.filterApplied).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<CircleImageView>(R.id.filterApplied).visibility = View.GONE
                    }
                    requireView().findViewById<CustomTextView>(R.id.location).visibility = View.INVISIBLE
                    requireView().findViewById<CustomTextView>(R.id.dorteVik).visibility = View.INVISIBLE
                    requireView().findViewById<LinearLayout>(R.id.listCardLayout).visibility = View.VISIBLE

                }
            }
        })

        requireView().findViewById<ImageView>(R.id.searchUsers).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                activity?.let {
                    it.startActivity(Intent(activity, SearchUsersActivity::class.java))
                }
            }

        })
        ClickGuard.guard(requireView().findViewById<ImageView>(R.id.searchUsers), requireView().findViewById<RelativeLayout>(R.id.filter), requireView().findViewById<ImageView>(R.id.mapView))
        // After a push, the availability dialog is shown only when the user is offline ("0") and
        // has already seen the first-run dialog ("1").
        if (sessionMgmt?.showAvailablepopupOnPush == "1") {
            if (sessionMngmnt?.getKeyIsOnline() == "0") {
                Log.d("AVAILABILITY", "showDialogPush---------1")
                if (sessionMngmnt?.getShouldShowAvailableDialog() == "1") {
                    showDialogPush()

                }
            }
        }
        // While the first-run dialog is still due ("0"), the host's location dialog is hidden
        // before this one is shown, so the two don't stack.
        if (sessionMngmnt?.getShouldShowAvailableDialog() == "0") {
            (activity as HomeActivity).hideDialogForLocation()
            showDialog()
            Log.d("AVAILABILITY", "showDialog---------")

        }


        // Starts the filter pulse on the initial page, since onPageSelected is not called for the
        // page shown at start.
        animateFilterIcon()
    }


    /**
     * A property initializer, so it is built during construction and is ready when initUI attaches
     * it. Each page request stores the page index for refresh and, while filtering is on, goes
     * through the filtered request with the current filterBean.
     */
    private val horizontalEndScrollListener = HorizontalEndlessScrollListener(object : HorizontalEndlessScrollListener.RefreshList {
        override fun onRefresh(currentPage: Int) {
            pageNumber = currentPage
            if (isFiltering) {
                filterBean?.let {
                    getFilteredVipUsers(currentPage, it, false)
                }

            } else {
                getVipUserList(currentPage, false)
            }

        }
    })


    /**
     * Sends the new state to the server and shows the progress spinner, which the codeOnlineStatus
     * reply hides; with no network it flips the switch back and shows a toast.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (networkStatus?.isOnline(activity) == true) {
            // Skipping while revertingCheck is set keeps the switch flip done by
            // changeBackOnlineStatus from posting a fresh request.
            if (!revertingCheck) {
                if (isChecked) {
                    changeOnlineStatus("1")
                } else {
                    changeOnlineStatus("0")
                }
                if (requireView().findViewById<ProgressBar>(R.id.onlineStatusProgress) != null) {
                    requireView().findViewById<ProgressBar>(R.id.onlineStatusProgress).visibility = View.VISIBLE
                }
            }
        } else {
            changeBackOnlineStatus()
            Log.d("NOINTERNETCONNECTION", "HomeFragment")
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
        }

    }

    /**
     * Sets shouldClear so the reply replaces the list. Unfiltered, it re-requests the stored page:
     * after paging to page 2 the request uses offset 40 and the strip then holds only that page.
     * Filtered, it always starts from page 0.
     */
    fun refresh() {
        shouldClear = true
        if (isFiltering) {
            filterBean?.let {
                getFilteredVipUsers(0, it, false)
            }
        } else {
            getVipUserList(pageNumber, false)
        }
    }

    /**
     * Receives the tab position on every tab selection; set by initOnMyContactClick.
     */
    private var listener: OnMyContactClick? = null

    interface OnMyContactClick {
        fun onMyContactClick(pos: Int)
    }

    fun initOnMyContactClick(listener: OnMyContactClick) {
        this.listener = listener
    }


    private fun performAction() {
        TransitionManager.beginDelayedTransition(requireView().findViewById<CoordinatorLayout>(R.id.transitions_container))

        if (requireView().findViewById<TabLayout>(R.id.tabLayout).visibility == View.VISIBLE) {
            requireView().findViewById<RecyclerView>(R.id.vipUsersRecycler).visibility = View.GONE
            requireView().findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE
            requireView().findViewById<CustomViewPager>(R.id.viewPager).setPagingEnabled(false)

            changeLayout(1, false)
        } else {
            requireView().findViewById<RecyclerView>(R.id.vipUsersRecycler).visibility = View.VISIBLE
            requireView().findViewById<TabLayout>(R.id.tabLayout).visibility = View.VISIBLE
            requireView().findViewById<CustomViewPager>(R.id.viewPager).setPagingEnabled(true)

            changeLayout(2, false)
        }
    }

    /**
     * Applies a layout mode to the fragment of the current tab (0, 1 or 3) and logs that tab's
     * card-view screen name; tab 2 is left unchanged.
     */
    private fun changeLayout(visible: Int, value: Boolean) {
        if (requireView().findViewById<CustomViewPager>(R.id.viewPager).currentItem == 0) {
            // isCard goes to the reference cached by an earlier call and is skipped while that
            // field is still null; the reference is then refreshed from the adapter before the
            // visibility is set.
            nearByUsersFragment?.isCard(value)
            nearByUsersFragment = adapter?.getFragmentAtPosition(0) as NearByFragment
            nearByUsersFragment?.setLayoutVisibility(visible)

            VipFirebaseAnalytics.getInstance().setScreenName(activity, ScreenNamesAndEvent.get.NEARBY_CARDVIEW_USERS_SCREEN, "")

        } else if (requireView().findViewById<CustomViewPager>(R.id.viewPager).currentItem == 1) {
            recentUsersFragment?.isCard(value)
            recentUsersFragment = adapter?.getFragmentAtPosition(1) as RecentUsersFragment
            recentUsersFragment?.setLayoutVisibility(visible)

            VipFirebaseAnalytics.getInstance().setScreenName(activity, ScreenNamesAndEvent.get.RECENT_CARDVIEW_USERS_SCREEN, "")
            Log.i("RecentTab", "Clicked......")
        } else if (requireView().findViewById<CustomViewPager>(R.id.viewPager).currentItem == 3) {
            newbieFragment?.isCard(value)
            newbieFragment = adapter?.getFragmentAtPosition(3) as NewbieFragment
            newbieFragment?.setLayoutVisibility(visible)
            VipFirebaseAnalytics.getInstance().setScreenName(activity, ScreenNamesAndEvent.get.NEWBIE_CARDVIEW_USERS_SCREEN, "")


        }
    }

    /**
     * Posts the new online status with the codeOnlineStatus request code, so the Base64 reply
     * reaches the online-status branch of onResult and any failure reverts the switch.
     */
    private fun changeOnlineStatus(status: String) {


        val request = VolleyCustomRequest(activity)
        request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.userSettings)
        request.setServiceResultListener(this)
        val params = HashMap<String, String>()

        val appUtils = AppUtils()

        // The user id goes through AppUtils.encodeString first; if that returns null, user_id is
        // left out of the request.
        appUtils.encodeString(sessionMngmnt?.userId ?: "")?.let { params.put("user_id", it) }
        params.put("online_status", status)
        // availability_popup is sent as "1" with every status change, whichever state is chosen.
        params.put("availability_popup", "1")

        request.setParams(params)
        request.executeRequest(codeOnlineStatus, false)

    }


    /**
     * Single entry point for all replies. Only JSONException is caught, and for the online-status
     * request it reverts the switch the same as a failed status.
     */
    override fun onResult(resultResponse: String?, requestCode: Int) {
        try {
            Log.d("Base64.decode", resultResponse)
            var decodedResponse = ""
            // Only the user-settings and online-status replies are Base64 text; others are parsed
            // directly, with null turned into the string "null", which then fails to parse.
            if (requestCode == codeUserSettings || requestCode == codeOnlineStatus) {
                val data = Base64.decode(resultResponse, Base64.DEFAULT)
                decodedResponse = String(data, Charsets.UTF_8)

            } else {
                decodedResponse = resultResponse + ""
            }
            val jsonObject = JSONObject(decodedResponse)
            // A missing status field reads as 0, so it goes to the failure branch.
            if (jsonObject.optInt("status") == 1) {
                if (requestCode == codeVipUsers) {

                    Log.d("Update", "Update......................" + resultResponse)
                    // getJSONArray throws if data is absent, which the outer catch handles, so the
                    // list and flags are left unchanged.
                    val vipArray = jsonObject.getJSONArray("data")
                    val payment_status = jsonObject.optJSONObject("payment_status")
                    // VIP and subscription flags are refreshed from the status fields of the two
                    // nested plans in payment_status on every list reply.
                    sessionMngmnt?.setIsUserVip(payment_status.optJSONObject("vip_subscription_plan").optString("status") ?: "0")
                    sessionMngmnt?.setIsSubscribed(payment_status.optJSONObject("subscription_plan").optString("status") ?: "0")

                    parseUsersData(vipArray)
                    // Posted sticky so a subscriber that registers after this point still receives
                    // the refresh.
                    EventBus.getDefault().postSticky(RefreshMeEvent())

                    if (refreshBVIPUsersList) {
                        updateListAfter10Seconds()
                        refreshBVIPUsersList = false
                    }
                } else if (requestCode == codeOnlineStatus) {

                    // The server's online_status is stored first, then setOnlineChecked redraws
                    // the switch from it, so the switch shows the confirmed value rather than the
                    // tapped one.
                    val userData = jsonObject.optJSONObject("data")
                    sessionMngmnt?.setKeyIsOnline(userData.optString("online_status"))
                    setOnlineChecked()
                    if (requireView().findViewById<ProgressBar>(R.id.onlineStatusProgress) != null) {
                        requireView().findViewById<ProgressBar>(R.id.onlineStatusProgress).visibility = View.INVISIBLE
                    }
                    revertingCheck = false
                } else if (requestCode == codeRegisterOnServer) {
                    // Consumes the VIP purchase, marks the user as VIP, removes the first item of
                    // the strip, and shows the payment success dialog.
                    bp?.consumePurchase(productId)
                    sessionMngmnt?.setIsUserVip("1")
                    vipUsers?.removeAt(0)
                    (requireView().findViewById<RecyclerView>(R.id.vipUsersRecycler))?.adapter?.notifyDataSetChanged()
                    showPaymentSuccessDialog()


                } else if (requestCode == codeUserSettings) {
                    // Stores the server's availability_popup value as the flag that decides
                    // whether the first-run dialog appears.
                    var jsonData = jsonObject.optJSONObject("data")
                    sessionMngmnt?.setShouldShowAvailableDialog(jsonData.optString("availability_popup") ?: "1")
                }

            } else {
                // A failed status reply reverts the switch so it matches the state the server
                // kept.
                if (codeOnlineStatus == requestCode) {
                    changeBackOnlineStatus()
                }
                // Failures of the VIP list are silent; any other failed request shows the server's
                // message as a warning toast.
                if (codeVipUsers != requestCode) {
                    CustomToasts.get().warningToastShort(activity, jsonObject.optString("message"))

                }
            }
        } catch (e: JSONException) {
            e.stackTrace
            if (codeOnlineStatus == requestCode) {
                changeBackOnlineStatus()
            }
        }
    }

    /**
     * Full-screen confirmation after a VIP registration; the OK button only dismisses it.
     */
    private fun showPaymentSuccessDialog() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.setContentView(R.layout.activity_dialog_pay_success)

        val lp = WindowManager.LayoutParams()
        val window = dialog.window
        lp.copyFrom(window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = lp

        val base_okBtn = dialog.findViewById<View>(R.id.ok) as CustomTextView

        base_okBtn.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Only the online-status request reacts to a transport error, by flipping the switch back;
     * errors of other requests are ignored.
     */
    override fun onError(errorResponse: String?, errormessage: String?, errormessage1: String?, errorCode: Int, requestCode: Int) {
        if (codeOnlineStatus == requestCode) {
            changeBackOnlineStatus()
        }

    }

    /**
     * Flips the switch back to its previous position and redraws the label; revertingCheck stays
     * true during the flip and is reset to false at the end.
     */
    private fun changeBackOnlineStatus() {
        revertingCheck = true
        if (requireView().findViewById<SwitchCompat>(R.id.onlineStatus) != null) {
            // The listener is still attached here, so this assignment calls onCheckedChanged,
            // which skips the request because revertingCheck is set.
            requireView().findViewById<SwitchCompat>(R.id.onlineStatus).isChecked = !(requireView().findViewById<SwitchCompat>(R.id.onlineStatus)?.isChecked
                    ?: false)
            requireView().findViewById<ProgressBar>(R.id.onlineStatusProgress)?.visibility = View.INVISIBLE

            if (requireView().findViewById<SwitchCompat>(R.id.onlineStatus)?.isChecked == true) {
                requireView().findViewById<CustomTextView>(R.id.onlineStatusText)?.setText(R.string.available)


                activity?.let {
                    val green = ContextCompat.getColor(it, R.color.chatGreen)
                    requireView().findViewById<CustomTextView>(R.id.onlineStatusText).setTextColor(green)
                }
            } else {
                requireView().findViewById<CustomTextView>(R.id.onlineStatusText)?.setText(R.string.not_available)

                activity?.let {
                    val white = ContextCompat.getColor(it, R.color.white)
                    requireView().findViewById<CustomTextView>(R.id.onlineStatusText).setTextColor(white)
                }
            }

        }
        // Cleared even when the view lookup failed, so later user taps send requests again.
        revertingCheck = false
    }

    /**
     * Turns one page of VIP users into UsersBean items, adds them to the strip, then decides
     * whether the strip shows and tells the pager whether more pages exist.
     */
    private fun parseUsersData(usersData: JSONArray) {
        // Clearing happens at most once per shouldClear request, before the first item is added.
        if (shouldClear) {
            vipUsers?.clear()
            shouldClear = false
        }
        for (i in 0 until usersData.length()) {
            val userData = usersData.getJSONObject(i)
            val userBean = UsersBean(
                    userData.optString("full_name"),
                    userData.optString("gender_id"),
                    userData.optString("id"),
                    userData.optString("user_image"),
                    userData.optString("time_period"),
                    userData.optString("distance"),
                    userData.optString("about_me"),
                    userData.optString("is_online"),
                    userData.optString("photo_count"),
                    userData.optString("city"),
                    userData.optString("state"),
                    userData.optString("country"),
                    userData.optString("age"),
                    userData.optString("is_verified"),
                    userData.optString("is_vip"),
                    "",
                    "",
                    "",
                    "",
                    "",
                    ""
            )

            // Items that vipUsers.contains reports as present are not added again, so overlapping
            // pages don't show twice.
            if (!vipUsers.contains(userBean)) {
                vipUsers.add(userBean)
            }
        }
        (requireView().findViewById<RecyclerView>(R.id.vipUsersRecycler))?.adapter?.notifyDataSetChanged()

        // Checked only after notifyDataSetChanged above has already used the same lookup.
        if (requireView().findViewById<RecyclerView>(R.id.vipUsersRecycler) == null) {
            return
        }
        // The animated transition runs once, for the first list shown, unless onMessageEvent
        // turned it off first.
        if (shouldAnimate) {
            TransitionManager.beginDelayedTransition(requireView().findViewById<CoordinatorLayout>(R.id.transitions_container))
            shouldAnimate = false
        }

        // The cached tab fragments are refreshed here because the visibility rule below asks each
        // one whether its card stack is showing.
        nearByUsersFragment = adapter?.getFragmentAtPosition(0) as NearByFragment
        recentUsersFragment = adapter?.getFragmentAtPosition(1) as RecentUsersFragment
        newbieFragment = adapter?.getFragmentAtPosition(3) as NewbieFragment
        // The strip is hidden when it is empty or when any of the three tabs is in card mode; it
        // shows only when it has users and all three are in list mode.
        if (vipUsers.isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.vipUsersRecycler).visibility = View.GONE
        } else {
            if (nearByUsersFragment?.isCardStackVisible() == true) {
                requireView().findViewById<RecyclerView>(R.id.vipUsersRecycler).visibility = View.GONE
            } else {
                if (newbieFragment?.isCardStackVisible() == true) {
                    requireView().findViewById<RecyclerView>(R.id.vipUsersRecycler).visibility = View.GONE
                } else {
                    if (recentUsersFragment?.isCardStackVisible() == true) {
                        requireView().findViewById<RecyclerView>(R.id.vipUsersRecycler).visibility = View.GONE
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.vipUsersRecycler).visibility = View.VISIBLE
                    }
                }
            }
        }

        // Any non-empty page keeps paging open; an empty page tells the listener to stop asking
        // for more.
        if (usersData.length() > 0) {
            horizontalEndScrollListener.notifyMorePages()
        } else {
            horizontalEndScrollListener.noMorePages()
        }
    }


    /**
     * Opens the profile of the tapped VIP user, passing its id, name, picture, age, about text and
     * distance as extras.
     */
    override fun onVipClick(pos: Int) {
        try {
            startActivity(Intent(context, UserProfileDetailActivity::class.java)
                    .putExtra("id", vipUsers[pos].id)
                    .putExtra("userName", vipUsers[pos].userName)
                    .putExtra("profileImage", vipUsers[pos].profilePic)
                    .putExtra("age", vipUsers[pos].age)
                    .putExtra("aboutMe", vipUsers[pos].aboutMe)
                    .putExtra("distance", vipUsers[pos].distance))
        } catch (e: ArrayIndexOutOfBoundsException) {
            e.printStackTrace()
        }

    }


    /**
     * Registering here delivers the latest pending sticky event of each subscribed type at once,
     * so events posted while the screen was stopped are handled when it starts again.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    /**
     * Unregistering before super.onStop stops events from reaching the fragment while it is not
     * started.
     */
    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Applies a place chosen for tab 0, 1 or 4. With a longitude it reverse-geocodes the session
     * position; otherwise country, state and city are applied in that order, so the most specific
     * non-null part wins.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onLocationEvent(popularCityBean: PopularCityBean) {

        if (popularCityBean.getFrom() == 0) {
            if (popularCityBean?.longitude != null) {
                setLocation(0)
            } else {
                // Example: country "A", state null, city "C" first sets the label to "A", skips
                // state, and ends on "C" for both the label and the tab's stored name.
                if (popularCityBean?.country != null) {
                    nearByLocationName = popularCityBean.country
                    requireView().findViewById<CustomTextView>(R.id.location).text = popularCityBean.country
                }

                if (popularCityBean?.state != null) {
                    nearByLocationName = popularCityBean.state
                    requireView().findViewById<CustomTextView>(R.id.location).text = popularCityBean.state
                }

                if (popularCityBean?.city != null) {
                    nearByLocationName = popularCityBean.city
                    requireView().findViewById<CustomTextView>(R.id.location).text = popularCityBean.city
                }
            }
        }
        if (popularCityBean.getFrom() == 1) {
            if (popularCityBean?.longitude != null) {
                setLocation(1)

            } else {

                if (popularCityBean?.country != null) {
                    onlineLocationName = popularCityBean.country
                    requireView().findViewById<CustomTextView>(R.id.location).text = popularCityBean.country
                }

                if (popularCityBean?.state != null) {
                    onlineLocationName = popularCityBean.state
                    requireView().findViewById<CustomTextView>(R.id.location).text = popularCityBean.state
                }

                if (popularCityBean?.city != null) {
                    onlineLocationName = popularCityBean.city
                    requireView().findViewById<CustomTextView>(R.id.location).text = popularCityBean.city
                }
            }

        }
        if (popularCityBean.getFrom() == 4) {
            if (popularCityBean?.longitude != null) {
                setLocation(4)
            } else {
                if (popularCityBean?.country != null) {
                    newbieLocationName = popularCityBean.country
                    requireView().findViewById<CustomTextView>(R.id.location).text = popularCityBean.country
                }
                if (popularCityBean?.state != null) {
                    newbieLocationName = popularCityBean.state
                    requireView().findViewById<CustomTextView>(R.id.location).text = popularCityBean.state
                }
                if (popularCityBean?.city != null) {
                    newbieLocationName = popularCityBean.city
                    requireView().findViewById<CustomTextView>(R.id.location).text = popularCityBean.city
                }
            }
        }
    }

    /**
     * Receives a filter change from a tab: 0 near-by, 1 online, anything else newbie. It shows or
     * hides the filter dot, then switches the VIP strip to filtered or back to unfiltered loading.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: HomeVipEvent) {
        val eventBus = EventBus.getDefault()


        if (event.getFrom() == 0) {
            filterBean = filterBeans.nearByFilterBean
        } else if (event.getFrom() == 1) {
            filterBean = filterBeans.onlineFilterBean
        } else {
            filterBean = filterBeans.newbieFilterBean
        }

        // A filter reload replaces the list without the one-time transition.
        shouldAnimate = false
        filterBean?.let {
            it.shouldFilter?.let { isFilterApplied(it) }
        }

        // The strip is filtered only when the bean's filter is on and its filterVip is "1"; the
        // reload starts at page 0 with the list cleared.
        if (filterBean?.shouldFilter
                        ?: false == true
                && filterBean?.filterVip == "1"
        ) {
            isFiltering = true
            shouldClear = true
            filterBean?.let {
                getFilteredVipUsers(0, it, false)
            }
            // The sticky event is removed on both paths so it is not handled again at the next
            // onStart.
            eventBus.removeStickyEvent(HomeVipEvent::class.java)
            return
        }

        // Leaving filtered mode resets the scroll listener and reloads page 0 unfiltered with a
        // clear; if filtering was already off, nothing is reloaded.
        if (isFiltering) {
            shouldClear = true
            horizontalEndScrollListener.reset()
            getVipUserList(0, false)
        }
        isFiltering = false
        eventBus.removeStickyEvent(HomeVipEvent::class.java)
    }

    /**
     * Removes a blocked user from the strip by id and clears the sticky event whether or not a
     * block happened.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onBlockEvent(reportEvent: VipReportEvent) {
        if (reportEvent.isBlocked) {
            for (i in 0 until vipUsers.size) {
                if (vipUsers[i].id == reportEvent.userId) {
                    vipUsers?.removeAt(i)
                    (requireView().findViewById<RecyclerView>(R.id.vipUsersRecycler))?.adapter?.notifyDataSetChanged()
                    // Stops after the first match, since removing shortens the list that the index
                    // range was computed from.
                    break
                }
            }
        }
        EventBus.getDefault().removeStickyEvent(VipReportEvent::class.java)
    }

    /**
     * Shows the availability dialog when the fragment registered under tag "0" is visible;
     * otherwise it posts a notification carrying the event's message instead.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onPopupEvent(eventBusPopupBeen: EventBusPopupBeen) {
        var existing = fragmentManager?.findFragmentByTag("0") as HomeFragment
        if (existing != null && existing.isVisible) {
            Log.d("AVAILABILITY", "showDialogPush---------2")
            showDialogPush()

        } else {
            parseAvailablePopupData(23, eventBusPopupBeen.getMessage())
        }
        EventBus.getDefault().removeStickyEvent(EventBusPopupBeen::class.java);
    }


    /**
     * Shows the availability dialog only when push popups are enabled ("1") and the user is
     * offline ("0").
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onPopupEvent2(eventBusPopupBeen2: EventBusPopupBeen2) {
        if (sessionMgmt?.showAvailablepopupOnPush == "1") {
            if (sessionMngmnt?.getKeyIsOnline() ?: "" == "0") {
                Log.d("AVAILABILITY", "showDialogPush---------3")
                showDialogPush()
            }

        }
        EventBus.getDefault().removeStickyEvent(EventBusPopupBeen::class.java);
    }

    /**
     * Turns push availability popups on by storing "1", which initUI and onPopupEvent2 check.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onShowPopup(eventBusShowPopup: EventBusShowPopup) {
        sessionMgmt?.setShowAvailablepopupOnPush("1")
        EventBus.getDefault().removeStickyEvent(EventBusShowPopup::class.java);
    }

    /**
     * Posts a notification, when notifications are enabled, that reopens HomeActivity in a fresh
     * task with "isHome" set. The title argument is passed through to NotificationUtils unchanged.
     */
    private fun parseAvailablePopupData(title: Int, message: String) {
        try {
            val resultIntent = Intent(activity, HomeActivity::class.java)
            resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            resultIntent.putExtra("isHome", "1")
            if (sessionMgmt?.notification_status == "1")
                notificationUtils?.showNotificationMessage(getString(R.string.app_name), message, resultIntent, "logo", title)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * Lets the first tab show its filter button from now on and shows the button at once, whatever
     * tab is current.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(locationPermission: LocationPermissionHome) {
        shouldShowFilter = true
        requireView().findViewById<RelativeLayout>(R.id.filter)?.visibility = View.VISIBLE
    }

    /**
     * Redraws the switch and label from the stored online flag with the listener detached, like
     * setOnlineChecked, but logs no analytics and lets exceptions propagate.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onOnlineStatusEvent(reportEvent: OnlineStatusEvent) {
        requireView().findViewById<SwitchCompat>(R.id.onlineStatus).setOnCheckedChangeListener(null)
        requireView().findViewById<SwitchCompat>(R.id.onlineStatus).isChecked = sessionMngmnt?.getKeyIsOnline() == "1"
        if (requireView().findViewById<SwitchCompat>(R.id.onlineStatus).isChecked) {
            requireView().findViewById<CustomTextView>(R.id.onlineStatusText).setText(R.string.available)

            activity?.let {
                val green = ContextCompat.getColor(it, R.color.chatGreen)
                requireView().findViewById<CustomTextView>(R.id.onlineStatusText).setTextColor(green)
            }
        } else {
            requireView().findViewById<CustomTextView>(R.id.onlineStatusText).setText(R.string.not_available)

            activity?.let {
                val white = ContextCompat.getColor(it, R.color.white)
                requireView().findViewById<CustomTextView>(R.id.onlineStatusText).setTextColor(white)
            }
        }
        requireView().findViewById<SwitchCompat>(R.id.onlineStatus).setOnCheckedChangeListener(this)
        EventBus.getDefault().removeStickyEvent(OnlineStatusEvent::class.java)
    }

    /**
     * Despite the parameter name, a NotificationCount event simply re-syncs the switch and is then
     * cleared.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onOnlineStatusEventLocationUpdate(reportEvent: NotificationCount) {
        setOnlineChecked()
        EventBus.getDefault().removeStickyEvent(NotificationCount::class.java)
    }

    /**
     * A null argument leaves the dot as it is; true shows it and false hides it.
     */
    fun isFilterApplied(bool: Boolean?) {
        if (bool == null) return
        if (bool) {
            requireView()?.findViewById<CircleImageView>(R.id.filterApplied)?.visibility = View.VISIBLE
        } else {
            requireView()?.findViewById<CircleImageView>(R.id.filterApplied)?.visibility = View.GONE
        }
    }

    /**
     * Requests one page of online VIP users near the stored position, with "0" for a missing
     * latitude or longitude; the reply goes to the codeVipUsers branch of onResult.
     */
    private fun getVipUserList(pageNo: Int, progress: Boolean) {
        val request = VolleyCustomRequest(activity)
        request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.usersList)
        Log.d("getUsersList", "Home")
        request.setServiceResultListener(this)
        val params = HashMap<String, String>()
        params.put("user_id", sessionMngmnt?.userId ?: "")
        params.put("latitude", sessionMngmnt?.getLat() ?: "0")
        params.put("longitude", sessionMngmnt?.getLng() ?: "0")
        params.put("limit", limit.toString())
        // Example: with limit 20, pageNo 0 sends offset 0 and pageNo 3 sends offset 60.
        params.put("offset", (limit * pageNo).toString())
        params.put("is_vip", "1")
        params.put("is_online", "1")

        request.setParams(params)
        Log.d("Update", limit.toString() + " " + (limit * pageNo).toString())
        request.executeRequest(codeVipUsers, progress)

    }

    /**
     * Same request as getVipUserList plus isFilter "1" and each filter field that is not null; it
     * does nothing but show a toast when offline, and any exception while building the request is
     * printed and dropped.
     */
    private fun getFilteredVipUsers(pageNo: Int, filterBean: FilterBean, showDialog: Boolean) {
        if (networkStatus?.isOnline(activity) == true) {
            try {
                val request = VolleyCustomRequest(activity)
                request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.usersList)
                Log.d("getUsersList", "Home2")
                request.setServiceResultListener(this)
                val params = HashMap<String, String>()
                params.put("user_id", sessionMngmnt?.userId ?: "")
                params.put("latitude", sessionMngmnt?.getLat() ?: "0")
                params.put("longitude", sessionMngmnt?.getLng() ?: "0")
                params.put("limit", limit.toString())
                params.put("is_online", "1")
                params.put("isFilter", "1")
                params.put("offset", (limit * pageNo).toString())
                params.put("is_vip", "1")
                // Each optional field is sent only when set, so the server sees no key for a
                // filter the user left unset.
                if (filterBean.lookingFor != null) {
                    params.put("interested_gender_id", filterBean.lookingFor ?: "")
                }
                if (filterBean.languagesSpoken != null) {
                    params.put("language_spoken_ids", filterBean.languagesSpoken ?: "")
                }
                if (filterBean.ageFrom != null) {
                    params.put("age_from", filterBean.ageFrom ?: "")
                }
                if (filterBean.ageTo != null) {
                    params.put("age_to", filterBean.ageTo ?: "")
                }
                if (filterBean.verifiedAndPremium != null) {
                    params.put("is_verified_and_premium", filterBean.verifiedAndPremium ?: "")
                }
                if (filterBean.bodyType != null) {
                    params.put("body_type_id", filterBean.bodyType ?: "")
                }
                if (filterBean.nationality != null) {
                    params.put("country_id", filterBean.nationality ?: "")
                }

                if (filterBean.locationCountry != null) {
                    params.put("country", filterBean.locationCountry ?: "")
                }
                if (filterBean.locationCountry_short != null) {
                    params.put("country_sort", filterBean.locationCountry_short ?: "")
                }
                if (filterBean.locationState != null) {
                    params.put("state", filterBean.locationState!!)
                }
                if (filterBean.locationState_short != null) {
                    params.put("state_sort", filterBean.locationState_short!!)
                }
                if (filterBean.locationCity != null) {
                    params.put("city", filterBean.locationCity!!)
                }
                // When the city equals the localized "all" string, city and city_sort are both
                // sent as empty strings; any other non-null city is sent in both keys, replacing
                // the city put just above.
                if (filterBean.locationCity != getString(R.string.all)) {
                    if (filterBean.locationCity != null) {
                        params.put("city_sort", filterBean.locationCity!!)
                    }
                    if (filterBean.locationCity != null) {
                        params.put("city", filterBean.locationCity!!)
                    }
                } else {
                    if (filterBean.locationCity != null) {
                        params.put("city_sort", "")
                    }
                    if (filterBean.locationCity != null) {
                        params.put("city", "")
                    }
                }
                if (filterBean.lastOnline != null) {
                    params.put("last_login", filterBean.lastOnline!!)
                }
                if (filterBean.smoker != null) {
                    params.put("smoking_type_id", filterBean.smoker!!)
                }
                if (filterBean.drinker != null) {
                    params.put("drinking_type_id", filterBean.drinker!!)
                }
                if (filterBean.children != null) {
                    params.put("children_count", filterBean.children!!)
                }
                if (filterBean.ethnicity != null) {
                    params.put("ethnicity_id", filterBean.ethnicity!!)
                }
                // heightFeet is sent as height_feet_from and heightInches as height_feet_to.
                if (filterBean.heightFeet != null) {
                    params.put("height_feet_from", filterBean.heightFeet!!)
                }
                if (filterBean.heightInches != null) {
                    params.put("height_feet_to", filterBean.heightInches!!)
                }
                request.setParams(params)
                // Uses the VIP request code, so filtered pages are parsed by the same onResult
                // branch and parseUsersData as unfiltered ones.
                request.executeRequest_filter(codeVipUsers, showDialog)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
        }
    }

    fun updateListAfter10Seconds() {
    }

    /**
     * Drops any callbacks still queued on mHandler so none run after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Builds a pulse that scales the filter button from half size to full around its centre over
     * 900 ms, repeating forever and reversing each time.
     */
    private fun animateFilterIcon() {
        scaleAnimation = ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation?.let {
            it.duration = 900
        }
        scaleAnimation?.let {
            it.repeatCount = Animation.INFINITE
        }
        scaleAnimation?.let {
            it.repeatMode = Animation.REVERSE
        }
        // Starting a new animation replaces the one already running on the view, so repeated page
        // changes don't stack pulses.
        requireView().findViewById<RelativeLayout>(R.id.filter).startAnimation(scaleAnimation)
    }


    /**
     * Reloads only the online tab; like callApiNow, it expects position 1 to hold a
     * RecentUsersFragment.
     */
    fun callMeFRagment() {
        (adapter?.getFragmentAtPosition(1) as RecentUsersFragment).callApiNow()
    }
}
