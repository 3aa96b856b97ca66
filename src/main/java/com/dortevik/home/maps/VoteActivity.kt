/*
 * Shows a flagged location that arrives through the launching intent's extras and lets the user
 * cast one vote on it. onCreate fills the screen from the extras. The increment and decrement
 * buttons each open a confirmation dialog and record the chosen status, and confirming posts the
 * user, block id and status to the voting endpoint. onResult then hides the buttons, posts a
 * sticky RemoveFlagBeen event with the outcome, and shows either a toast or a dialog that closes
 * the screen. blockId and status are state shared between the extras, the click handlers and the
 * request, so both must be set before the request is built.
 */
package com.dortevik.home.maps

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.dortevik.R
import com.dortevik.application.VipFirebaseAnalytics
import com.dortevik.chat.bean.LocationBean
import com.dortevik.chat.customviews.CustomLiteModeMap
import com.dortevik.chat.socket.ConversationBaseActivity
import com.dortevik.chat.utils.ValidationUtils
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.AppUtils
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.ScreenNamesAndEvent
import com.dortevik.views.ClickableViewPager
import com.dortevik.views.CustomTextView

import java.net.URLDecoder
import java.util.HashMap

import me.relex.circleindicator.CircleIndicator

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class VoteActivity : ConversationBaseActivity(), VolleyCustomRequest.ServiceResultListener {
    /**
     * Request code passed to executeRequest and matched again in onResult to route the response.
     */
    private val blockLocationVoting = 1
    /**
     * Vote direction sent as the "status" parameter: "1" after increment and "0" after decrement.
     * It starts as "0".
     */
    private var status = "0"
    var count = 0
    private var blockId = "0"
    /**
     * A value of "1" means the user has already voted, so the voting buttons are hidden.
     */
    private var isVote = "0"
    private var imageListString=ArrayList<String>()


    override fun currentLocation(location: Location?) {
    }

    override fun userCanceledGps(bool: Boolean) {
    }

    override fun onSocketApiResult(requestCode: Int, vararg args: Any?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vate_activity)
        // The extras are forced non-null, so starting this screen without extras throws here.
        val extras: Bundle = intent.extras!!
        inItView(extras)
        VipFirebaseAnalytics.getInstance().setScreenName(
            this,
            ScreenNamesAndEvent.get.VOTE_SCREEN,
            ""
        )
    }

    /**
     * Copies the extras into the views. In "cityState" and "address" every "null" and "Unnamed"
     * substring is removed, so "Unnamed Road, null" becomes " Road, ". The description and title
     * are URL-decoded as UTF-8. The click listeners are attached even when extras is null.
     */
    private fun inItView(extras: Bundle?) {
        if (extras != null) {
            findViewById<CustomTextView>(R.id.address_heading).text =
                (extras.getString("cityState")).replace(("null"), ("")).replace(("Unnamed"), (""))
            findViewById<CustomTextView>(R.id.address_full).text =
                (extras.getString("address")).replace(("null"), ("")).replace(("Unnamed"), (""))
            findViewById<CustomTextView>(R.id.description).text =
                URLDecoder.decode(extras.getString("description"), "UTF-8")
            // Normalise the various AM/PM spellings, then capitalise the first letter
            val dateTime =extras.getString("startDate").replace("a. m.","AM").replace("p. m.","PM").replace("am","AM").replace("pm","PM").replace(("a.m."), ("AM")).replace(("p.m."), ("PM")).replace(".","")
            // Upper-cases only the first character before title-casing. substring(0,1) needs
            // startDate to hold at least one character.
            val result =dateTime.substring(0,1).toUpperCase() + dateTime.substring(1)
            findViewById<CustomTextView>(R.id.date_time).text = AppUtils().toTitleCase(result)
            findViewById<CustomTextView>(R.id.title_vote).text =
                URLDecoder.decode(extras.getString("title"), "UTF-8")
            // The "id" and "isVote" extras are required, and a missing one throws at the forced
            // unwrap.
            blockId = extras.getString("id")!!
            isVote = extras.getString("isVote")!!
            imageListString = extras.getStringArrayList("images") as ArrayList<String>
            val latitude = extras.getString("lat")
            val longitude = extras.getString("long")
            val flagCategory = extras.getString("flagCategory")
            val locationBean = LocationBean()
            locationBean.setLongitude(longitude)
            locationBean.setLatitude(latitude)
            locationBean.setMarkerType(1)
            findViewById<CustomLiteModeMap>(R.id.map_holder).bindView(locationBean)
            // Uses the same visibility pair that onResult applies after a successful vote, so a
            // reopened voted item looks the same.
            if (isVote == "1") {
                findViewById<LinearLayout>(R.id.button_layout).visibility = View.GONE
                findViewById<CustomTextView>(R.id.voted).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.button_layout).visibility = View.VISIBLE
                findViewById<CustomTextView>(R.id.voted).visibility = View.GONE
            }
            // Category codes "1", "2" and "3" choose the police, ambulance and accident icons. Any
            // other value leaves the icon unchanged.
            when (flagCategory) {
                "1" -> {
                    findViewById<AppCompatImageView>(R.id.attach_icon_type).setImageResource(R.drawable.police)
                }
                "2" -> {
                    findViewById<AppCompatImageView>(R.id.attach_icon_type).setImageResource(R.drawable.ambulance)
                }
                "3" -> {
                    findViewById<AppCompatImageView>(R.id.attach_icon_type).setImageResource(R.drawable.accident)
                }
            }
            // The pager and its circle indicator are wired only when at least one image exists.
            // With an empty list the pager gets no adapter.
            if (imageListString.size > 0) {
                findViewById<ClickableViewPager>(R.id.mViewPager).adapter = FlagPagerAdapter(supportFragmentManager, imageListString,latitude,longitude,flagCategory)
                findViewById<CircleIndicator>(R.id.indicator)
                    .setViewPager(findViewById<ClickableViewPager>(R.id.mViewPager))
            }
        }
        // status is assigned after the dialog is shown, but the request reads it only when the
        // dialog's yes button is tapped, so by then it holds this button's value.
        findViewById<CustomTextView>(R.id.decrement).setOnClickListener {
            vateConfirmationDialog(false)
            status = "0"
        }
        findViewById<CustomTextView>(R.id.increment).setOnClickListener {
            vateConfirmationDialog(true)
            status = "1"
        }
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }

    }

    /**
     * Builds a title-less dialog with a transparent background. bool only selects the message:
     * true uses the _true string and false the _false string. Yes starts the request and then
     * dismisses the dialog, while No only dismisses it.
     */
    private fun vateConfirmationDialog(bool: Boolean) {
        val confirmDialog = Dialog(this)
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        confirmDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        confirmDialog.window?.setGravity(Gravity.CENTER)
        confirmDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        confirmDialog.setContentView(R.layout.dialog_vote_confirmation)
        val title = confirmDialog.findViewById<CustomTextView>(R.id.title)
        val cancel_btn = confirmDialog.findViewById<CustomTextView>(R.id.no)
        val ok_btn = confirmDialog.findViewById<CustomTextView>(R.id.yes)

        if (bool == true) {
            title.text = resources.getString(R.string.vote_confirmation_dialog_msg_true)
        } else {
            title.text = resources.getString(R.string.vote_confirmation_dialog_msg_false)
        }

        cancel_btn.setOnClickListener {
            confirmDialog.dismiss()
        }
        ok_btn.setOnClickListener {
            blockLocationVoting()
            confirmDialog.dismiss()
        }
        confirmDialog.show()
    }

    /**
     * The dialog cannot be cancelled, so back presses and outside taps leave it open. Its only
     * exit is OK, which also finishes the activity.
     */
    private fun removeFlagInfoDialog(message: String) {
        val confirmDialog = Dialog(this)
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        confirmDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        confirmDialog.window?.setGravity(Gravity.CENTER)
        confirmDialog.setCancelable(false)
        confirmDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        confirmDialog.setContentView(R.layout.dialog_remove_flag_info)
        confirmDialog.findViewById<TextView>(R.id.title).text = message
        confirmDialog.findViewById<CustomTextView>(R.id.ok).setOnClickListener {
            finish()
            confirmDialog.dismiss()
        }
        confirmDialog.show()
    }


    /**
     * POSTs user_id from the session along with the current blockId and status. The response comes
     * back through onResult or onError with the request code blockLocationVoting.
     */
    private fun blockLocationVoting() {
        val volleyCustomRequest = VolleyCustomRequest(this)
        volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.blocklocationvoting)
        volleyCustomRequest.setServiceResultListener(this)
        val mParams = HashMap<String, String>()
        // The session manager is forced non-null here.
        mParams["user_id"] = sessionMngmnt!!.userId
        mParams["block_id"] = blockId
        mParams["status"] = status
        volleyCustomRequest.setParams(mParams)
        volleyCustomRequest.executeRequest(blockLocationVoting, true)
    }

    override fun onError(
        errorResponse: String?,
        errormessage1: String?,
        errormessage2: String?,
        errorCode: Int,
        requestCode: Int
    ) {

    }

    /**
     * The analytics event is logged for every response with this request code before the server
     * status is checked. Status "1" means the vote was accepted. Then location_removed_status "0"
     * shows the server message as a toast, and "1" shows a fixed message in a dialog that closes
     * the screen. Status "0" posts RemoveFlagBeen(false) and opens the dialog only when the server
     * message is non-empty. Any exception, including unparseable JSON, is swallowed, which leaves
     * the screen unchanged.
     */
    override fun onResult(resultResponse: String?, requestCode: Int) {
        try {
            val jsonObject = JSONObject(resultResponse)
            when (requestCode) {
                blockLocationVoting -> {
                    val vateBundle = Bundle()
                    vateBundle.putString(ScreenNamesAndEvent.get.onSuccessfullVotedforFlags, ScreenNamesAndEvent.get.onSuccessfullVotedforFlags)
                    VipFirebaseAnalytics.getInstance().eventLog(this, vateBundle, ScreenNamesAndEvent.get.onSuccessfullVotedforFlags)
                    val json = JSONObject(resultResponse)
                    if (json.optString("status") == ("1")) {
                        findViewById<LinearLayout>(R.id.button_layout).visibility = View.GONE
                        findViewById<CustomTextView>(R.id.voted).visibility = View.VISIBLE
                        // A sticky post is kept by EventBus, so a subscriber that registers after
                        // this screen closes still receives the result.
                        EventBus.getDefault().postSticky(RemoveFlagBeen(true))
                        if (json.optString("location_removed_status") == ("0")) {
                            CustomToasts.get().infoToastShort(this, json.optString("message"))
                        }
                        if (json.optString("location_removed_status") == ("1")) {
                            val message: String = getString(R.string.remove_flag_dialog_msg)
                            removeFlagInfoDialog(message)
                        }
                    } else if (json.optString("status") == ("0")) {
                        EventBus.getDefault().postSticky(RemoveFlagBeen(false))
                        // This reads from the first parsed object, which holds the same response
                        // as json.
                        val message = jsonObject.optString("message")
                        if (!ValidationUtils.isFieldEmpty(message)) {
                            removeFlagInfoDialog(message)
                        }
                    }
                }
            }

        } catch (e: Exception) {
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
