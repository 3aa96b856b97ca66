/*
 * EditText that sets the shared app Typeface through FontCache.apply after super has applied the
 * layout attributes, so the style chosen in XML survives the font change.
 */
package com.dortevik.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText in the app font (assets/fonts/SF-UI-DISPLAY-REGULAR.TTF).
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
        FontCache.apply(this);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontCache.apply(this);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontCache.apply(this);
    }
}
