/*
 * Adds a fragment to a container unless the activity is finishing.
 */
package com.dortevik.vip_image_editor.crop.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Fragment transactions of the image editor.
 */
public class FragmentUtil {

    public static void addFragment(FragmentActivity activity, int containerId, Fragment fragment) {
        if (activity.isFinishing()) return;
        // commitAllowingStateLoss lets the add go through after state is saved, at the cost of
        // losing it if the activity is restored.
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
    }
}
