/*
 * For each toggle listener, registers a global-layout listener on the activity's content view. On
 * every layout it compares the part of the screen below the visible frame with 15% of the root
 * view's height, and passes on only changes; the first measurement is always reported. The static
 * map keeps each registration, and with it the view, until removeKeyboardToggleListener is called.
 */
package com.dortevik.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells a listener when the soft keyboard opens or closes, judged from how much of the activity's
 * window the keyboard covers.
 */
public final class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * A 2000 px root with the frame ending at 1200 has 800 px covered, which is above 300, so the
     * keyboard counts as open; a 120 px navigation bar alone stays below.
     */
    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;
    private static final Map<SoftKeyboardToggleListener, KeyboardUtils> LISTENERS = new HashMap<>();

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    private final View rootView;
    private final SoftKeyboardToggleListener callback;
    private Boolean lastVisible;

    private KeyboardUtils(Activity activity, SoftKeyboardToggleListener listener) {
        callback = listener;
        rootView = activity.findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public static void addKeyboardToggleListener(Activity activity, SoftKeyboardToggleListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        // Adding the same listener again first drops its old registration, so it is never called
        // twice for one layout.
        removeKeyboardToggleListener(listener);
        LISTENERS.put(listener, new KeyboardUtils(activity, listener));
    }

    public static void removeKeyboardToggleListener(SoftKeyboardToggleListener listener) {
        KeyboardUtils utils = LISTENERS.remove(listener);
        if (utils != null) {
            utils.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(utils);
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = rootView.getRootView().getHeight();
        // With no height yet there is nothing to measure, so the check waits for a real layout.
        if (screenHeight == 0) {
            return;
        }
        int covered = screenHeight - visible.bottom;
        boolean isVisible = covered > screenHeight * KEYBOARD_MIN_HEIGHT_RATIO;
        if (lastVisible == null || lastVisible != isVisible) {
            lastVisible = isVisible;
            callback.onToggleSoftKeyboard(isVisible);
        }
    }
}
