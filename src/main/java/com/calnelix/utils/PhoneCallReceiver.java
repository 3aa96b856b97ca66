package com.calnelix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Follows the phone's call state, so that an incoming app call is answered busy while the user is
 * on a phone call. The app's own call screen also sets the flag while its call runs.
 */
public class PhoneCallReceiver extends BroadcastReceiver {
    public static boolean isUserOnPhoneCall = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            isUserOnPhoneCall = true;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            isUserOnPhoneCall = false;
        }
    }
}
