// Stand-in for Google Play services' SMS Retriever (not in the build: it needs the Play services
// app). startSmsRetriever listens for up to five minutes for the next incoming SMS (Android's
// SMS_RECEIVED broadcast) and hands its text to the app as the SMS_RETRIEVED broadcast, with a
// success status; after five minutes without one it sends that broadcast with a timeout status.
// Unlike the real service it does not check that the message carries the app's hash.
package com.google.android.gms.auth.api.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    private static final long TIMEOUT_MS = 5 * 60 * 1000;
    private final Context context;

    SmsRetrieverClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> startSmsRetriever() {
        Handler handler = new Handler(Looper.getMainLooper());
        BroadcastReceiver receiver = new BroadcastReceiver() {
            private boolean done;

            @Override
            public void onReceive(Context c, Intent intent) {
                StringBuilder text = new StringBuilder();
                if (intent != null) {
                    for (SmsMessage part : Telephony.Sms.Intents.getMessagesFromIntent(intent))
                        if (part != null) text.append(part.getMessageBody());
                }
                finish(new Status(intent == null ? CommonStatusCodes.TIMEOUT : CommonStatusCodes.SUCCESS),
                        intent == null ? null : text.toString());
            }

            private void finish(Status status, String message) {
                if (done) return;
                done = true;
                context.unregisterReceiver(this);
                handler.removeCallbacksAndMessages(this);
                Intent retrieved = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).setPackage(context.getPackageName())
                        .putExtra(SmsRetriever.EXTRA_STATUS, status);
                if (message != null) retrieved.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
                context.sendBroadcast(retrieved);
            }
        };
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        else context.registerReceiver(receiver, filter);
        handler.postAtTime(() -> receiver.onReceive(context, null), receiver, android.os.SystemClock.uptimeMillis() + TIMEOUT_MS);
        return Tasks.forResult(null);
    }
}
