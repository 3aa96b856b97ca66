/*
 * Shows a star-rating dialog and submits the rating for call quality. The launching intent must
 * carry a serializable HashMap under "map" that holds the request parameters. Submit adds the
 * rating to that map, sends it through APIManager with request code 122 and closes without
 * waiting; the empty callbacks ignore the outcome.
 */
package com.dortevik.call;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;

import com.calnelix.utils.CallConstant;
import com.dortevik.R;
import com.dortevik.chat.webservices.retrofit.APIManager;
import com.dortevik.chat.webservices.retrofit.APIResponseInterface;
import com.dortevik.utils.LocaleHelper;

import java.util.HashMap;

public class CallRateActivity extends AppCompatActivity implements APIResponseInterface {

    private HashMap<String, String> params;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase, ConfigurationCompat.getLocales(newBase.getResources().getConfiguration()).get(0).getISO3Language()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new launch of this already-running activity replaces the parameter map, so a later
        // submit uses the newest values.
        super.onNewIntent(intent);

        if (intent == null || !intent.hasExtra("map")) {
            finish();
        }
        params = (HashMap<String, String>) intent.getSerializableExtra("map");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null || !intent.hasExtra("map")) {
            finish();
        }
        params = (HashMap<String, String>) intent.getSerializableExtra("map");
        // This must come before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rating_bar);

        if (params == null) {
            finish();
        }

        Button btncancel = findViewById(R.id.mCancelBtn);
        Button btnok = findViewById(R.id.mSubmitBtn);
        final RatingBar mRatingBar = findViewById(R.id.customer_rate_ratebar);

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rating is sent as a float string; for example, four stars becomes "4.0".
                float star_rate_value = mRatingBar.getRating();
                params.put("rating", String.valueOf(star_rate_value));
                makeRequestForCallQualityRate(params);
                // The screen closes right after the request is fired; the reply reaches isSuccess
                // or isError, which do nothing.
                finish();
            }
        });
    }

    private void makeRequestForCallQualityRate(HashMap<String, String> params) {
        new APIManager(this, this).makeRequestForCallQualityRate(params, CallConstant.REQUEST_CALL_RATE);
    }

    @Override
    public void isError(Object error, int request_code, int state) {

    }

    @Override
    public void isSuccess(Object result, int request_code, int success_state) {

    }
}
