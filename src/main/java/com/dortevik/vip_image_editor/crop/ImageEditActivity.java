/*
 * Hosts a crop screen. It takes an image path from the launching intent, loads that image as a
 * bitmap through Glide, and places a CropFragmentChat holding it into the fragment container. The
 * fragment reports back through the listener callbacks. A confirmed crop is written out by
 * ProcessingImage, and the activity returns the output path to its caller. A cancel simply closes
 * the activity.
 */
package com.dortevik.vip_image_editor.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dortevik.R;
import com.dortevik.vip_image_editor.base.BaseActivity;
import com.dortevik.vip_image_editor.crop.utils.FragmentUtil;
import com.dortevik.vip_image_editor.crop.utils.TaskCallback;
import com.dortevik.vip_image_editor.crop.utils.Utility;

public class ImageEditActivity extends BaseActivity implements CropFragmentChat.OnFragmentInteractionListener {

    private Rect cropRect;
    private String[] imagePath;
    private Bitmap mainBitmap;
    private Bitmap originalBitmap;
    private LruCache<Integer, Bitmap> cacheStack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        // Without the path extra no image is loaded and no fragment is added, so the container
        // stays empty.
        if (getIntent().getStringExtra("EXTRA_IMAGE_PATH") != null) {
            loadImages(getIntent().getStringExtra("EXTRA_IMAGE_PATH"));
        }
    }

    private static final int MY_PERMISSIONS_REQUEST_INTERACT_ACROSS_USERS = 11;


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onImageCropped(Bitmap bitmap, Rect cropRect) {
        // The rect is kept on the activity before the bitmap is handed off for saving.
        this.cropRect = cropRect;
        saveCropImage(bitmap);
    }

    private void saveCropImage(Bitmap bitmap) {
        try {
            // The callback receives the written file's path as a String, and only then is the
            // result set and the activity closed.
            new ProcessingImage(bitmap, Utility.getCacheFilePath(this), new TaskCallback<String>() {
                @Override
                public void onTaskDone(String outputPath) {
                    Log.d("CROPED", outputPath);
                    Intent intent = new Intent();
                    // Callers read the cropped image's path from the "result" extra.
                    intent.putExtra("result", outputPath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancelCrop() {
        // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void loadImages(String urlImg) {
        Log.i("Bitmap", "" + mainBitmap);
        // Disk and memory caching are both turned off, so every launch loads and decodes the image
        // again instead of reusing an earlier bitmap.
        Glide.with(this).asBitmap().load(urlImg).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // cropRect is still null here, because only onImageCropped assigns it.
                FragmentUtil.addFragment(ImageEditActivity.this, R.id.fragment_container, CropFragmentChat.newInstance(resource, cropRect));
            }
        });

    }
}
