package com.dortevik.baseClasses

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat

import com.dortevik.R
import com.dortevik.utils.CustomToasts

import java.security.InvalidAlgorithmParameterException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.cert.CertificateException

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey

import java.io.IOException

/**
 * Checks whether fingerprint login can be used and, if so, starts an authentication. The caller
 * passes an activity and an OnFingerPrintResult listener to initFingerprint. The checks run in a
 * fixed order: sensor present, permission granted, fingerprint enrolled, secure lock screen. Only
 * when all of them pass does it create a keystore AES key that needs user authentication, set up
 * an encrypting cipher with that key, and hand the cipher to a FingerprintHandler. The handler's
 * results go to the listener. The keystore and cipher are kept in fields, so generateKey must run
 * before cipherInit.
 */
class FingerprintUtils {

    /**
     * Stays null if getting the AndroidKeyStore instance fails; later calls then skip load and
     * getKey, and cipherInit returns false.
     */
    private var keyStore: KeyStore? = null

    // Variable used for storing the key in the Android Keystore container
    private val KEY_NAME = "Adore"
    /**
     * Created and set for encryption by cipherInit, then wrapped in the CryptoObject that the
     * handler uses.
     */
    private var cipher: Cipher? = null
    /**
     * Stored for the last caller, but the result callback uses the parameter captured inside
     * initFingerprint.
     */
    private var onFingerPrintResult: OnFingerPrintResult? = null

    @SuppressLint("MissingPermission")
    fun initFingerprint(activity: Activity?, onFingerPrintResult: OnFingerPrintResult?) {
        // A null activity or listener returns at once without any callback.
        if (activity == null || onFingerPrintResult == null) {
            return
        }
        this.onFingerPrintResult = onFingerPrintResult
        // Check whether the device has a Fingerprint sensor.
        val keyguardManager = activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        var fingerprintManager: FingerprintManager? = null
        // Below API 23 the fingerprint manager stays null, and the method ends without calling the
        // listener at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager = activity.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager?
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected) {
                // No fingerprint hardware: the caller hides the fingerprint option
                onFingerPrintResult.shouldDisplayFingerPrint(8)
            } else {
                // Checks whether fingerprint permission is set on manifest
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    // Every outcome except missing hardware passes 0, the same value as when the
                    // sensor is ready, so the toast is the only thing that tells these cases
                    // apart.
                    onFingerPrintResult.shouldDisplayFingerPrint(0)
                    Toast.makeText(activity, activity.resources.getString(R.string.fingerprint_authentication_permission_not_enabled), Toast.LENGTH_SHORT).show()
                } else {
                    // Check whether at least one fingerprint is registered
                    if (fingerprintManager == null || !fingerprintManager.hasEnrolledFingerprints()) {
                        onFingerPrintResult.shouldDisplayFingerPrint(0)
                        CustomToasts.get().warningToastLong(activity, activity.resources.getString(R.string.Register_at_least_one_fingerprint_in_Settings))
                    } else {
                        // Checks whether lock screen security is enabled or not
                        if (!keyguardManager.isKeyguardSecure) {
                            onFingerPrintResult.shouldDisplayFingerPrint(0)
                            Toast.makeText(activity, activity.resources.getString(R.string.Lock_screen_security_not_enabled_in_Settings), Toast.LENGTH_SHORT).show()
                        } else {
                            // The listener gets 0 before any key is made, so if cipherInit later
                            // returns false no authentication starts and the failure arrives
                            // through fingerPrintResult instead.
                            onFingerPrintResult.shouldDisplayFingerPrint(0)
                            generateKey()
                            if (cipherInit()) {
                                // The non-null assertion holds because cipherInit only returns
                                // true after it has assigned the cipher.
                                val cryptoObject = FingerprintManager.CryptoObject(cipher!!)
                                val fingerprintHandler = object : FingerprintHandler(activity) {
                                    // Forwards the handler's message and success flag to the
                                    // listener without changes.
                                    override fun result(e: String, success: Boolean?) {
                                        if (onFingerPrintResult != null)
                                            onFingerPrintResult.fingerPrintResult(e, success)
                                    }
                                }
                                fingerprintHandler.startAuth(fingerprintManager, cryptoObject)
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Creates a symmetric key in the Android Key Store which can only be used after the user has
     * authenticated with fingerprint.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun generateKey() {
        // Obtain a reference to the Keystore using the standard Android keystore container identifier (“AndroidKeystore”)
        try {
            // Any failure here is only printed; keyStore stays null, and the missing key later
            // makes cipherInit return false.
            keyStore = KeyStore.getInstance("AndroidKeyStore")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var keyGenerator: KeyGenerator? = null
        try {

            // Generate the key
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        } catch (e: NoSuchAlgorithmException) {
            // A missing AES algorithm or keystore provider is turned into an unchecked
            // RuntimeException, which propagates out of initFingerprint.
            throw RuntimeException("Failed to get KeyGenerator instance", e)
        } catch (e: NoSuchProviderException) {
            throw RuntimeException("Failed to get KeyGenerator instance", e)
        }


        try {
            // The keystore must be loaded before use; null means no load parameters are passed.
            keyStore?.load(null)
            // Makes an AES key named by KEY_NAME for encryption and decryption, using CBC with
            // PKCS7 padding. These must match the transformation string in cipherInit, or
            // initialising the cipher fails and it returns false.
            keyGenerator!!.init(KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT or
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build())
            keyGenerator.generateKey()
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidAlgorithmParameterException) {
            throw RuntimeException(e)
        } catch (e: CertificateException) {
            throw RuntimeException(e)
        } catch (e: IOException) {
            throw RuntimeException(e)
        }

    }

    /**
     * Initialize the [Cipher] instance with the created key in the [generateKey] method.
     *
     * @return true if initialization is successful, false if the lock screen has been disabled or
     * reset after the key was generated, or if a fingerprint got enrolled after the key
     * was generated.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    @TargetApi(Build.VERSION_CODES.M)
    private fun cipherInit(): Boolean {

        try {
            // Builds the transformation "AES/CBC/PKCS7Padding" from the same constants that were
            // used when the key was made.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7)
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to get Cipher", e)
        } catch (e: NoSuchPaddingException) {
            throw RuntimeException("Failed to get Cipher", e)
        }

        try {
            keyStore?.load(null)
            val key = keyStore?.getKey(KEY_NAME, null)
                    ?: throw TypeCastException("null cannot be cast to non-null type javax.crypto.SecretKey")
            val secretKey = key as SecretKey
            cipher?.init(Cipher.ENCRYPT_MODE, secretKey)
            return true
        } catch (e: Exception) {
            onFingerPrintResult?.fingerPrintResult(e.message ?: e.toString(), false)
            return false
        }


    }


    /**
     * shouldDisplayFingerPrint gets 8 when there is no sensor and 0 in every other case.
     * fingerPrintResult gets the handler's message and a success flag that may be null.
     */
    interface OnFingerPrintResult {
        fun shouldDisplayFingerPrint(result: Int)
        fun fingerPrintResult(e: String, success: Boolean?)
    }


}
