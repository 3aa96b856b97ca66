/*
 * Returns a per-type media folder under a cache root, preferring external cache storage when asked
 * and mounted, and falling back to the internal cache. The folder is created on demand.
 */
package com.dortevik.chat.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Cache folders of downloaded and compressed media: type 1 images, 2 videos, other values any media.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    public static File getCacheDirectory(Context context, boolean preferExternal, int type) {
        File base = null;
        // getExternalCacheDir can still return null, e.g. when storage is unavailable, which leads
        // to the internal cache below.
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalCacheDir();
        }
        if (base == null) {
            base = context.getCacheDir();
        }
        String folder;
        switch (type) {
            case 1:
                folder = "images";
                break;
            case 2:
                folder = "videos";
                break;
            default:
                folder = "media";
                break;
        }
        File dir = new File(base, folder);
        // If the folder cannot be created, the cache root itself is returned, so callers still get
        // a directory that exists.
        if (!dir.exists() && !dir.mkdirs()) {
            return base;
        }
        return dir;
    }
}
