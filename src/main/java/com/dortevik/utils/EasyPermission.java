/*
 * Requests Android runtime permissions through one shared instance. init reads every permission
 * the app's manifest requests, keeps those not yet granted, and asks for them together under the
 * given request code. requestSinglePermissions asks for one permission under its own code. Below
 * API 23 (Marshmallow) nothing is requested, since permissions there are granted at install.
 */
package com.dortevik.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class EasyPermission {
    private static EasyPermission easyRuntimePermission = new EasyPermission();
    private int REQUEST_CODE;
    /**
     * This list lives on the singleton and is only ever added to. Entries collected by an earlier
     * init call stay in it and are included in the requests of later calls.
     */
    private ArrayList<String> permissionArrayList = new ArrayList<>();

    public static EasyPermission getInstance() {
        return easyRuntimePermission;
    }

    public void init(Activity activity, int REQUEST_CODE) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.REQUEST_CODE = REQUEST_CODE;
            String[] permissions = retrievePermissions(activity);
            if (permissions != null) {
                for (String permission : permissions) {
                    if (!checkPermission(activity, permission)) {
                        permissionArrayList.add(permission);
                    }
                }
                if (permissionArrayList.isEmpty())
                    return;
                String[] stringArray = new String[permissionArrayList.size()];
                requestAllPermissions(activity, permissionArrayList.toArray(stringArray));
            }
        }
    }

    public static String[] retrievePermissions(Activity activity) {
        try {
            // requestedPermissions can be null when the manifest declares none, and a
            // NameNotFoundException also gives null. init skips the request in both cases.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestAllPermissions(Activity activity, String[] permission) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The result arrives in the activity's onRequestPermissionsResult with the
            // REQUEST_CODE stored by init.
            activity.requestPermissions(permission, REQUEST_CODE);
        }
    }

    public void requestSinglePermissions(Activity activity, String permission, int REQUEST_CODE) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission(activity, permission)) {
                activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
            }
        }
    }
}
