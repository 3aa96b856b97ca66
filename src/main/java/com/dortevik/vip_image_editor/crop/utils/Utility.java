package com.dortevik.vip_image_editor.crop.utils;

import android.content.Context;

import java.io.File;

/**
 * File helpers of the image editor.
 */
public class Utility {

    /**
     * A new, unused path in the app's cache folder for an edited image.
     */
    public static String getCacheFilePath(Context context) {
        File dir = new File(context.getCacheDir(), "edited_images");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
