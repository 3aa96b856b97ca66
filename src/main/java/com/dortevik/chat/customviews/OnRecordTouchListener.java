/*
 * Passes a record control's raw touch events on with their view.
 */
package com.dortevik.chat.customviews;

import android.view.MotionEvent;
import android.view.View;

public interface OnRecordTouchListener {
    void onTouch(View v, MotionEvent event);
}
