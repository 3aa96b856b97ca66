/*
 * Shows colored CookieBar banners on an Activity through one shared instance: green for success,
 * red for errors, and yellowDark for info and warnings. Each method builds a new banner with white
 * title and message colors. It first checks that the activity is non-null and neither finishing
 * nor destroyed, so a call from a closed screen simply shows nothing.
 */
package com.dortevik.utils;

import android.app.Activity;

import com.beldania.cookie.CookieBar;
import com.dortevik.R;

public class CustomToasts {
    /**
     * Created eagerly and returned by get(); the methods keep no state between calls.
     */
    private static CustomToasts customToasts = new CustomToasts();
    private Boolean isDebugging = false;

    public static CustomToasts get() {
        return customToasts;
    }

    /**
     * Uses duration 3000, the same value as every other method here except infoToastLong.
     */
    public void successToastShort(Activity activity, String message) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            new CookieBar.Builder(activity)
                    .setTitleColor(R.color.white)
                    .setMessage(message)
                    .setMessageColor(R.color.white)
                    .setDuration(3000)
                    .setBackgroundColor(R.color.chatGreen)
                    .show();
        }
    }

    public void errorToastShort(Activity activity, String message) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            new CookieBar.Builder(activity)
                    .setTitleColor(R.color.white)
                    .setMessage(message)
                    .setMessageColor(R.color.white)
                    .setDuration(3000)
                    .setBackgroundColor(R.color.red)
                    .show();
        }
    }

    public void infoToastShort(Activity activity, String message) {
        // Only this method catches exceptions from building or showing the banner. It prints the
        // stack trace instead of passing the exception to the caller.
        try {

            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                new CookieBar.Builder(activity)
                        .setTitleColor(R.color.white)
                        .setMessage(message)
                        .setMessageColor(R.color.white)
                        .setDuration(3000)
                        .setBackgroundColor(R.color.yellowDark)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same yellowDark banner as infoToastShort, but with duration 5000 and no exception handling.
     */
    public void infoToastLong(Activity activity, String message) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            new CookieBar.Builder(activity)
                    .setTitleColor(R.color.white)
                    .setMessage(message)
                    .setMessageColor(R.color.white)
                    .setDuration(5000)
                    .setBackgroundColor(R.color.yellowDark)
                    .show();
        }
    }

    /**
     * warningToastShort and warningToastLong both build the same yellowDark banner as
     * infoToastShort, with duration 3000 and no try block.
     */
    public void warningToastShort(Activity activity, String message) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

            new CookieBar.Builder(activity)
                    .setTitleColor(R.color.white)
                    .setMessage(message)
                    .setMessageColor(R.color.white)
                    .setDuration(3000)
                    .setBackgroundColor(R.color.yellowDark)
                    .show();
        }
    }

    public void warningToastLong(Activity activity, String message) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            new CookieBar.Builder(activity)
                    .setTitleColor(R.color.white)
                    .setMessage(message)
                    .setMessageColor(R.color.white)
                    .setDuration(3000)
                    .setBackgroundColor(R.color.yellowDark)
                    .show();
        }
    }
}
