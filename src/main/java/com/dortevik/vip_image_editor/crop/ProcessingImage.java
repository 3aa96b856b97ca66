package com.dortevik.vip_image_editor.crop;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dortevik.vip_image_editor.crop.utils.TaskCallback;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes an edited bitmap as a JPEG file off the main thread and hands the file's path to the
 * callback; a file that could not be written leaves the editor open.
 */
public class ProcessingImage extends AsyncTask<Void, Void, String> {
    private final Bitmap bitmap;
    private final String outputPath;
    private final TaskCallback<String> callback;

    public ProcessingImage(Bitmap bitmap, String outputPath, TaskCallback<String> callback) {
        this.bitmap = bitmap;
        this.outputPath = outputPath;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try (FileOutputStream out = new FileOutputStream(outputPath)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) return null;
            return outputPath;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null) callback.onTaskDone(path);
    }
}
