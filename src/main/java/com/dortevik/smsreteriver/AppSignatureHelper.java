/*
 * Reads the app's signing certificates from the PackageManager and turns each one into an SMS
 * Retriever hash, logging each hash and returning them in a list. There is one hash per
 * certificate, so an app signed with several certificates gives several entries. A missing package
 * or a missing SHA-256 gives fewer entries or none instead of an exception.
 */
package com.dortevik.smsreteriver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Computes the 11-character app hash that an OTP SMS must end with for the SMS Retriever to hand
 * it to this app: SHA-256 over "package-name signing-certificate", first 9 bytes, Base64.
 * The hashes are logged so the server side can be set up with them.
 */
public class AppSignatureHelper extends ContextWrapper {

    private static final String TAG = AppSignatureHelper.class.getSimpleName();
    /**
     * 9 bytes of the 32-byte digest encode to exactly 12 Base64 characters (9 / 3 × 4), of which
     * the first 11 are kept.
     */
    private static final int NUM_HASHED_BYTES = 9;
    private static final int NUM_BASE64_CHAR = 11;

    public AppSignatureHelper(Context context) {
        super(context);
    }

    @SuppressLint("PackageManagerGetSignatures")
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();
        try {
            String packageName = getPackageName();
            Signature[] signatures = getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            // Null signatures give an empty list, as a missing package does.
            if (signatures == null) {
                return appCodes;
            }
            for (Signature signature : signatures) {
                // toCharsString gives the certificate as hex text, and that text, not the raw
                // bytes, is what gets hashed.
                String hash = hash(packageName, signature.toCharsString());
                if (hash != null) {
                    appCodes.add(hash);
                    Log.d(TAG, "App hash for SMS: " + hash);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package not found", e);
        }
        return appCodes;
    }

    private static String hash(String packageName, String signature) {
        // The single space between the package name and the certificate is part of the hashed
        // input, so changing it changes every hash.
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(appInfo.getBytes(StandardCharsets.UTF_8));
            byte[] hashed = Arrays.copyOfRange(digest.digest(), 0, NUM_HASHED_BYTES);
            String base64 = Base64.encodeToString(hashed, Base64.NO_PADDING | Base64.NO_WRAP);
            return base64.substring(0, NUM_BASE64_CHAR);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "No SHA-256", e);
            // getAppSignatures skips a null hash, which leaves that certificate out.
            return null;
        }
    }
}
