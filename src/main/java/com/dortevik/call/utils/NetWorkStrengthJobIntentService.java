/*
 * Estimates connection speed by timing one download of a fixed image over HTTP, run as queued
 * background work. The result is posted as a NetworkStrengthChange event on the default EventBus.
 * Callers queue work through the static helper. Each handled intent runs one download and posts
 * one event; the value is 0 when anything in the request throws.
 */
package com.dortevik.call.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class NetWorkStrengthJobIntentService extends JobIntentService {
    /**
     * JobIntentService expects every piece of work queued for this class to use the same job id.
     */
    private static final int JOB_ID = 2359;

    private final String TAG = "ExampleGroup";

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, NetWorkStrengthJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Log.e(TAG, "Network Strength Service Start");
        // The intent's contents are never read; each run measures the same resource.
        double s = downloadInfo();
        EventBus.getDefault().post(new NetworkStrengthChange(s));
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "Network Strength Service Destroy");
        super.onDestroy();
    }

    private double downloadInfo() {

        String resourceTester = "http://examplegroup.example/images/logo.png";
        double downloadSpeed = 0;

        try {
            URL url = new URL(resourceTester);
            long startTime = System.currentTimeMillis();
            int fileSize = 0;

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(30 * 1000);
            urlConnection.setReadTimeout(30 * 1000);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setDoInput(true);
            InputStream input;
            // Any status other than 200 reads the error stream, so an error body is also timed and
            // counted.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                input = urlConnection.getInputStream();
            } else {
                input = urlConnection.getErrorStream();
            }
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                int nRead;
                byte[] data = new byte[1024];

                while ((nRead = input.read(data)) != -1) {
                    buffer.write(data, 0, nRead);
                }

                byte[] temp = buffer.toByteArray();
                // fileSize is the number of bytes read, taken from the buffer's size.
                fileSize = buffer.size();

            } finally {
                input.close();
            }

            long endTime = System.currentTimeMillis();
            long timeTaken = endTime - startTime;
            // timeTaken is whole milliseconds, so the floor leaves it unchanged.
            double timeTakenInSeconds = Math.floor(timeTaken);
            // Dividing by 1000 turns milliseconds into seconds, e.g. 400 ms becomes 0.4.
            double timeTakenMillis = timeTakenInSeconds / 1000.0;            // download time in secs

            // This figure is only logged; it is never returned or posted.
            int kbPerSec = (int) Math.round(1024.0 / timeTakenMillis);

            // Bytes divided by milliseconds: 20480 bytes in 400 ms gives 51.2, which is rounded to
            // 51 and returned.
            double speed = fileSize / timeTakenInSeconds;
            downloadSpeed = Math.round(speed);

            Log.d(TAG, "Time taken in secs: " + timeTakenMillis);
            Log.d(TAG, "Kb per sec: " + kbPerSec);
            Log.d(TAG, "Download Speed: " + downloadSpeed);
            Log.d(TAG, "File size in kb: " + fileSize);
            return downloadSpeed;
        } catch (Exception e) {
            Log.e(TAG, "Error while downloading image.");
        }
        return downloadSpeed;
    }


}
