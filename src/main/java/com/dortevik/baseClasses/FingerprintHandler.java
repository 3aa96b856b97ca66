/*
 * Turns FingerprintManager callbacks into one abstract result(message, success) call. Subclasses
 * start authentication with startAuth and receive a text and a flag for each error, help, failure
 * or success event.
 */
package com.dortevik.baseClasses;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

@RequiresApi(api = Build.VERSION_CODES.M)
 abstract class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private Context context;
     FingerprintHandler(Context mContext) {
        context = mContext;
    }

     void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        CancellationSignal cancellationSignal = new CancellationSignal();
        // Without the USE_FINGERPRINT permission it returns without authenticating, so no callback
        // and no result call follows.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Flags 0 and a null handler, so callbacks run on the main looper; the cancellation signal
        // exists only inside this call.
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Error, help and failure all report false; only onAuthenticationSucceeded reports true,
        // and each message carries its prefix ahead of the platform text.
        this.update("Fingerprint Authentication error\n" + errString, false);
    }
    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        this.update("Fingerprint Authentication help\n" + helpString, false);
    }
    @Override
    public void onAuthenticationFailed() {
        this.update("Fingerprint Authentication failed.", false);
    }
    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        this.update("Fingerprint Authentication succeeded.", true);
    }
    private void update(String e, Boolean success){
        result(e,success);
    }

    abstract    void result(String e, Boolean success);
}
