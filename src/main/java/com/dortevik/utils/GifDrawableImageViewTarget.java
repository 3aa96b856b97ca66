/*
 * Glide target that puts the loaded drawable into an ImageView. When the drawable is a
 * GifDrawable, it first sets how many times the animation loops; other drawables are shown
 * unchanged. The loop count defaults to LOOP_FOREVER, but the constructor always replaces it with
 * its argument.
 */
package com.dortevik.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;

public class GifDrawableImageViewTarget extends ImageViewTarget<Drawable> {

    private int mLoopCount = GifDrawable.LOOP_FOREVER;

    public GifDrawableImageViewTarget(ImageView view, int loopCount) {
        super(view);
        mLoopCount = loopCount;
    }

    @Override
    protected void setResource(@Nullable Drawable resource) {
        if (resource instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) resource;
            gifDrawable.setLoopCount(mLoopCount);
        }
        view.setImageDrawable(resource);
    }
}
