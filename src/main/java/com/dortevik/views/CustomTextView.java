/*
 * TextView that applies the cached app Typeface once super has read its attributes, keeping any
 * bold or italic textStyle from the layout; in the editor preview the font is skipped.
 */
package com.dortevik.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView in the app font (assets/fonts/SF-UI-DISPLAY-REGULAR.TTF).
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
        FontCache.apply(this);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontCache.apply(this);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontCache.apply(this);
    }
}
