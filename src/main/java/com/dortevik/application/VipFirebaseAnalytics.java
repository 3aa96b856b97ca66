/*
 * Process-wide singleton that forwards screen names and events to Firebase Analytics; each call
 * fetches the FirebaseAnalytics instance for the given activity and keeps it in a field.
 */
package com.dortevik.application;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class VipFirebaseAnalytics {

    private FirebaseAnalytics firebaseAnalytics;

    private VipFirebaseAnalytics() {

    }

    public void setScreenName(Activity activity, String key, String value) {
        // key becomes the screen name and value the screen class override passed to
        // setCurrentScreen.
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        firebaseAnalytics.setCurrentScreen(activity, key, value);
    }


    private static VipFirebaseAnalytics instance;

    /**
     * Lazily creates the single instance on the first call.
     */
    public static VipFirebaseAnalytics getInstance() {
        if (instance == null) {
            instance = new VipFirebaseAnalytics();
        }
        return instance;
    }

    public void eventLog(Activity activity, Bundle bundle, String eventType) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        firebaseAnalytics.logEvent(eventType, bundle);
    }

}
