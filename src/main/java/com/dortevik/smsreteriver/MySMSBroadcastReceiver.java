/*
 * Passes on only SMS Retriever broadcasts that carry a status. A success becomes an OTPStatusBean
 * holding the code found, and a timeout becomes one flagged as timed out. Any other status, or a
 * message with no code in it, posts nothing.
 */
package com.dortevik.smsreteriver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.greenrobot.eventbus.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever's result: the verification code found in the SMS, or a timeout, and
 * posts it as a sticky OTPStatusBean for the screen waiting for the code.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * Finds the first run of 4 to 8 digits standing alone: "Code 482913 expires" gives "482913",
     * while a 9-digit run such as 123456789 never matches, because no word boundary falls between
     * digits.
     */
    private static final Pattern OTP = Pattern.compile("\\b(\\d{4,8})\\b");

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null) {
            return;
        }
        OTPStatusBean bean = new OTPStatusBean();
        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
                if (message == null) {
                    return;
                }
                Matcher matcher = OTP.matcher(message);
                if (!matcher.find()) {
                    return;
                }
                bean.setOtp(matcher.group(1));
                bean.setOTPTimeOut(false);
                break;
            case CommonStatusCodes.TIMEOUT:
                bean.setOTPTimeOut(true);
                break;
            default:
                return;
        }
        // Posted as sticky, so a screen that registers after the SMS has arrived still gets the
        // latest result.
        EventBus.getDefault().postSticky(bean);
    }
}
