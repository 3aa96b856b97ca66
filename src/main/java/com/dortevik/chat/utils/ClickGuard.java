package com.dortevik.chat.utils;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Guards a group of views against double taps: once one of them was tapped, taps on any view of the
 * group are swallowed for a short while, so a screen or request is not opened twice.
 */
public final class ClickGuard {

    private static final long GUARD_MS = 1000L;

    private ClickGuard() {
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void guard(View first, View... others) {
        final long[] lastClick = {0L};
        final boolean[] swallowed = {false};
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long now = SystemClock.elapsedRealtime();
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    swallowed[0] = now - lastClick[0] < GUARD_MS;
                }
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && swallowed[0]) {
                    return true;
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP && !swallowed[0]) {
                    lastClick[0] = now;
                }
                return false;
            }
        };
        if (first != null) {
            first.setOnTouchListener(listener);
        }
        if (others != null) {
            for (View view : others) {
                if (view != null) {
                    view.setOnTouchListener(listener);
                }
            }
        }
    }
}
