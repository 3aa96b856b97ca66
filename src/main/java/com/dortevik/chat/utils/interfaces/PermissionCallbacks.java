package com.dortevik.chat.utils.interfaces;

import java.util.List;

/**
 * Result of a runtime permission request, as ManagePermission.onRequestPermissionsResult hands it on:
 * granted when every requested permission was granted, denied (with the refused ones) otherwise.
 */
public interface PermissionCallbacks {

    void onPermissionsGranted(int requestCode, List<String> perms, String[] permissions);

    void onPermissionsDenied(int requestCode, List<String> perms, String[] permissions);
}
