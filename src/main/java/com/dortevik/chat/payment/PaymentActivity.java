/*
 * Shows a full-screen subscription picker, buys the chosen plan or a free trial through
 * BillingProcessor, and reports the purchase to the server in a Volley POST. Taps on the plan
 * tiles only take effect after onBillingInitialized sets readyToPurchase. Each tap sets three
 * shared fields: productId, subPlanId and subPlanAmount. A completed purchase reaches
 * onProductPurchased, which calls registerPurchaseOnServer. The server reply comes back in
 * onResult. On status 1, onResult consumes the purchase, marks the session subscribed, posts
 * sticky refresh events and shows a success dialog that closes the activity.
 */
package com.dortevik.chat.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dortevik.R;
import com.dortevik.activities.CMSActivity;
import com.dortevik.application.VipFirebaseAnalytics;
import com.dortevik.baseClasses.BaseActivity;
import com.dortevik.me.RefreshMyMatches;
import com.dortevik.me.myAccount.RefreshAccount;
import com.dortevik.network.VolleyCustomRequest;
import com.dortevik.utils.ApiUrls;
import com.dortevik.utils.CustomToasts;
import com.dortevik.utils.ScreenNamesAndEvent;
import com.dortevik.utils.SessionMgmt;
import com.dortevik.views.CustomButton;
import com.dortevik.views.CustomTextView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity implements BillingProcessor.IBillingHandler, VolleyCustomRequest.ServiceResultListener {

    /**
     * Created in onCreate with this activity as the billing handler, and released in onDestroy.
     */
    private BillingProcessor bp;
    /**
     * The product currently selected. The plan and trial listeners overwrite it, subscribe buys
     * it, onProductPurchased compares against it, and onResult consumes it. It starts on plan 2,
     * matching what the plan2 tile sets.
     */
    private String productId = "android.purchase.sub2";
    private String productPlan1 = "android.purchase.sub1";
    private String productPlan2 = "android.purchase.sub2";
    private String productPlan3 = "android.purchase.sub3";
    /**
     * Sent to the server as subscription_plan_id; "1" to "3" are the paid tiles and "4" is the
     * trial.
     */
    private String subPlanId = "2";
    /**
     * Sent as original_price: the fixed amount for the chosen plan, separate from the store's
     * price text.
     */
    private String subPlanAmount = "39.99";

    private String productPlan4 = "android.purchase.free.trial";
    /**
     * Only used in onProductPurchased, where a purchase with this id is also registered on the
     * server.
     */
    private String productChatId = "android.purchase.chat";
    /**
     * Stays false until the billing service reports it is initialized; until then the plan tiles
     * ignore taps.
     */
    private boolean readyToPurchase = false;
    /**
     * Request code passed to executeRequest so that onResult can recognize the payment
     * registration reply.
     */
    private final int codeRegisterOnServer = 2;
    private Context mContext;
    private Activity mActivity;
    private SessionMgmt sessionMngmnt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_subscriptions);
        mContext = this;
        mActivity = this;
        // The Play console key comes from a string resource. Purchase results and errors come back
        // through this activity's IBillingHandler methods.
        bp = new BillingProcessor(mContext, getString(R.string.google_play_console_key), this);
        //stretches the window to fill the screen
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // A value of -1 is MATCH_PARENT, so the activity window fills the screen in both
        // directions.
        params.height = -1;
        params.width = -1;
        getWindow().setAttributes(params);
        sessionMngmnt = new SessionMgmt(mActivity);
        initializeView();
        VipFirebaseAnalytics.getInstance().
                setScreenName(this,
                        ScreenNamesAndEvent.get.INSTANCE.getSUBSCRIPTION_SCREEN(), "");
    }

    private void initializeView() {
        LinearLayout plan1 = (LinearLayout) findViewById(R.id.plan1);
        LinearLayout plan2 = (LinearLayout) findViewById(R.id.plan2);
        LinearLayout plan3 = (LinearLayout) findViewById(R.id.plan3);
        CustomTextView price1 = (CustomTextView) findViewById(R.id.price1);
        CustomTextView price2 = (CustomTextView) findViewById(R.id.price2);
        CustomTextView price3 = (CustomTextView) findViewById(R.id.price3);
        CustomButton tryFreeTrial = (CustomButton) findViewById(R.id.try_free_trial);
        CustomButton proceed = (CustomButton) findViewById(R.id.next);
        CustomTextView cancel = (CustomTextView) findViewById(R.id.cancel);

        // Each tile listener highlights its own tile and price and greys the other two. Plan 1
        // sets sub1 with id "1" and amount "19.99"; plan 3 sets sub3 with "3" and "59.99".
        plan1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!readyToPurchase)
                    return;
                plan1.setBackgroundResource(R.drawable.green_round_bg);
                plan2.setBackgroundResource(R.drawable.transparent_round_bg);
                plan3.setBackgroundResource(R.drawable.transparent_round_bg);
                price1.setTextColor(ContextCompat.getColor(mContext, R.color.chatGreen));
                price2.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));
                price3.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));

                productId = productPlan1;
                subPlanId = "1";
                subPlanAmount = "19.99";
            }
        });

        plan2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!readyToPurchase)
                    return;
                plan1.setBackgroundResource(R.drawable.transparent_round_bg);
                plan2.setBackgroundResource(R.drawable.green_round_bg);
                plan3.setBackgroundResource(R.drawable.transparent_round_bg);
                price1.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));
                price2.setTextColor(ContextCompat.getColor(mContext, R.color.chatGreen));
                price3.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));
                productId = productPlan2;
                subPlanId = "2";
                subPlanAmount = "39.99";
            }
        });
        plan3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!readyToPurchase)
                    return;
                plan1.setBackgroundResource(R.drawable.transparent_round_bg);
                plan2.setBackgroundResource(R.drawable.transparent_round_bg);
                plan3.setBackgroundResource(R.drawable.green_round_bg);
                price1.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));
                price2.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));
                price3.setTextColor(ContextCompat.getColor(mContext, R.color.chatGreen));
                productId = productPlan3;
                subPlanId = "3";
                subPlanAmount = "59.99";
            }
        });
        // Cancel returns RESULT_OK, the same code the success dialog sets.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setResult(RESULT_OK);
                finish();
            }
        });

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the store purchase flow for the current productId. The outcome comes back
                // through onActivityResult and then onProductPurchased or onBillingError.
                bp.subscribe(mActivity, productId);
            }
        });

        // Terms opens CMSActivity with page "3"; the privacy span below opens it with page "2".
        ClickableSpan clickableSpanTerms = new ClickableSpan() {

            @Override
            public void onClick(@NonNull View view) {

                startActivity(new Intent(PaymentActivity.this, CMSActivity.class).putExtra("page","3"));
            }
        };
        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {

            @Override
            public void onClick(@NonNull View view) {
                startActivity(new Intent(PaymentActivity.this, CMSActivity.class).putExtra("page","2"));
            }
        };


        // The two arrays line up by position: the terms text goes with clickableSpanTerms and the
        // privacy text with clickableSpanPrivacy, matching the sentence set on text_about_sub.
        String links[] = {getResources().getString(R.string.terms_of_service),getResources().getString(R.string.privacy_policy)};
        ClickableSpan spans[] = {clickableSpanTerms,clickableSpanPrivacy};
        CustomTextView text_about_sub = findViewById(R.id.text_about_sub);
        text_about_sub.setText(getResources().getString(R.string.terms_of_service) +" "+getResources().getString(R.string.and)+" "+getResources().getString(R.string.privacy_policy));
        getAppUtils().makeLinks(text_about_sub,links,spans);

        // The trial button shows only when the stored flag is exactly "0"; any other value,
        // including null, hides it.
        if( "0".equals(sessionMngmnt.getFreeSubscriptiontakenPlan())){
            tryFreeTrial.setVisibility(View.VISIBLE);
        }
        else{
            tryFreeTrial.setVisibility(View.GONE);
        }


        // The trial is plan "4" with amount "0", and it is bought as a subscription like the paid
        // plans.
        tryFreeTrial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                productId = productPlan4;
                subPlanId = "4";
                subPlanAmount = "0";


                    bp.subscribe(PaymentActivity.this, productId);

            }
        });

    }



    /**
     * Logs an analytics event whose bundle value is the event name, a space and the product id. It
     * then registers the purchase if the id matches the current selection, the chat product or any
     * of the four plan ids. All three branches make the same call, and any other id is ignored.
     */
    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable final TransactionDetails details) {

            String logEventName = ScreenNamesAndEvent.get.INSTANCE.getOnSuccessfullSubscriptionPlanPurchase();
            final Bundle bundle = new Bundle();
            bundle.putString(ScreenNamesAndEvent.get.INSTANCE.getOnSuccessfullSubscriptionPlanPurchase(), logEventName + " " + productId);
            VipFirebaseAnalytics.getInstance().eventLog(this,
                    bundle,
                    ScreenNamesAndEvent.get.INSTANCE.getOnSuccessfullSubscriptionPlanPurchase());
            if (productId.equals(this.productId)) {
                registerPurchaseOnServer(productId, details);
            } else if (productId.equals(this.productChatId)) {
                registerPurchaseOnServer(productId, details);
            } else if (productId.equals(this.productPlan1) || productId.equals(this.productPlan2)
                    || productId.equals(this.productPlan3) || productId.equals(this.productPlan4)) {

                registerPurchaseOnServer(productId, details);

            }


    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.d("billing", "onPurchaseHistoryRestored");
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        // The error code is checked against 7, and the subscription details are looked up in the
        // order plan 3, plan 2, plan 1, stopping at the first that is not null.
        if (errorCode == 7) {
            TransactionDetails tempProduct;
            tempProduct = bp.getSubscriptionTransactionDetails(productPlan3);
            if (tempProduct == null) {
                tempProduct = bp.getSubscriptionTransactionDetails(productPlan2);
                if (tempProduct == null) {
                    tempProduct = bp.getSubscriptionTransactionDetails(productPlan1);
                }
            }

        }
        Log.d("billing", "onBillingError");
    }

    @Override
    public void onBillingInitialized() {
        Log.d("billing", "onBillingInitialized");
        readyToPurchase = true;
    }

    /**
     * The billing library gets the first chance at each result; only results it does not handle
     * are passed to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the billing connection before the superclass tears the activity down.
        if (bp != null)
            bp.release();
        super.onDestroy();
    }


    /**
     * Builds the payment POST from three sources: the store listing (currency and localized price
     * text), the session user id, and the purchase receipt (raw response data and order id). Any
     * exception is caught and printed, and then no request is sent and the user sees nothing. One
     * case is a null transactionDetails, which throws on purchaseInfo.
     */
    private void registerPurchaseOnServer(String purchaseProductId, TransactionDetails transactionDetails) {
        try {

            // The listing supplies transaction_amount as the store's display price text, while
            // original_price comes from subPlanAmount.
            SkuDetails skuDetails = bp.getSubscriptionListingDetails(purchaseProductId);
            SessionMgmt sessionMgmt = new SessionMgmt(mActivity);
            VolleyCustomRequest volleyCustomRequest = new VolleyCustomRequest(mActivity);
            volleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST , ApiUrls.get.INSTANCE.getPaymentsUrl());
            volleyCustomRequest.setServiceResultListener(this);
            HashMap<String, String> param = new HashMap<>();
            param.put("user_id", sessionMgmt.getUserId());
            param.put("transaction_type", "1");
            param.put("currency", skuDetails.currency);
            param.put("subscription_plan_id", subPlanId);
            param.put("transaction_amount", skuDetails.priceText );
            param.put("original_price", subPlanAmount);
            param.put("device_type_id", "1");
            param.put("subscription_description", transactionDetails.purchaseInfo.responseData);
            param.put("transaction_id", transactionDetails.purchaseInfo.purchaseData.orderId);
            volleyCustomRequest.setParams(param);
            volleyCustomRequest.executeRequest(codeRegisterOnServer , Boolean.TRUE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only the reply tagged with codeRegisterOnServer. optInt gives 0 when "status" is
     * missing, so a missing status takes the error toast branch. A reply that cannot be parsed as
     * JSON is caught and only printed.
     */
    @Override
    public void onResult(String result, int method) {
        if (method == codeRegisterOnServer) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("status") ==  1) {
                    // Consumes the field productId, which holds the current selection and not the
                    // purchased id passed to onProductPurchased.
                    bp.consumePurchase(productId);
                    sessionMngmnt.setIsSubscribed("1");
                    // The events are posted as sticky, so subscribers that register later still
                    // receive the last refresh.
                    EventBus.getDefault().postSticky(new RefreshMyMatches());
                    EventBus.getDefault().postSticky(new RefreshAccount());
                    showPaymentSuccessDialog();
                } else
                    CustomToasts.get().errorToastShort(mActivity, jsonObject.optString("message"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String result, String extra, String message , int method,  int volleyErrorType) {
        // Only the extra text is shown; the other error details are not used.
        CustomToasts.get().errorToastShort(this ,  extra);
    }


    /**
     * Shows a full-screen dialog with a transparent background that cannot be cancelled. Its OK
     * button is the only way out, and it dismisses the dialog, returns RESULT_OK and finishes the
     * activity.
     */
    private void showPaymentSuccessDialog() {
        final Dialog success = new Dialog(mActivity);
        success.requestWindowFeature(Window.FEATURE_NO_TITLE);
        success.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        success.getWindow().setGravity(Gravity.CENTER);
        success.setCancelable(false);
        success.setContentView(R.layout.activity_dialog_pay_success);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        final Window window = success.getWindow();
        // Starts from the dialog window's current attributes so that only the width and height
        // change.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        CustomTextView ok = (CustomTextView) success.findViewById(R.id.ok);
        CustomTextView subMessage = (CustomTextView) success.findViewById(R.id.message);
        subMessage.setText(getString(R.string.subscription_plan_purchase_message));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                success.dismiss();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        success.show();
    }
}
