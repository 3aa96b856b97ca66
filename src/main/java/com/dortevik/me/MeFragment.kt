/*
 * Shows the signed-in user's profile tab (avatar, name, completion percent, verification badge,
 * star rating, call-minute balance and subscription or VIP badges) and opens the related screens.
 * Values cached in sessionMngmnt draw the first frame. A profile-detail request then returns a
 * Base64 body that is decoded, parsed and written back to the session before checkPaymentStatus
 * redraws the badges. The subscription dialog records the chosen plan in productId, subPlanId and
 * subPlanAmount and starts a purchase through the host activity's BillingProcessor. A later sticky
 * PaymentMeFragmentEvent makes registerPurchaseOnServer send those same fields to the server, and
 * every network reply comes back through onResult, dispatched on its request code.
 */
package com.dortevik.me

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.bumptech.glide.Glide
import com.crystal.crystalpreloaders.widgets.CrystalPreloader
import com.dortevik.R
import com.dortevik.activities.CMSActivity
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.baseClasses.BaseFragment
import com.dortevik.beans.PaymentMeFragmentEvent
import com.dortevik.call.CallPlanActivity
import com.dortevik.chat.utils.ClickGuard
import com.dortevik.chat.utils.DialogManagerUtils
import com.dortevik.home.HomeActivity
import com.dortevik.home.MeFragmentClickBeen
import com.dortevik.me.myGifts.MyGiftsActivity
import com.dortevik.me.myProfile.MyProfileActivity
import com.dortevik.me.myProfileView.MyProfileViewActivity
import com.dortevik.me.settings.SettingsActivity
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.NotificationUtils
import com.dortevik.utils.RemovePush
import com.dortevik.utils.ScreenNamesAndEvent
import com.dortevik.views.CustomButton
import com.dortevik.views.CustomTextView
import com.transitionseverywhere.TransitionManager

import de.hdodenhof.circleimageview.CircleImageView

import java.util.HashMap

import kotlin.text.Charsets

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class MeFragment : BaseFragment(), VolleyCustomRequest.ServiceResultListener {


    /*-----------------------------In-App -----------------------*/
    private var bp: BillingProcessor? = null
    /**
     * Request codes passed to executeRequest and matched again in onResult. The version check uses
     * the literal 901 instead of a field, so every value here must stay distinct from 901 and from
     * each other.
     */
    private val codeMakeUserVip = 1
    private val codeRegisterOnServer = 2
    private val codeVerificationLink = 3
    private val codeProfileDetails = 4
    /**
     * Holds the plan to buy and defaults to plan 2. Pressing Next without tapping a tile buys plan
     * 2, and subPlanId "2" and subPlanAmount "39.99" below match that default. The three fields
     * change together in the plan listeners and are read later by registerPurchaseOnServer and by
     * the consume step in onResult.
     */
    private var productId = "android.purchase.sub2"
    private val productPlan1 = "android.purchase.sub1"
    private val productPlan2 = "android.purchase.sub2"
    private val productPlan3 = "android.purchase.sub3"
    private val productPlan4 = "android.purchase.free.trial"
    /**
     * Sent to the server as subscription_plan_id and original_price when a purchase is registered.
     */
    private var subPlanId = "2"
    private var subPlanAmount = "39.99"
    /**
     * Lets only the first PaymentMeFragmentEvent trigger a server registration. Nothing in this
     * class sets it back to true, so any further payment events reaching this fragment instance
     * are left unhandled.
     */
    private var isApiCall: Boolean = true

    /*---------------- force update app ---------*/
    var currentVersion: String? = null
    /**
     * Status from the version reply. "1" asks for an optional update, "2" forces one, and "0"
     * means none.
     */
    var installCode: String? = null

    /**
     * Mirrors the session flag that setSubscriptionDialog sets to "1" while the plan dialog is
     * open and back to "0" when it closes.
     */
    var isSubscriptionDialogShowing = false

    /**
     * Inflates without attaching, because the fragment manager adds the returned view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_me, container, false)
    }

    /**
     * The cast to HomeActivity throws if the fragment is hosted by any other activity. initUI
     * needs the view returned by onCreateView, which is why it runs here and not earlier.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bp = (activity as HomeActivity).bp
        initUI()
        VipFirebaseAnalytics.getInstance().setScreenName(activity, ScreenNamesAndEvent.get.PROFILE_TAB_SCREEN, "")

        // The version check runs only while the update-dialog flag is "0". Pressing "Later" in the
        // optional update dialog stores "1", so later views skip it. loadCurrentVersion must run
        // first because the request reads currentVersion.
        if (sessionMngmnt?.upadteDialogValue == "0") {
            loadCurrentVersion()
            callVersionUpdateApi()
        }
    }

    /**
     * Reads versionName of this app's own package. On NameNotFoundException pInfo stays null, so
     * currentVersion becomes null.
     */
    private fun loadCurrentVersion() {
        var pInfo: PackageInfo? = null
        try {
            pInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        currentVersion = pInfo?.versionName
    }

    /**
     * Builds the update prompt. The forced variant has only an update button. The optional one
     * adds "Later", which persists the skip flag. Both update buttons open the store page for this
     * package and then finish the host activity.
     */
    private fun showAppUpdateDialog(isForceUpdate: Boolean, msg: String) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.new_version_text))
        builder.setMessage(msg)
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        if (isForceUpdate) {
            builder.setPositiveButton(getString(R.string.update_now_text)) { di, i ->
                val marketUri = Uri.parse("http://market.android.com/details?id=" + activity!!.packageName)
                val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, marketUri)
                startActivity(myAppLinkToMarket)
                activity!!.finish()
            }

        } else {
            builder.setPositiveButton(getString(R.string.update_text)) { di, i ->
                val marketUri = Uri.parse("http://market.android.com/details?id=" + activity!!.packageName)
                val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, marketUri)
                startActivity(myAppLinkToMarket)
                activity!!.finish()
            }
            // Storing "1" makes onViewCreated skip the version request from now on.
            builder.setNegativeButton(getString(R.string.later_text)) { dialogInterface: DialogInterface, i: Int -> sessionMngmnt!!.setUpdateDialogValue("1") }
        }

        val dialog: AlertDialog = builder.create()
        // Back presses and taps outside are ignored, so the user has to choose one of the buttons.
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Sends the installed version with device_type "1" only when networkStatus reports the device
     * online, and shows a no-internet toast otherwise. The reply arrives in onResult under code
     * 901.
     */
    private fun callVersionUpdateApi() {
        if (networkStatus != null && networkStatus!!.isOnline(activity)) {
            val volleyCustomRequestVersion = VolleyCustomRequest(activity)
            volleyCustomRequestVersion.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.versionUpdate)
            volleyCustomRequestVersion.setServiceResultListener(this)
            val params = HashMap<String, String>()
            params["version_no"] = currentVersion.toString()
            params["device_type"] = "1"
            volleyCustomRequestVersion.setParams(params)
            volleyCustomRequestVersion.executeRequest(901, false)
        } else {
            CustomToasts.get().errorToastShort(activity, getString(R.string.no_internet))
        }
    }

    /**
     * Runs on every return to this tab. It reloads the avatar, name, percent and badge from the
     * session, redraws the subscription badges, and refetches the profile so the rating and
     * balance update.
     */
    override fun onResume() {
        super.onResume()
        if (activity != null)
            // Glide is started only while an activity is attached, because Glide.with needs a live
            // context.
            Glide.with(activity!!).load(sessionMngmnt?.userImage).into(requireView().findViewById<CircleImageView>(R.id.userImage))
        // The name is taken from userName here, while initUI uses aliasName. Both are later
        // replaced by full_name from the profile reply.
        requireView().findViewById<CustomTextView>(R.id.userName).text = sessionMngmnt?.userName
        // For example, a profilePercent of 80 shows the profile_completed text followed by " 80%".
        requireView().findViewById<CustomTextView>(R.id.profilePercent).text = getString(R.string.profile_completed) + " " + sessionMngmnt?.profilePercent + "%"
        // Only the value "1" shows the verified icon. Any other value, including null, clears the
        // image.
        if (sessionMngmnt?.isVerified.equals("1")) {
            requireView().findViewById<ImageView>(R.id.emailVerified).setImageResource(R.mipmap.verified)
        } else
            requireView().findViewById<ImageView>(R.id.emailVerified).setImageDrawable(null)

        checkPaymentStatus()

        callRatingApi()
        // Clears the admin be-VIP notification from the tray once the user is looking at this tab.
        RemovePush.removeNotification(activity, NotificationUtils.ADMIN_BEVIP_PUSH)
    }

    /**
     * Hides the rating bar and count and shows the spinner, then requests the profile. The
     * codeProfileDetails branch of onResult hides the spinner and shows the bar again, and the
     * count reappears only if the reply has total_users_rate.
     */
    fun callRatingApi() {
        requireView().findViewById<AppCompatRatingBar>(R.id.ratingMe).visibility = View.GONE
        requireView().findViewById<CustomTextView>(R.id.rating_count).visibility = View.GONE
        requireView().findViewById<CrystalPreloader>(R.id.loadingMore).visibility = View.VISIBLE

        getProfileDetail()
    }

    /**
     * Sets badge visibility from three inputs. User type "3", or isSubscribed "", hides the VIP
     * card and premium badge. isSubscribed "1" shows the premium badge and hides the card. Any
     * other isSubscribed value, such as "0" or null, shows the card. isVip "1" only ever shows a
     * star and never hides one, so a star keeps whatever visibility it already had when isVip is
     * not "1".
     */
    private fun checkPaymentStatus() {
        if (sessionMngmnt?.keyUserType == "3") {
            // Each view is null-checked before use, so a layout without that id skips the step
            // instead of throwing.
            if (requireView().findViewById<CardView>(R.id.makeVip) != null)
                requireView().findViewById<CardView>(R.id.makeVip).visibility = View.GONE

            if (requireView().findViewById<CircleImageView>(R.id.premiumCircle) != null)
                requireView().findViewById<CircleImageView>(R.id.premiumCircle).visibility = View.GONE

            if (requireView().findViewById<CustomTextView>(R.id.premiumText) != null)
                requireView().findViewById<CustomTextView>(R.id.premiumText).visibility = View.GONE

            // For a type-"3" user only star1 can appear. Star2 is always hidden in this branch.
            if (isVip == "1") {
                if (requireView().findViewById<ImageView>(R.id.is_star1) != null)
                    requireView().findViewById<ImageView>(R.id.is_star1).visibility = View.VISIBLE
            }
            if (requireView().findViewById<ImageView>(R.id.is_star2) != null)
                requireView().findViewById<ImageView>(R.id.is_star2).visibility = View.GONE
        } else {

            // Subscribed users get the premium circle and text, and star2 replaces star1 for VIPs.
            if (sessionMngmnt?.isSubscribed == "1") {
                if (requireView().findViewById<CardView>(R.id.makeVip) != null)
                    requireView().findViewById<CardView>(R.id.makeVip).visibility = View.GONE

                if (requireView().findViewById<CircleImageView>(R.id.premiumCircle) != null)
                    requireView().findViewById<CircleImageView>(R.id.premiumCircle).visibility = View.VISIBLE

                if (requireView().findViewById<CustomTextView>(R.id.premiumText) != null)
                    requireView().findViewById<CustomTextView>(R.id.premiumText).visibility = View.VISIBLE

                if (requireView().findViewById<ImageView>(R.id.is_star1) != null)
                    requireView().findViewById<ImageView>(R.id.is_star1).visibility = View.GONE

                if (isVip == "1") {
                    if (requireView().findViewById<ImageView>(R.id.is_star2) != null)
                        requireView().findViewById<ImageView>(R.id.is_star2).visibility = View.VISIBLE
                }
            } else if (sessionMngmnt?.isSubscribed == "") {
                if (requireView().findViewById<CardView>(R.id.makeVip) != null)
                    requireView().findViewById<CardView>(R.id.makeVip).visibility = View.GONE

                if (requireView().findViewById<CircleImageView>(R.id.premiumCircle) != null)
                    requireView().findViewById<CircleImageView>(R.id.premiumCircle).visibility = View.GONE

                if (requireView().findViewById<CustomTextView>(R.id.premiumText) != null)
                    requireView().findViewById<CustomTextView>(R.id.premiumText).visibility = View.GONE
                if (isVip == "1") {
                    if (requireView().findViewById<ImageView>(R.id.is_star1) != null)
                        requireView().findViewById<ImageView>(R.id.is_star1).visibility = View.VISIBLE
                }
                if (requireView().findViewById<ImageView>(R.id.is_star2) != null)
                    requireView().findViewById<ImageView>(R.id.is_star2).visibility = View.GONE
            } else {
                if (requireView().findViewById<CardView>(R.id.makeVip) != null)
                    requireView().findViewById<CardView>(R.id.makeVip).visibility = View.VISIBLE

                if (requireView().findViewById<CircleImageView>(R.id.premiumCircle) != null)
                    requireView().findViewById<CircleImageView>(R.id.premiumCircle).visibility = View.GONE

                if (requireView().findViewById<CustomTextView>(R.id.premiumText) != null)
                    requireView().findViewById<CustomTextView>(R.id.premiumText).visibility = View.GONE

                if (isVip == "1") {
                    if (requireView().findViewById<ImageView>(R.id.is_star1) != null)
                        requireView().findViewById<ImageView>(R.id.is_star1).visibility = View.VISIBLE
                }
                if (requireView().findViewById<ImageView>(R.id.is_star2) != null)
                    requireView().findViewById<ImageView>(R.id.is_star2).visibility = View.GONE
            }
        }
    }

    /**
     * Stays "0" until the profile reply sets it from is_vip. optString yields "" when the key is
     * missing, and "" does not show a star.
     */
    private var isVip = "0"

    /**
     * Draws the header and badges from the session, attaches every click listener, shows the
     * call-balance row only for user type "4", tints the rating stars, shows a zero balance and
     * then requests the profile.
     */
    private fun initUI() {
        if (activity != null)
            Glide.with(activity!!).load(sessionMngmnt?.userImage).into(requireView().findViewById<CircleImageView>(R.id.userImage))
        requireView().findViewById<CustomTextView>(R.id.userName).text = sessionMngmnt?.aliasName

        checkPaymentStatus()

        requireView().findViewById<LinearLayout>(R.id.inviteFriends).setOnClickListener {
            inviteFriendsCode()
        }

        requireView().findViewById<LinearLayout>(R.id.myGifts).setOnClickListener {
            startActivity(Intent(activity, MyGiftsActivity::class.java))
        }

        requireView().findViewById<LinearLayout>(R.id.settings).setOnClickListener {
            startActivity(Intent(activity, SettingsActivity::class.java))
        }

        requireView().findViewById<LinearLayout>(R.id.myProfileViews).setOnClickListener {
            startActivity(Intent(activity, MyProfileViewActivity::class.java))
        }

        requireView().findViewById<CustomTextView>(R.id.viewProfile).setOnClickListener {
            startActivity(Intent(activity, MyProfileActivity::class.java))
        }
        // The avatar forwards to viewProfile's listener, so both open MyProfileActivity through
        // one code path.
        requireView().findViewById<CircleImageView>(R.id.userImage).setOnClickListener {
            requireView().findViewById<CustomTextView>(R.id.viewProfile).performClick()
        }

        // Opens the plan picker. The purchase itself starts only from the dialog's Next or
        // free-trial button.
        requireView().findViewById<CardView>(R.id.makeVip).setOnClickListener {
            showSubscriptionDialog()
        }

        // call Me
        if (sessionMngmnt?.keyUserType == "4") {
            if (requireView().findViewById<LinearLayout>(R.id.callBalanceLyt) != null) {
                requireView().findViewById<LinearLayout>(R.id.callBalanceLyt).visibility = View.VISIBLE
            }
        } else {
            if (requireView().findViewById<LinearLayout>(R.id.callBalanceLyt) != null) {
                requireView().findViewById<LinearLayout>(R.id.callBalanceLyt).visibility = View.GONE
            }
        }

        // The listener is attached whatever the row's visibility, so it works whenever the row is
        // shown.
        if (requireView().findViewById<LinearLayout>(R.id.callBalanceLyt) != null) {
            requireView().findViewById<LinearLayout>(R.id.callBalanceLyt).setOnClickListener {
                startActivity(Intent(activity, CallPlanActivity::class.java))
            }
        }

        ClickGuard.guard(requireView().findViewById<LinearLayout>(R.id.inviteFriends),
                requireView().findViewById<LinearLayout>(R.id.myGifts),
                requireView().findViewById<LinearLayout>(R.id.settings),
                requireView().findViewById<LinearLayout>(R.id.myProfileViews),
                requireView().findViewById<CustomTextView>(R.id.viewProfile),
                requireView().findViewById<CircleImageView>(R.id.userImage),
                requireView().findViewById<CardView>(R.id.makeVip),
                requireView().findViewById<LinearLayout>(R.id.callBalanceLyt))
        // Needs ratingMe to exist with a layered progress drawable, because the cast fails
        // otherwise. In a RatingBar's layer list, index 2 is the filled-star layer, tinted with
        // the accent colour, and index 0 is the background layer, tinted white.
        val stars = requireView().findViewById<AppCompatRatingBar>(R.id.ratingMe)?.progressDrawable as LayerDrawable
        stars.getDrawable(2).setColorFilter(resources.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP)
        stars.getDrawable(0).setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)

        // A placeholder of "0" plus the minutes label, replaced by purchased_minutes when the
        // profile reply arrives.
        requireView().findViewById<CustomTextView>(R.id.callBalanceTxt).text = "0 " + resources.getString(R.string.mint_me)
        getProfileDetail()
    }

    /**
     * Posts the user id (empty when the session has none), latitude and longitude, and the current
     * time in milliseconds. The lat and lng reads throw if sessionMngmnt is null.
     * login_selected_language is sent only for language "1" or "2", and the key is left out for
     * any other value. The reply comes back as codeProfileDetails.
     */
    private fun getProfileDetail() {
        val volleyCustomRequest = VolleyCustomRequest(activity)
        volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.profileDetail)
        volleyCustomRequest.setServiceResultListener(this)
        val params = HashMap<String, String>()
        params["user_id"] = sessionMngmnt?.userId ?: ""
        params["latitude"] = sessionMngmnt!!.lat
        params["longitude"] = sessionMngmnt!!.lng
        params["current_timestamp"] = System.currentTimeMillis().toString()
        if (sessionMngmnt?.keyLanguage == "1") {
            params["login_selected_language"] = "1"
        } else if (sessionMngmnt?.keyLanguage == "2") {
            params["login_selected_language"] = "2"
        }
        volleyCustomRequest.setParams(params)
        volleyCustomRequest.executeRequest(codeProfileDetails, false)
    }

    /**
     * Opens a full-screen, transparent plan picker and sets the session dialog flag to "1". A tap
     * on a plan tile highlights it and stores the plan fields. Next and free trial both clear the
     * flag, dismiss the dialog and call subscribe, while Cancel only clears and dismisses. The
     * plan fields persist between openings, but the tile highlights restart from the layout.
     */
    private fun showSubscriptionDialog() {
        isSubscriptionDialogShowing = true
        sessionMngmnt?.setSubscriptionDialog("1")
        val paymentDialog = Dialog(activity!!)
        // requestWindowFeature has to come before setContentView, or Android throws.
        paymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        paymentDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        paymentDialog.window?.setGravity(Gravity.CENTER)
        paymentDialog.setContentView(R.layout.dialog_subscriptions)
        // Copies the current window attributes and widens them to MATCH_PARENT in both directions
        // so the dialog covers the screen.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(paymentDialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        paymentDialog.window?.attributes = lp

        val plan1: LinearLayout = paymentDialog.findViewById(R.id.plan1)
        val plan2: LinearLayout = paymentDialog.findViewById(R.id.plan2)
        val plan3: LinearLayout = paymentDialog.findViewById(R.id.plan3)
        val month1: CustomTextView = paymentDialog.findViewById(R.id._1_month)
        val month3: CustomTextView = paymentDialog.findViewById(R.id._3_month)
        val month6: CustomTextView = paymentDialog.findViewById(R.id._6_month)
        val price1: CustomTextView = paymentDialog.findViewById(R.id.price1)
        val price2: CustomTextView = paymentDialog.findViewById(R.id.price2)
        val price3: CustomTextView = paymentDialog.findViewById(R.id.price3)
        val discount3: CustomTextView = paymentDialog.findViewById(R.id.discount_3)
        val discount6: CustomTextView = paymentDialog.findViewById(R.id.discount_6)
        val next: CustomButton? = paymentDialog.findViewById(R.id.next)
        val cancel: CustomTextView = paymentDialog.findViewById(R.id.cancel)
        var tryFreeTrial: CustomButton = paymentDialog.findViewById(R.id.try_free_trial)
        // An empty subscription status counts as "0" here. The trial button shows only when the
        // trial status is "0" and the user is not subscribed, and a null status hides it.
        var freeSubscriptiontaken = sessionMngmnt?.isSubscribed
        if (freeSubscriptiontaken == "") {
            freeSubscriptiontaken = "0"
        }

        if (sessionMngmnt?.freeSubscriptiontakenPlan == "0" && freeSubscriptiontaken == "0") {
            tryFreeTrial.visibility = View.VISIBLE
        } else {
            tryFreeTrial.visibility = View.GONE
        }

        // Both spans drop the underline and open CMSActivity, the terms with page "3" and the
        // policy with page "2".
        val termsSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                startActivity(Intent(activity, CMSActivity::class.java).putExtra("page", "3"))
            }

            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                ds?.isUnderlineText = false
            }
        }
        val policySpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                startActivity(Intent(activity, CMSActivity::class.java).putExtra("page", "2"))
            }

            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                ds?.isUnderlineText = false
            }
        }
        val textAboutSub: CustomTextView = paymentDialog.findViewById(R.id.text_about_sub)
        // The sentence and the link targets come from the same string resources, so the link
        // phrases stay in step with the text in every locale.
        textAboutSub.text = resources.getString(R.string.terms_of_service).toString() + " " + resources.getString(R.string.and) + " " + resources.getString(R.string.privacy_policy)
        appUtils.makeLinks(textAboutSub, arrayOf(getString(R.string.terms_of_service), getString(R.string.privacy_policy)), arrayOf(termsSpan, policySpan))

        // For example, tapping plan 1 sets productId to the sub1 product, subPlanId to "1" and
        // subPlanAmount to "19.99". It colours plan 1's price and month green and every other text
        // primary_voip.
        plan1.setOnClickListener {
            plan1.setBackgroundResource(R.drawable.green_round_bg)
            plan2.setBackgroundResource(R.drawable.transparent_round_bg)
            plan3.setBackgroundResource(R.drawable.transparent_round_bg)
            activity?.let { it1 -> price1.setTextColor(ContextCompat.getColor(it1, R.color.chatGreen)) }
            activity?.let { it1 -> month1.setTextColor(ContextCompat.getColor(it1, R.color.chatGreen)) }
            activity?.let { it1 -> price2.setTextColor(ContextCompat.getColor(it1, R.color.primary_voip)) }
            activity?.let { it1 -> price3.setTextColor(ContextCompat.getColor(it1, R.color.primary_voip)) }
            activity?.let { it1 -> month3.setTextColor(ContextCompat.getColor(it1, R.color.primary_voip)) }
            activity?.let { it1 -> month6.setTextColor(ContextCompat.getColor(it1, R.color.primary_voip)) }
            activity?.let { it1 -> discount3.setTextColor(ContextCompat.getColor(it1, R.color.primary_voip)) }
            activity?.let { it1 -> discount6.setTextColor(ContextCompat.getColor(it1, R.color.primary_voip)) }
            productId = productPlan1
            subPlanId = "1"
            subPlanAmount = "19.99"
        }

        // Plan 2 also greens its discount label and matches the field defaults: subPlanId "2" and
        // "39.99".
        plan2.setOnClickListener {
            plan1.setBackgroundResource(R.drawable.transparent_round_bg)
            plan2.setBackgroundResource(R.drawable.green_round_bg)
            plan3.setBackgroundResource(R.drawable.transparent_round_bg)
            activity?.let { it1 -> price1.setTextColor(ContextCompat.getColor(it1, R.color.primary_voip)) }
            activity?.let { it1 -> month1.setTextColor(ContextCompat.getColor(it1, R.color.primary_voip)) }
            activity?.let { it1 -> price2.setTextColor(ContextCompat.getColor(it1, R.color.chatGreen)) }
            activity?.let { it1 -> price3.setTextColor(ContextCompat.getColor(it1, R.color.primary_voip)) }
            activity?.let { it1 -> month3.setTextColor(ContextCompat.getColor(it1, R.color.chatGreen)) }
            activity?.let { it1 -> month6.setTextColor(ContextCompat.getColor(it1, R.color.primary_voip)) }
            activity?.let { it1 -> discount3.setTextColor(ContextCompat.getColor(it1, R.color.chatGreen)) }
            activity?.let { it1 -> discount6.setTextColor(ContextCompat.getColor(it1, R.color.primary_voip)) }
            productId = productPlan2
            subPlanId = "2"
            subPlanAmount = "39.99"
        }

        // Plan 3 uses subPlanId "3" and "59.99" and greens its six-month texts.
        plan3.setOnClickListener {
            plan1.setBackgroundResource(R.drawable.transparent_round_bg)
            plan2.setBackgroundResource(R.drawable.transparent_round_bg)
            plan3.setBackgroundResource(R.drawable.green_round_bg)
            activity?.let { it1 -> price1.setTextColor(ContextCompat.getColor(it1, R.color.primary_voip)) }
            activity?.let { it1 -> month1.setTextColor(ContextCompat.getColor(it1, R.color.primary_voip)) }
            activity?.let { it1 -> price2.setTextColor(ContextCompat.getColor(it1, R.color.primary_voip)) }
            activity?.let { it1 -> price3.setTextColor(ContextCompat.getColor(it1, R.color.chatGreen)) }
            activity?.let { it1 -> month3.setTextColor(ContextCompat.getColor(it1, R.color.primary_voip)) }
            activity?.let { it1 -> month6.setTextColor(ContextCompat.getColor(it1, R.color.chatGreen)) }
            activity?.let { it1 -> discount3.setTextColor(ContextCompat.getColor(it1, R.color.primary_voip)) }
            activity?.let { it1 -> discount6.setTextColor(ContextCompat.getColor(it1, R.color.chatGreen)) }
            productId = productPlan3
            subPlanId = "3"
            subPlanAmount = "59.99"
        }

        // The trial overrides any tile selection with the free-trial product, subPlanId "4" and
        // "19.99", then starts the purchase at once.
        tryFreeTrial.setOnClickListener {
            productId = productPlan4
            subPlanId = "4"
            subPlanAmount = "19.99"
            isSubscriptionDialogShowing = false
            sessionMngmnt?.setSubscriptionDialog("0")
            paymentDialog.dismiss()
            bp?.subscribe(activity, productId)
        }


        cancel.setOnClickListener {
            isSubscriptionDialogShowing = false
            sessionMngmnt?.setSubscriptionDialog("0")
            paymentDialog.dismiss()
        }

        // Buys whatever productId holds at this moment, which is plan 2 if no tile was tapped
        // during this or any earlier opening.
        next?.setOnClickListener {
            isSubscriptionDialogShowing = false
            sessionMngmnt?.setSubscriptionDialog("0")
            paymentDialog.dismiss()
            bp?.subscribe(activity, productId)
        }
        paymentDialog.show()
    }

    /**
     * Opens the system share chooser with the download text and app URL, then logs an invite event
     * to analytics that uses the same name as both bundle key and value.
     */
    private fun inviteFriendsCode() {
        val shareBody = ApiUrls.get.downloadAppUrl
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.download_the_app_now) + " " + shareBody)
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_event)))

        val bundle = Bundle()
        bundle.putString(ScreenNamesAndEvent.get.onInviteFriends, ScreenNamesAndEvent.get.onInviteFriends)
        VipFirebaseAnalytics.getInstance().eventLog(activity, bundle, ScreenNamesAndEvent.get.onInviteFriends)
    }

    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {

    }

    /**
     * Routes each reply by the code it was sent with. Every JSON branch catches its own parse
     * errors, so a bad body only prints a stack trace.
     */
    override fun onResult(resultResponse: String?, requestCode: Int) {

        // A status of 1 stores the returned type as the VIP flag and toasts the message. Any other
        // status shows the message as an error toast.
        if (requestCode == codeMakeUserVip) {

            try {
                val json = JSONObject(resultResponse)
                if (json.optInt("status") == 1) {
                    sessionMngmnt?.setIsUserVip(json.optString("type"))
                    CustomToasts.get().successToastShort(activity, json.optString("message"))
                } else {
                    CustomToasts.get().errorToastShort(activity, json.optString("message"))
                }


            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == codeRegisterOnServer) {
            try {
                val json = JSONObject(resultResponse)
                if (json.optInt("status") == 1) {
                    bp?.consumePurchase(productId)
                    sessionMngmnt?.setIsSubscribed("1")
                    // Posted sticky so a subscriber that registers later still receives the
                    // refresh.
                    EventBus.getDefault().postSticky(RefreshMyMatches())
                    val message: String =getString(R.string.subscription_plan_purchase_message)
                    showPaymentSuccessDialog(message)

                } else if (json.optInt("status") == 0 || json.optInt("status") == 403) {
                    DialogManagerUtils.customDialog(activity, json.optString("message"), false)
                } else {
                    CustomToasts.get().errorToastShort(activity, json.optString("message"))
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == codeVerificationLink) {
            try {
                val json = JSONObject(resultResponse)
                if (json.optInt("status") == 1) {
                    CustomToasts.get().successToastShort(activity, json.optString("message"))
                } else {
                    CustomToasts.get().errorToastShort(activity, json.optString("message"))
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == codeProfileDetails) {
            try {
                // The spinner is hidden and the bar shown before decoding, so they change even
                // when parsing fails.
                if (requireView().findViewById<CrystalPreloader>(R.id.loadingMore) != null)
                    requireView().findViewById<CrystalPreloader>(R.id.loadingMore).visibility = View.GONE
                if (requireView().findViewById<AppCompatRatingBar>(R.id.ratingMe) != null)
                    requireView().findViewById<AppCompatRatingBar>(R.id.ratingMe).visibility = View.VISIBLE
                // The profile body arrives Base64-encoded and is decoded as UTF-8 before it is
                // parsed as JSON.
                val data = Base64.decode(resultResponse, Base64.DEFAULT)
                val text = String(data, Charsets.UTF_8)
                parseUserDetailForAboutMe(text)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == 901) {
            Log.d("result======", resultResponse)
            try {
                val json = JSONObject(resultResponse)
                // With status 1, data.status picks the dialog: "1" gives the optional update and
                // "2" the forced one. Any other value shows nothing. getJSONObject throws when
                // data is missing, and that is caught below.
                if (json.optInt("status") == 1) {

                    val msg = json.optString("message")
                    val data = json.getJSONObject("data")
                    installCode = data.optString("status")
                    if (installCode != "0") {
                        if (installCode == "1") {
                            showAppUpdateDialog(false, msg)

                        } else if (installCode == "2") {
                            showAppUpdateDialog(true, msg)
                        }
                    }
                } else {
                    var msg = json.optString("message")
                    // The message may contain HTML, which is reduced to plain text. The mode flag
                    // exists from Android N, and older versions use the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        CustomToasts.get().warningToastLong(activity, Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY).toString())
                    } else {
                        CustomToasts.get().warningToastLong(activity, Html.fromHtml(msg).toString())
                    }
                }
            } catch (e: JSONException) {
                e.stackTrace
            }
        }
    }

    /**
     * With status 1, stores the trial and subscription statuses, then fills in the name, rating
     * and count, updates isVip, redraws the badges and shows the call balance. Any exception stops
     * the remaining steps. A missing payment_status, for example, throws at the subscription line,
     * so the name and rating are left unchanged.
     */
    private fun parseUserDetailForAboutMe(resultResponse: String) {
        try {
            val json = JSONObject(resultResponse)
            val status = json.optInt("status")
            if (status == 1) {
                val data = json.optJSONObject("data")
                val payment_status = data.optJSONObject("payment_status")
                val freeSubscriptionStatus = data.optString("subscription_trial_status")
                sessionMngmnt?.setFreeSubscriptiontakenPlan(freeSubscriptionStatus)
                // A missing subscription_plan status gives "", which checkPaymentStatus draws like
                // user type "3", with the VIP card hidden.
                sessionMngmnt?.setIsSubscribed(payment_status.optJSONObject("subscription_plan").optString("status") ?: "0")
                val rating = data.optString("rating")
                requireView().findViewById<CustomTextView>(R.id.userName).text = data.optString("full_name")

                // For example, "4.5" shows four and a half stars. A value that is not a number
                // throws here and skips the steps after it.
                if (!rating.isNullOrEmpty()) {
                    requireView().findViewById<AppCompatRatingBar>(R.id.ratingMe)?.rating = rating.toFloat()
                }
                // For example, total_users_rate "12" shows "(12)". The count stays hidden when the
                // key is absent.
                if (data.has("total_users_rate")) {
                    val ratingCount = data.optString("total_users_rate") ?: ""
                    requireView().findViewById<CustomTextView>(R.id.rating_count).visibility = View.VISIBLE
                    requireView().findViewById<CustomTextView>(R.id.rating_count).text = "(" + ratingCount + ")"
                }

                // Set before checkPaymentStatus so the star badges reflect this reply.
                isVip = data.optString("is_vip")
                checkPaymentStatus()
                val callMinutes = data.optString("purchased_minutes")
                context?.resources
                // For example, purchased_minutes "30" shows "30" followed by the minutes label. A
                // missing key leaves only the label after a space.
                requireView().findViewById<CustomTextView>(R.id.callBalanceTxt).text = callMinutes + " " + resources.getString(R.string.mint_me)

            } else {
                CustomToasts.get().warningToastShort(activity, json.optString("message"))
            }
        } catch (e: Exception) {
            e.stackTrace
        }

    }

    /**
     * A success popup that cannot be cancelled. OK switches the header to the premium state at
     * once instead of waiting for the next profile refresh.
     */
    private fun showPaymentSuccessDialog(msg: String) {

        val subscriptionDialog = Dialog(activity)
        subscriptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        subscriptionDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        subscriptionDialog.window?.setGravity(Gravity.CENTER)
        subscriptionDialog.setCancelable(false)
        subscriptionDialog.setContentView(R.layout.activity_dialog_pay_success)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(subscriptionDialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        subscriptionDialog.window?.attributes = lp
        val ok: CustomTextView = subscriptionDialog.findViewById(R.id.ok)
        val message: CustomTextView = subscriptionDialog.findViewById(R.id.message)
        message.text = msg

        ok.setOnClickListener {

            // The transition has to begin before the visibility changes so that they are animated.
            TransitionManager.beginDelayedTransition(requireView().findViewById<CoordinatorLayout>(R.id.meLayout))
            requireView().findViewById<CardView>(R.id.makeVip).visibility = View.GONE
            requireView().findViewById<CircleImageView>(R.id.premiumCircle).visibility = View.VISIBLE
            requireView().findViewById<CustomTextView>(R.id.premiumText).visibility = View.VISIBLE
            subscriptionDialog.dismiss()
        }
        subscriptionDialog.show()
    }

    /**
     * Registering in onStart delivers any sticky event posted while the fragment was stopped,
     * including a purchase completed in the billing flow.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        // Unregistered in onStop, so events that arrive while hidden stay sticky until the next
        // onStart.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Only the first event is handled. Removing it stops it from being delivered again at the next
     * onStart, but a skipped event stays sticky.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onPaymentEvent(paymentMeFragmentEvent: PaymentMeFragmentEvent) {
        if (isApiCall) {
            isApiCall = false
            registerPurchaseOnServer(paymentMeFragmentEvent.productId, paymentMeFragmentEvent.details)
            EventBus.getDefault().removeStickyEvent(PaymentMeFragmentEvent::class.java)
        }

    }

    /**
     * Redraws the badges from the session and consumes the event so it does not repeat.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(refreshMeEvent: RefreshMeEvent) {
        checkPaymentStatus()
        EventBus.getDefault().removeStickyEvent(RefreshMeEvent::class.java)
    }

    /**
     * Refetches the profile when the tab is selected again, then removes the event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMeFragmentClickEvent(meFragmentClickBeen: MeFragmentClickBeen) {
        callRatingApi()
        EventBus.getDefault().removeStickyEvent(MeFragmentClickBeen::class.java)
    }

    /**
     * Needs bp to be set, because the listing lookup uses it with !!. Currency and paid amount
     * come from the store listing, while the plan id and original price come from the dialog
     * fields. For example, after choosing plan 3 the request sends subscription_plan_id "3" and
     * original_price "59.99". With no order id, transaction_id is the text "null". The reply
     * returns as codeRegisterOnServer.
     */
    private fun registerPurchaseOnServer(productId: String, details: TransactionDetails?) {
        val currentProduct = bp!!.getSubscriptionListingDetails(productId)
        val volleyCustomRequest = VolleyCustomRequest(activity)
        volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.paymentsUrl)
        volleyCustomRequest.setServiceResultListener(this)
        val params = HashMap<String, String>()
        params["user_id"] = sessionMngmnt?.userId ?: ""
        params["transaction_type"] = "1"
        params["currency"] = currentProduct.currency
        params["subscription_plan_id"] = subPlanId
        params["transaction_amount"] = currentProduct.priceValue.toDouble().toString()
        params["original_price"] = subPlanAmount
        params["device_type_id"] = "1"
        params["subscription_description"] = details?.purchaseInfo?.responseData ?: ""
        params["transaction_id"] = details?.purchaseInfo?.purchaseData?.orderId.toString()
        volleyCustomRequest.setParams(params)
        volleyCustomRequest.executeRequest(codeRegisterOnServer, true)
    }

    override fun onDestroyView() {
        // Resets the dialog flag so it cannot stay "1" when the view is destroyed while the plan
        // dialog is open.
        sessionMngmnt?.setSubscriptionDialog("0")
        super.onDestroyView()
    }
}
