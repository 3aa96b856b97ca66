/*
 * Shows four selectable product cards, sets up a BillingProcessor with the Play Console key from
 * resources, and records purchases on the server. Billing callbacks (onProductPurchased, or error
 * code 7 when an owned plan is found) lead to registerPurchaseOnServer, which POSTs the
 * transaction. The reply, tagged with method code 2, then consumes the selected product, marks the
 * session as subscribed, posts sticky refresh events and shows a success dialog. Card taps
 * overwrite the shared fields productId, subPlanId and subPlanAmount, and later steps read them:
 * registration sends subPlanAmount, and consumption uses productId.
 */
package com.dortevik.call;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dortevik.R;
import com.dortevik.baseClasses.BaseActivity;
import com.dortevik.me.RefreshMyMatches;
import com.dortevik.me.myAccount.RefreshAccount;
import com.dortevik.network.VolleyCustomRequest;
import com.dortevik.utils.ApiUrls;
import com.dortevik.utils.CustomToasts;
import com.dortevik.utils.SessionMgmt;
import com.dortevik.views.CustomTextView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class CallPaymentActivity extends BaseActivity implements BillingProcessor.IBillingHandler, VolleyCustomRequest.ServiceResultListener {
    /**
     * Selected product, starting at the first plan. It is the id consumed after the server
     * confirms, and the id registered when error code 7 finds an owned plan.
     */
    private String productId = "com.dortevik.call_50";
    private  String productPlan1 = "com.dortevik.call_50";
    private  String productPlan2 = "com.dortevik.call_100";
    private  String productPlan3 = "com.dortevik.call_150";
    private  String productPlan4 = "com.dortevik.call_200";
    /**
     * Values in place until a card is tapped; with no tap, original_price is sent as "10".
     */
    private String subPlanId = "2";
    private String subPlanAmount = "10";

    private String productChatId = "android.purchase.chat";

    private BillingProcessor bp;
    private Context mContext;
    private Activity mActivity;
    /**
     * Request code passed to executeRequest and matched in onResult, so this reply is told apart
     * from any other.
     */
    private final int codeRegisterOnServer = 2;
    private SessionMgmt sessionMngmnt;
    /**
     * Stays false until onBillingInitialized, so card taps before billing is ready are ignored.
     */
    private boolean readyToPurchase = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_payment);
        mContext = this;
        mActivity = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Billing callbacks reach this activity through IBillingHandler; the processor is released
        // in onDestroy.
        bp = new BillingProcessor(mContext, getString(R.string.google_play_console_key), this);
        sessionMngmnt = new SessionMgmt(mActivity);
        initializeView();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @androidx.annotation.Nullable TransactionDetails details) {
           // details may be null by its annotation; registerPurchaseOnServer reads it inside its
           // try, so a null ends in a logged exception and no request.
           registerPurchaseOnServer(productId,details);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.d("billing", "onPurchaseHistoryRestored");
    }

    @Override
    public void onBillingError(int errorCode, @androidx.annotation.Nullable Throwable error) {

        // For code 7 the owned transaction is looked up for plan 3, then plan 2, then plan 1, and
        // the first one found is registered. The id sent with it is the current productId field,
        // not the plan it was found under.
        if (errorCode == 7) {
            TransactionDetails transactionDetails = bp.getSubscriptionTransactionDetails(productPlan3);

            if (transactionDetails == null) {
                transactionDetails = bp.getSubscriptionTransactionDetails(productPlan2);
            }
            if (transactionDetails == null) {
                transactionDetails = bp.getSubscriptionTransactionDetails(productPlan1);
            }
            if (transactionDetails != null) {
                registerPurchaseOnServer(productId,transactionDetails);
            }
        }
    }

    @Override
    public void onBillingInitialized() {
        Log.d("billing", "onBillingInitialized");
        readyToPurchase = true;
    }

    @Override
    public void onResult(String resultJson, int method) {
        // Other method codes are ignored here; a body that is not valid JSON is caught and only
        // printed.
        if (method == codeRegisterOnServer) {
            try {
                JSONObject response = new JSONObject(resultJson);
                // optInt gives 0 when status is missing, so such a reply takes the error-toast
                // branch.
                if (response.optInt("status") == 1) {
                    // Consumes the selected product so it can be bought again; this happens only
                    // after the server accepted the record.
                    bp.consumePurchase(productId);
                    sessionMngmnt.setIsSubscribed("1");
                    // Sticky posts, so subscribers that register later still receive the refresh.
                    EventBus.getDefault().postSticky(new RefreshMyMatches());
                    EventBus.getDefault().postSticky(new RefreshAccount());
                    showPaymentSuccessDialog();
                }else{
                    CustomToasts.get().errorToastShort(mActivity, response.optString("message"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String error, String errorBody, String requestBody, int errorCode, int method) {
        // Shows the server's error body for any failed request, whatever its method code.
        CustomToasts.get().errorToastShort(this,errorBody);
    }

    @Override
    protected void onDestroy() {
        if (bp != null)
            bp.release();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the billing library handled the result; only
        // other results reach the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void registerPurchaseOnServer(String productId, TransactionDetails transactionDetails) {
        try {
            // If no listing is loaded and this returns null, reading skuDetails.currency throws,
            // the exception is caught below, and nothing is sent.
            SkuDetails skuDetails = bp.getPurchaseListingDetails(productId);
            SessionMgmt sessionMngmt = new SessionMgmt(mActivity);
            VolleyCustomRequest request = new VolleyCustomRequest(mActivity);
            request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.INSTANCE.getPaymentsUrl());
            request.setServiceResultListener(CallPaymentActivity.this);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", sessionMngmt.getUserId());
            params.put("transaction_type", "5");
            params.put("currency", skuDetails.currency);
            params.put("device_type_id", "1");
            // original_price is the amount stored by the last card tap, while transaction_amount
            // is the store's price text. For example, after tapping plan 2, "39.99" goes next to
            // the listing's own formatted price.
            params.put("original_price", subPlanAmount);
            params.put("transaction_amount", skuDetails.priceText);
            params.put("transaction_id",transactionDetails.purchaseInfo.purchaseData.orderId);
            params.put("payment_method", "In-app purchases");

            request.setParams(params);
            // Tagged with codeRegisterOnServer so that onResult handles the reply.
            request.executeRequest(codeRegisterOnServer, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wires the four cards as a single-choice selector. A tap highlights its card and price in
     * green, resets the other three to white and grey, and stores that plan's product id, plan id
     * and amount.
     */
    private void initializeView() {
        final CardView plan1 = findViewById(R.id.purchaseOption1);
        final CardView plan2 = findViewById(R.id.purchaseOption2);
        final CardView plan3 = findViewById(R.id.purchaseOption3);
        final CardView plan4 = findViewById(R.id.purchaseOption4);
        final CustomTextView price1 = findViewById(R.id.plan1);
        final CustomTextView price2 = findViewById(R.id.plan2);
        final CustomTextView price3 = findViewById(R.id.plan3);
        final CustomTextView price4 = findViewById(R.id.plan4);

        plan1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap before billing initializes changes neither the highlight nor the
                // selection.
                if (!readyToPurchase) {
                    return;
                }

                plan1.setBackgroundResource(R.drawable.subscription_background_stroke);
                plan2.setBackgroundResource(R.color.white);
                plan3.setBackgroundResource(R.color.white);
                plan4.setBackgroundResource(R.color.white);
                price1.setTextColor(ContextCompat.getColor(mContext, R.color.chatGreen));
                price2.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));
                price3.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));
                price4.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));

                productId = productPlan1;
                subPlanId = "1";
                subPlanAmount = "19.99";
            }
        });
        plan2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!readyToPurchase) {
                    return;
                }
                plan1.setBackgroundResource(R.color.white);
                plan2.setBackgroundResource(R.drawable.subscription_background_stroke);
                plan3.setBackgroundResource(R.color.white);
                plan4.setBackgroundResource(R.color.white);
                price1.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));
                price2.setTextColor(ContextCompat.getColor(mContext, R.color.chatGreen));
                price3.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));
                price4.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));

                productId = productPlan2;
                subPlanId = "2";
                subPlanAmount = "39.99";
            }
        });
        plan3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!readyToPurchase) {
                    return;
                }

                plan1.setBackgroundResource(R.color.white);
                plan2.setBackgroundResource(R.color.white);
                plan4.setBackgroundResource(R.color.white);
                plan3.setBackgroundResource(R.drawable.subscription_background_stroke);
                price1.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));
                price2.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));
                price3.setTextColor(ContextCompat.getColor(mContext, R.color.chatGreen));
                price4.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));

                productId = productPlan3;
                subPlanId = "3";
                subPlanAmount = "59.99";
            }
        });
        plan4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!readyToPurchase) {
                    return;
                }
                plan1.setBackgroundResource(R.color.white);
                plan2.setBackgroundResource(R.color.white);
                plan3.setBackgroundResource(R.color.white);
                plan4.setBackgroundResource(R.drawable.subscription_background_stroke);
                price1.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));
                price2.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));
                price3.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));
                price4.setTextColor(ContextCompat.getColor(mContext, R.color.chatGreen));

                // Plan 4 stores the same plan id and amount as plan 3, so either choice sends
                // "59.99" as original_price.
                productId = productPlan4;
                subPlanId = "3";
                subPlanAmount = "59.99";
            }
        });
    }


    /**
     * Full-screen, non-cancelable success dialog. Only its ok button closes it; that also returns
     * RESULT_OK to the caller and finishes the activity.
     */
    private void showPaymentSuccessDialog() {
        final Dialog subscriptionDialog = new Dialog(mActivity);
        subscriptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        subscriptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        subscriptionDialog.getWindow().setGravity(Gravity.CENTER);
        subscriptionDialog.setCancelable(false);
        subscriptionDialog.setContentView(R.layout.activity_dialog_pay_success);

        //Set Width & Height
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = subscriptionDialog.getWindow();
        // Copies the current window attributes first, so only width and height change.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);


        CustomTextView ok = subscriptionDialog.findViewById(R.id.ok);
        CustomTextView message = subscriptionDialog.findViewById(R.id.message);
        message.setText(getString(R.string.subscription_plan_purchase_message));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscriptionDialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
        subscriptionDialog.show();
    }
}
