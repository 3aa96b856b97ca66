/*
 * Runtime-permission helpers that accept an Activity or an androidx Fragment as an untyped host.
 * requestForPermission shows the caller's rationale in a dialog when the system asks for one and
 * sends the request only after OK. The host's onRequestPermissionsResult is expected to pass its
 * arrays to onRequestPermissionsResult here, which sorts them into one PermissionCallbacks call.
 * After a denial, somePermissionPermanentlyDenied and openSettingDialog lead the user to the app's
 * system settings.
 */
package com.dortevik.chat.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.dortevik.R
import com.dortevik.chat.utils.interfaces.PermissionCallbacks

/**
 * Runtime permissions: checks, requests (with the caller's rationale when the system asks for one),
 * the split of a request's result into PermissionCallbacks, and the way to the app's settings after
 * a permanent refusal. The host of a request is an Activity or an androidx Fragment.
 */
object ManagePermission {

    @JvmStatic
    fun hasPermissions(context: Context?, vararg perms: String): Boolean {
        // Before API 23 permissions are granted at install, so the answer is always true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        if (context == null) return false
        // With no permissions passed, all returns true.
        return perms.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * The vararg and Array overloads compile to the same String[] signature, so the JVM name keeps
     * them apart; Java callers use hasPermissionsArray.
     */
    @JvmStatic
    @JvmName("hasPermissionsArray")
    fun hasPermissions(context: Context?, perms: Array<String>): Boolean = hasPermissions(context, *perms)

    @JvmStatic
    fun requestForPermission(host: Any, rationale: String, perms: Array<String>, requestCode: Int) {
        // A host that is neither a Fragment nor a Context, or a Fragment with no activity, makes
        // this return silently.
        val context = contextOf(host) ?: return
        // The dialog cannot be dismissed by touching outside it. Cancel closes it without any
        // request, so no result callback follows.
        if (perms.any { shouldShowRationale(host, it) }) {
            AlertDialog.Builder(context)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok) { dialog, _ ->
                        dialog.dismiss()
                        request(host, perms, requestCode)
                    }
                    .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    .show()
        } else {
            request(host, perms, requestCode)
        }
    }

    /**
     * Requests directly from an Activity, with no rationale dialog.
     */
    @JvmStatic
    fun permissionRequest(activity: Activity, perms: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, perms, requestCode)
    }

    /** Granted when every requested permission was granted; otherwise denied with the refused ones. */
    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray,
                                   callbacks: PermissionCallbacks) {
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()
        // A permission without a matching grant result counts as denied. For example, [CAMERA,
        // RECORD_AUDIO] with results [GRANTED] gives denied = [RECORD_AUDIO].
        permissions.forEachIndexed { index, perm ->
            if (index < grantResults.size && grantResults[index] == PackageManager.PERMISSION_GRANTED) granted.add(perm)
            else denied.add(perm)
        }
        // An empty permissions array, as after an interrupted request, produces no callback.
        if (permissions.isEmpty()) return
        if (denied.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted, permissions)
        } else {
            callbacks.onPermissionsDenied(requestCode, denied, permissions)
        }
    }

    /** After a refusal: true when the system will no longer ask for one of these ("don't ask again"). */
    @JvmStatic
    fun somePermissionPermanentlyDenied(host: Any, perms: List<String>): Boolean =
            perms.any { !shouldShowRationale(host, it) }

    @JvmStatic
    fun openSettingDialog(host: Any) {
        val context = contextOf(host) ?: return
        AlertDialog.Builder(context)
                .setTitle(R.string.permission_required)
                .setMessage(R.string.permission_open_settings)
                .setPositiveButton(R.string.settings) { dialog, _ ->
                    dialog.dismiss()
                    // Opens this app's own detail page in system settings.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.packageName, null))
                    context.startActivity(intent)
                }
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .show()
    }

    private fun request(host: Any, perms: Array<String>, requestCode: Int) {
        // A Fragment's request delivers the result to that Fragment. Any other host, including a
        // plain Context, requests nothing.
        when (host) {
            is Fragment -> host.requestPermissions(perms, requestCode)
            is Activity -> ActivityCompat.requestPermissions(host, perms, requestCode)
        }
    }

    private fun shouldShowRationale(host: Any, perm: String): Boolean = when (host) {
        is Fragment -> host.shouldShowRequestPermissionRationale(perm)
        is Activity -> ActivityCompat.shouldShowRequestPermissionRationale(host, perm)
        else -> false
    }

    /**
     * Fragment is checked first because it is not a Context; its activity may be null when it is
     * detached.
     */
    private fun contextOf(host: Any): Context? = when (host) {
        is Fragment -> host.activity
        is Context -> host
        else -> null
    }
}
