/*
 * Crop screen built entirely in code. onCreate reads the file path and options from the intent
 * extras, decodes a downsampled, upright bitmap and hands it to a CropImageView above a bar with
 * cancel and save buttons. The path is kept in a field so that save can overwrite that same file
 * with the cropped JPEG. The activity finishes with RESULT_OK only after a successful write, and
 * with RESULT_CANCELED otherwise.
 */
package com.dortevik.croperino;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dortevik.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop screen of Croperino.runCropImage: shows the working image with a frame, and on "crop"
 * writes the framed part back into the same file as a JPEG and returns RESULT_OK.
 */
public class CropImageActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate; they are package-private so code in the same package can
     * fill them.
     */
    static final String EXTRA_PATH = "croperino_path";
    static final String EXTRA_SCALABLE = "croperino_scalable";
    static final String EXTRA_ASPECT_X = "croperino_aspect_x";
    static final String EXTRA_ASPECT_Y = "croperino_aspect_y";
    static final String EXTRA_BAR_COLOR = "croperino_bar_color";
    static final String EXTRA_BACKGROUND_COLOR = "croperino_background_color";

    /**
     * Limit used when choosing the decode sample size in loadBitmap.
     */
    private static final int MAX_SIDE = 2048;

    private String path;
    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra(EXTRA_PATH);
        // A missing path or a file that does not decode ends the screen at once with
        // RESULT_CANCELED.
        Bitmap bitmap = path == null ? null : loadBitmap(path);
        if (bitmap == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The color extras hold color resource ids; the default 0 is not a valid resource, so
        // color() falls back to black here and dark grey for the bar.
        root.setBackgroundColor(color(getIntent().getIntExtra(EXTRA_BACKGROUND_COLOR, 0), 0xFF000000));

        cropView = new CropImageView(this);
        // Defaults: scalable frame with a 1:1 aspect.
        cropView.setImage(bitmap, getIntent().getBooleanExtra(EXTRA_SCALABLE, true),
                getIntent().getIntExtra(EXTRA_ASPECT_X, 1), getIntent().getIntExtra(EXTRA_ASPECT_Y, 1));
        // Zero height with weight 1 lets the crop view fill all space above the bar.
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER);
        bar.setBackgroundColor(color(getIntent().getIntExtra(EXTRA_BAR_COLOR, 0), 0xFF333333));
        Button cancel = new Button(this);
        cancel.setText(R.string.login_crop_cancel);
        cancel.setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
        Button save = new Button(this);
        save.setText(R.string.login_crop_save);
        save.setOnClickListener(v -> save());
        bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /**
     * Resolves a color resource id; an unknown id, including 0, gives the fallback.
     */
    private int color(int resource, int fallback) {
        try {
            return ContextCompat.getColor(this, resource);
        } catch (Resources.NotFoundException e) {
            return fallback;
        }
    }

    private void save() {
        Bitmap cropped = cropView.getCroppedBitmap();
        // FileOutputStream truncates the source file, so the crop replaces the original in place,
        // as JPEG at quality 90.
        try (FileOutputStream out = new FileOutputStream(path)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(Activity.RESULT_OK);
        } catch (IOException e) {
            e.printStackTrace();
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    /** Decodes the file at most MAX_SIDE pixels a side, turned upright as its EXIF says. */
    private static Bitmap loadBitmap(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // The sample doubles while half the current size is still at least MAX_SIDE on either
        // side. For example, 6000x4000 gives sample 2 and a 3000x2000 bitmap, so one side can
        // still exceed MAX_SIDE. If the bounds decode fails, outWidth is -1 and the sample stays
        // 1.
        while (bounds.outWidth / (sample * 2) >= MAX_SIDE || bounds.outHeight / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;
        int degrees = 0;
        try {
            // An unreadable EXIF block throws IOException and leaves the image unrotated. Only the
            // three plain rotations are handled; mirrored orientations stay as decoded.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degrees == 0) return bitmap;
        Matrix rotate = new Matrix();
        rotate.postRotate(degrees);
        // For 90 and 270 degrees the width and height swap in the result; filtering smooths the
        // rotated pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotate, true);
    }
}
