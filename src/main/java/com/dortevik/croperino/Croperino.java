package com.dortevik.croperino;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Picks a photo from the camera or the gallery into the working file (results 1 and 3 on the
 * calling activity) and crops it on CropImageActivity (result under the caller's request code).
 */
public class Croperino {

    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_GALLERY = 3;

    /** Asks where the photo comes from: camera, gallery or cancel. */
    public static void prepareChooser(final Activity activity, String message, int backgroundColor,
                                      String cameraText, String galleryText, String cancelText) {
        if (activity == null || activity.isFinishing()) return;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(cameraText, (d, which) -> prepareCamera(activity))
                .setNeutralButton(galleryText, (d, which) -> prepareGallery(activity))
                .setNegativeButton(cancelText, (d, which) -> d.dismiss())
                .create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
        }
        dialog.show();
    }

    /** Starts the camera writing straight into the working file. */
    public static void prepareCamera(Activity activity) {
        File file = CroperinoFileUtil.getTempFile();
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Opens the gallery; the caller copies the pick with CroperinoFileUtil.newGalleryFile. */
    public static void prepareGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            Intent content = new Intent(Intent.ACTION_GET_CONTENT);
            content.setType("image/*");
            activity.startActivityForResult(content, REQUEST_GALLERY);
        }
    }

    /**
     * Opens the crop screen on the file; the crop is written back into the same file and the
     * caller gets RESULT_OK under requestCode. aspectX/aspectY fix the frame's shape, scalable
     * lets the user resize it, and the two colour resources paint the bar and the background.
     */
    public static void runCropImage(File file, Activity activity, boolean scalable, int aspectX, int aspectY,
                                    int barColor, int backgroundColor, int requestCode) {
        if (activity == null || file == null) return;
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra(CropImageActivity.EXTRA_PATH, file.getAbsolutePath());
        intent.putExtra(CropImageActivity.EXTRA_SCALABLE, scalable);
        intent.putExtra(CropImageActivity.EXTRA_ASPECT_X, aspectX);
        intent.putExtra(CropImageActivity.EXTRA_ASPECT_Y, aspectY);
        intent.putExtra(CropImageActivity.EXTRA_BAR_COLOR, barColor);
        intent.putExtra(CropImageActivity.EXTRA_BACKGROUND_COLOR, backgroundColor);
        activity.startActivityForResult(intent, requestCode);
    }
}
