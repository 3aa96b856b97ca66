/*
 * Shows a trial-subscription screen that starts a Play billing subscription and reports a
 * completed purchase to the server. On create it posts the user id to the trial-popup endpoint,
 * stores the subscription-dialog flag as "1" in the session, and wires the buy, privacy, terms and
 * close controls. A purchase of the trial product goes to registerPurchaseOnServer. The server's
 * reply reaches onResult, which on status 1 consumes the purchase, marks the user subscribed,
 * posts a sticky refresh event and shows a success dialog whose OK button closes the screen. The
 * close icon, onStop and onDestroy all reset the dialog flag to "0".
 */
package com.dortevik.activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatImageView

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.dortevik.R
import com.dortevik.baseClasses.BaseActivity
import com.dortevik.chat.utils.DialogManagerUtils
import com.dortevik.me.RefreshMyMatches
import com.dortevik.network.VolleyCustomRequest
import com.dortevik.utils.ApiUrls
import com.dortevik.utils.CustomToasts
import com.dortevik.utils.LocaleHelper
import com.dortevik.utils.SessionMgmt
import com.dortevik.views.CustomButton
import com.dortevik.views.CustomTextView

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class MyAlertDialogActivity : BaseActivity(), BillingProcessor.IBillingHandler, VolleyCustomRequest.ServiceResultListener {


    /**
     * Created in onCreate and released in onDestroy. It handles subscribing, activity results,
     * store listing lookup and consumption, so every use after onCreate depends on it.
     */
    private var bpdialog: BillingProcessor? = null
    private val productPlan4 = "android.purchase.free.trial" //ProductId of DEV Console


    /**
     * Passed to executeRequest so that onResult can tell the payment reply apart from the
     * trial-popup reply.
     */
    private val codeRegisterOnServer = 3
    /**
     * This value and subPlanAmount are sent unchanged as subscription_plan_id and original_price;
     * the charged amount comes from the store listing instead.
     */
    var subPlanId = "4"
    var subPlanAmount = "19.99"

    /**
     * onResult only acts on codeRegisterOnServer, so replies to this request are not processed.
     */
    private val trialpopupSaveCode = 2


    private var trialpopupcounter=0


    /**
     * Sets the locale before any view is inflated. A stored language of "2" gives Spanish, while
     * "1" or an empty value gives English.
     */
    override fun attachBaseContext(base: Context) {
        val appLang = SessionMgmt(base).getKeyLanguage()
        if (appLang != "") {

            if (appLang == "2") {
                val context = LocaleHelper.onAttach(base, "es")
                super.attachBaseContext(context)
            } else if (appLang == "1") {
                val context = LocaleHelper.onAttach(base, "en")
                super.attachBaseContext(context)
            }
        } else {
            val context = LocaleHelper.onAttach(base, "en")
            super.attachBaseContext(context)
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, or the title-less window feature cannot be applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.trial_subscription_dialog)
        bpdialog = BillingProcessor(this, getString(R.string.google_play_console_key), this)

        // The !! throws at once if the layout has no such button.
        var threeDayTrialSubscription = findViewById<CustomButton>(R.id.three_days_trial_subscription)!!
        var privacypolicytext = findViewById<CustomTextView>(R.id.privacypolicytext)
        var termservicetext = findViewById<CustomTextView>(R.id.termService)
        var crossicon = findViewById<AppCompatImageView>(R.id.crossicon)

        sessionMngmnt?.setShowFreeSubscriptionDialogAdmin(false)

        trialpopupSave()

        threeDayTrialSubscription.setOnClickListener {

            // The purchase result comes back through onActivityResult and is then reported to
            // onProductPurchased.
            bpdialog?.subscribe(this as Activity?, productPlan4)

        }

        privacypolicytext.setOnClickListener {
            // The page extra selects the CMS page: "2" for the privacy link and "3" for terms.
            startActivity(Intent(this@MyAlertDialogActivity, CMSActivity::class.java)
                    .putExtra("page", "2"))

        }

        termservicetext.setOnClickListener {
            startActivity(Intent(this@MyAlertDialogActivity, CMSActivity::class.java)
                    .putExtra("page", "3"))


        }

        crossicon.setOnClickListener {

            // The flag is cleared before finishing, so it does not keep "1" once the screen is
            // dismissed.
            sessionMngmnt?.setSubscriptionDialog("0")
            finish()

        }


        // Stays "1" only while the screen is up, because close, onStop and onDestroy each write
        // "0".
        sessionMngmnt?.setSubscriptionDialog("1")




    }






    /**
     * The currency and price come from the store listing, so a priceValue of 19.99 is sent as
     * "19.99". A missing order id is sent as the text "null", because toString is called on a null
     * value.
     */
    private fun registerPurchaseOnServer(productId: String?, details: TransactionDetails?) {
        val subscriptionDetails = bpdialog!!.getSubscriptionListingDetails(productId)

        val volleyCustomRequest = VolleyCustomRequest(this@MyAlertDialogActivity)
        volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.paymentsUrl)
        volleyCustomRequest.setServiceResultListener(this@MyAlertDialogActivity)
        val map = HashMap<String, String>()
        map.put("user_id", sessionMngmnt?.getUserId() ?: "")
        map.put("transaction_type", "1")
        map.put("currency", subscriptionDetails.currency)
        map.put("subscription_plan_id", subPlanId)
        map.put("transaction_amount", subscriptionDetails.priceValue.toDouble().toString())
        map.put("original_price", subPlanAmount)
        map.put("device_type_id", "1")
        map.put("subscription_description", details?.purchaseInfo?.responseData ?: "")
        map.put("transaction_id", details?.purchaseInfo?.purchaseData?.orderId.toString())
        volleyCustomRequest.setParams(map)
        volleyCustomRequest.executeRequest(codeRegisterOnServer, true)
    }

    private fun trialpopupSave() {

        val volleyCustomRequest = VolleyCustomRequest(this)
        volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.trialpopupSave)
        volleyCustomRequest.setServiceResultListener(this)
        val map = HashMap<String, String>()
        // The !! throws if the session has no user id.
        map["user_id"] = sessionMngmnt?.getUserId()!!

        volleyCustomRequest.setParams(map)
        volleyCustomRequest.executeRequest(trialpopupSaveCode, false)


    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        // Only the trial product is forwarded, so purchases of other products are not reported to
        // the server.
        if (productPlan4 == productId) {
            registerPurchaseOnServer(productId, details)
        }

    }

    override fun onBillingInitialized() {

    }

    override fun onPurchaseHistoryRestored() {

    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {

    }

    override fun onError(errorResponse: String?, errormessage1: String?, errormessage2: String?, errorCode: Int, requestCode: Int) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // handleActivityResult reports whether billing consumed the result. A null result only
        // happens when bpdialog is null, and that case throws.
        val handled = bpdialog?.handleActivityResult(requestCode, resultCode, data)
        if (handled == null)
            throw NullPointerException()

        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResult(resultResponse: String?, requestCode: Int) {
        if (requestCode == codeRegisterOnServer) {
            try {
                val jsonObject = JSONObject(resultResponse)
                // Status 1 means success. Status 0 or 403 shows a dialog with the server message,
                // and any other status shows a toast. Parse errors are only printed.
                if (jsonObject.optInt("status") == 1) {
                    bpdialog?.consumePurchase(productPlan4)

                    sessionMngmnt?.setIsSubscribed("1")
                    // Posted as sticky so that subscribers which register later still receive the
                    // refresh.
                    EventBus.getDefault().postSticky(RefreshMyMatches())
                    var cong_subsciption =
                            getString(R.string.subscription_plan_purchase_message)
                    showPaymentSuccessDialog(cong_subsciption)

                } else if (jsonObject.optInt("status") == 0 || jsonObject.optInt("status") == 403) {
                    DialogManagerUtils.customDialog(this, jsonObject.optString("message"), false)
                } else {
                    CustomToasts.get().errorToastShort(this, jsonObject.optString("message"))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }


    /**
     * Builds a full-screen dialog with a transparent background that cannot be cancelled. Pressing
     * OK dismisses it and also finishes the activity.
     */
    private fun showPaymentSuccessDialog(msg: String?) {
        val payment_ok_dialog = Dialog(this)
        payment_ok_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        payment_ok_dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        payment_ok_dialog.window?.setGravity(Gravity.CENTER)
        payment_ok_dialog.setCancelable(false)
        payment_ok_dialog.setContentView(R.layout.activity_dialog_pay_success)

        val lp = WindowManager.LayoutParams()
        val window = payment_ok_dialog.window
        // Copying the current attributes first keeps them, so only the width and height change.
        lp.copyFrom(window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = lp
        val ok = payment_ok_dialog.findViewById<CustomTextView>(R.id.ok)
        val message = payment_ok_dialog.findViewById<CustomTextView>(R.id.message)
        message.text = msg
        ok.setOnClickListener {
            payment_ok_dialog.dismiss()
            finish()
        }

        payment_ok_dialog.show()
    }

    override fun onStop() {
        super.onStop()
        sessionMngmnt?.setSubscriptionDialog("0")

    }

    override fun onDestroy() {
        sessionMngmnt?.setSubscriptionDialog("0")
        // The billing processor is released before super.onDestroy, while the activity context is
        // still valid.
        bpdialog?.release()
        super.onDestroy()
    }
}
