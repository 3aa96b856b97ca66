package com.dortevik.chat.utils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide request options of the chat screens.
 */
public final class GlideUtils {

    private GlideUtils() {
    }

    /** Cached, fitted to the view. */
    public static RequestOptions createRequestOptions() {
        return new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /** Cached, cropped, with the drawable shown while loading and on error. */
    public static RequestOptions createRequestOptions(int placeholder) {
        return new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(placeholder)
                .error(placeholder);
    }

    /** Cached, cropped, decoded at the given pixel size (a tiny size gives a blurred preview). */
    public static RequestOptions createRequestOptions(int width, int height) {
        return new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .override(width, height);
    }
}
