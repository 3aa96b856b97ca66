/*
 * Sells call-minute packs through Google Play in-app billing and reports each purchase to the
 * app's server. onCreate builds a fixed list of six plans and shows it in a three-column grid. The
 * adapter calls back getSelectedPlanData, which stores the chosen product id, price and minute
 * count in fields. The continue button starts the purchase for that stored id; onProductPurchased
 * then posts the transaction to the server. onResult consumes the purchase and closes the screen
 * only when the server answers status 1, and the billing processor lives from onCreate until
 * onDestroy releases it.
 */
package com.dortevik.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dortevik.R;
import com.dortevik.activities.CMSActivity;
import com.dortevik.application.VipFirebaseAnalytics;
import com.dortevik.baseClasses.BaseActivity;
import com.dortevik.call.adapter.CallPlanAdapter;
import com.dortevik.call.bean.CallPlanPojo;
import com.dortevik.chat.utils.DialogManagerUtils;
import com.dortevik.network.VolleyCustomRequest;
import com.dortevik.utils.ApiUrls;
import com.dortevik.utils.CustomToasts;
import com.dortevik.utils.ScreenNamesAndEvent;
import com.dortevik.utils.SessionMgmt;
import com.dortevik.views.CustomButton;
import com.dortevik.views.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class CallPlanActivity extends BaseActivity implements BillingProcessor.IBillingHandler, VolleyCustomRequest.ServiceResultListener, View.OnClickListener {
    /*plan rv*/
    CallPlanAdapter adapter;
    GridLayoutManager layoutManager;
    RecyclerView planRV;
    /*plan data list*/
    ArrayList<CallPlanPojo> callPlanArrayList = new ArrayList<>();
    CallPlanPojo callPlanPojo;
    /*Other*/
    ImageView backButton;
    CustomButton continueBtn;
    CustomTextView noThanksTV;
    private Context mContext;
    private Activity mActivity;
    private SessionMgmt sessionMngmnt;
    /**
     * Sub Plan id
     */
    private String productPlan1 = "com.dortevik.call_15";
    private String productPlan2 = "com.dortevik.call_30";
    private String productPlan3 = "com.dortevik.call_60";
    private String productPlan4 = "com.dortevik.call_90";
    private String productPlan5 = "com.dortevik.call_120";
    private String productPlan6 = "com.dortevik.call_200";
    /**
     * The selected plan. The defaults match the plan at index 1 (30 minutes at 16.99, plus its
     * 5-minute bonus, giving 35), which getPlandata flags as popular, so continue works before any
     * plan is tapped.
     */
    private String productId = "com.dortevik.call_30";
    private String subPlanAmount = "16.99";
    private String subPlanMinute = "35";
    private BillingProcessor bp;
    /**
     * Set to true once onBillingInitialized reports that the billing service is ready.
     */
    private boolean readyToPurchase = false;
    /**
     * Request code that tags the save-transaction call, so onResult handles only that response.
     */
    private final int codeRegisterOnServer = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_plans);
        mContext = this;
        mActivity = this;
        // This activity is passed as the billing handler, so purchase, error and initialization
        // callbacks arrive on the methods below.
        bp = new BillingProcessor(mContext, getString(R.string.google_play_console_key), this);
        sessionMngmnt = new SessionMgmt(mActivity);

        // Views must be found before setAdapter attaches to planRV, and getPlandata must fill the
        // list before the adapter is built from it.
        initializeView();
        getPlandata();
        setAdapter();
        /*Screen Report*/
        VipFirebaseAnalytics.getInstance().setScreenName(this, ScreenNamesAndEvent.get.INSTANCE.getCALL_MINUTES_SCREEN(), "");
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        // Server registration is started first; the analytics event is logged whether or not that
        // request later succeeds.
        registerPurchaseOnServer(productId, details);
        Bundle bundle = new Bundle();
        bundle.putString(ScreenNamesAndEvent.get.INSTANCE.getOnSuccessfullCallMinutesPurchased(),ScreenNamesAndEvent.get.INSTANCE.getOnSuccessfullCallMinutesPurchased()+" "+productId);
        VipFirebaseAnalytics.getInstance().eventLog(this,bundle,ScreenNamesAndEvent.get.INSTANCE.getOnSuccessfullCallMinutesPurchased());
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.d("billing", "onPurchaseHistoryRestored");
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        // 7: item already owned
        if (errorCode == 7) {
            TransactionDetails ownedDetails = bp.getPurchaseTransactionDetails(productPlan3);
            if (ownedDetails == null) {
                ownedDetails = bp.getPurchaseTransactionDetails(productPlan2);
            }
            if (ownedDetails == null) {
                ownedDetails = bp.getPurchaseTransactionDetails(productPlan1);
            }
        }
    }

    @Override
    public void onBillingInitialized() {
        Log.d("billing", "onBillingInitialized");
        readyToPurchase = true;
    }

    /**
     * Only the save-transaction response is handled. Status 1 consumes the product and closes the
     * screen; 0 or 403 shows the server message in a dialog; any other status shows it as a short
     * toast. A reply that is not JSON is caught and only printed.
     */
    @Override
    public void onResult(String result, int requestCode) {
        if (requestCode == codeRegisterOnServer) {
            try {
                JSONObject object = new JSONObject(result);
                if (object.optInt("status") == 1) {
                    // Consumes the id held in the productId field, which is the plan selected
                    // before purchase, so the same consumable pack can be bought again.
                    bp.consumePurchase(productId);
                    finish();
                } else if (object.optInt("status") == 0 || object.optInt("status") == 403) {
                    DialogManagerUtils.customDialog(this, object.optString("message"), false);
                } else {
                    CustomToasts.get().errorToastShort(mActivity, object.optString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String apiName, String message, String error, int toastVisibility, int requestCode) {
        // Any network failure only shows a toast with the message; the purchase is not consumed,
        // because consumption happens only in onResult.
        CustomToasts.get().errorToastShort(this, message);
    }

    @Override
    protected void onDestroy() {
        // Releases the processor before super.onDestroy, so its service connection ends with the
        // activity.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            // Only results that the billing processor did not claim fall through to the default
            // handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Posts the completed purchase to the save-call-payment endpoint; the reply comes back to
     * onResult under codeRegisterOnServer. original_price is the app's own price string for the
     * selected plan, while transaction_amount is the store listing's price value, so the two can
     * differ by currency or region. Any exception while reading the listing or transaction details
     * is caught and printed, and then no request is sent.
     */
    private void registerPurchaseOnServer(String productId, TransactionDetails details) {
        try {
            SkuDetails listingDetail = bp.getPurchaseListingDetails(productId);
            SessionMgmt sessionMgmt = new SessionMgmt(mActivity);
            VolleyCustomRequest mVolleyCustomRequest = new VolleyCustomRequest(mActivity);
            mVolleyCustomRequest.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.INSTANCE.getSaveCallPaymentTransactionUrl());
            mVolleyCustomRequest.setServiceResultListener(this);
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", sessionMgmt.getUserId());
            params.put("transaction_type", "5");
            params.put("currency", listingDetail.currency);
            params.put("device_type_id", "1");
            params.put("original_price", subPlanAmount);
            params.put("transaction_amount", listingDetail.priceValue.toString());
            params.put("transaction_id", details.purchaseInfo.purchaseData.orderId);
            params.put("payment_method", "In-app purchases");
            // Includes any bonus added in getSelectedPlanData; for example, the 90-minute plan is
            // sent as 113.
            params.put("purchased_minutes", subPlanMinute);
            params.put("subscription_description", details.purchaseInfo.responseData);
            mVolleyCustomRequest.setParams(params);
            mVolleyCustomRequest.executeRequest(codeRegisterOnServer, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initializeView() {
        planRV = findViewById(R.id.planRV);
        continueBtn = findViewById(R.id.continueBtn);
        noThanksTV = findViewById(R.id.noThanksTV);
        backButton = findViewById(R.id.backButton);
        continueBtn.setOnClickListener(this);
        backButton.setOnClickListener(this);
        noThanksTV.setOnClickListener(this);

        // Tapping the terms text opens CMSActivity with page "3"; the privacy span below opens
        // page "2".
        ClickableSpan clickableTerm = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View itemView) {
                startActivity(new Intent(CallPlanActivity.this, CMSActivity.class).putExtra("page", "3"));
            }
        };

        ClickableSpan clickablePrivacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View itemView) {
                startActivity(new Intent(CallPlanActivity.this, CMSActivity.class).putExtra("page", "2"));
            }
        };
        String termAndPolicy[] = new String[]{getResources().getString(R.string.terms_of_service), getResources().getString(R.string.privacy_policy)};
        // makeLinks matches spans to the strings in termAndPolicy by position, so the two arrays
        // must stay in the same order.
        ClickableSpan clickableSpans[] = new ClickableSpan[]{clickableTerm, clickablePrivacyPolicy};
        CustomTextView termsAndPolicy_sub = (CustomTextView) findViewById(R.id.termsAndPolicy_sub);
        // Built from the same two strings passed to makeLinks, joined by the localized "and".
        String termAndPolicy_sub = getResources().getString(R.string.terms_of_service) + " " + getResources().getString(R.string.and) + " " + getResources().getString(R.string.privacy_policy);
        termsAndPolicy_sub.setText(termAndPolicy_sub);
        getAppUtils().makeLinks(termsAndPolicy_sub, termAndPolicy, clickableSpans);
    }

    private void setAdapter() {
        adapter = new CallPlanAdapter(this, callPlanArrayList, this);
        // Three columns, so the six plans form two rows.
        layoutManager = new GridLayoutManager(this, 3);
        planRV.setLayoutManager(layoutManager);
        planRV.setAdapter(adapter);
    }

    /**
     * Fills the list with six fixed plans, each holding minutes, a price string, a product id and
     * a popular flag. Only the 30-minute plan starts flagged, which matches the default selection
     * fields. Calling this a second time would add every plan again.
     */
    public void getPlandata() {
        callPlanPojo = new CallPlanPojo("15", "9.99", productPlan1, false);
        callPlanArrayList.add(callPlanPojo);
        callPlanPojo = new CallPlanPojo("30", "16.99", productPlan2, true);
        callPlanArrayList.add(callPlanPojo);
        callPlanPojo = new CallPlanPojo("60", "29.99", productPlan3, false);
        callPlanArrayList.add(callPlanPojo);
        callPlanPojo = new CallPlanPojo("90", "49.99", productPlan4, false);
        callPlanArrayList.add(callPlanPojo);
        callPlanPojo = new CallPlanPojo("120", "54.99", productPlan5, false);
        callPlanArrayList.add(callPlanPojo);
        callPlanPojo = new CallPlanPojo("200", "99.99", productPlan6, false);
        callPlanArrayList.add(callPlanPojo);
    }

    /**
     * Called with the tapped plan. Stores its id, price and minutes, then adds a bonus by list
     * position: index 1 gets +5, index 3 gets +23 and index 5 gets +70. For index 3, the minutes
     * "90" become "113". An empty minute string skips the bonus, while any other non-numeric value
     * would throw from parseInt. itemArray is not read.
     */
    public void getSelectedPlanData(CallPlanPojo itemArray, String productId, String subPlanAmount, String subPlanMinute, int pos) {
        this.productId = productId;
        this.subPlanAmount = subPlanAmount;
        this.subPlanMinute = subPlanMinute;
        if (pos == 1 && !this.subPlanMinute.equals("")) {
            int minute = Integer.parseInt(this.subPlanMinute) + 5;
            this.subPlanMinute = "" + minute;
        }
        if (pos == 3 && !this.subPlanMinute.equals("")) {
            int minute = Integer.parseInt(this.subPlanMinute) + 23;
            this.subPlanMinute = "" + minute;
        }

        if (pos == 5 && !this.subPlanMinute.equals("")) {
            int minute = Integer.parseInt(this.subPlanMinute) + 70;
            this.subPlanMinute = "" + minute;
        }

        // The popular flag doubles as the selection highlight: only the tapped index keeps it,
        // every other plan is cleared, and then the whole grid redraws.
        for (int i = 0; i < callPlanArrayList.size(); i++) {
            if (i == pos) {
                callPlanArrayList.get(i).setIsShowPopular(true);
            } else {
                callPlanArrayList.get(i).setIsShowPopular(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Both dismiss controls only close the screen. Continue starts the store purchase for the
        // stored productId, and the outcome arrives in onProductPurchased or onBillingError.
        switch (v.getId()) {
            case R.id.noThanksTV:
            case R.id.backButton:
                finish();
                break;
            case R.id.continueBtn:
                bp.purchase(mActivity, productId);
                break;
        }
    }
}
