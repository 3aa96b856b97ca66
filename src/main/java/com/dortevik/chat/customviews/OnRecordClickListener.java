/*
 * Click callback for a record control, given the view that was clicked.
 */
package com.dortevik.chat.customviews;

import android.view.View;

public interface OnRecordClickListener {
    void onClick(View view);
}
