package com.dortevik.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The container that frames the pictures on the profile detail screen (its "pulsator" view).
 * It lays its children out like a RelativeLayout.
 */
public class MLayout extends RelativeLayout {
    public MLayout(Context context) {
        super(context);
    }

    public MLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
