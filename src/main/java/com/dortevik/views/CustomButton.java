/*
 * Button that gets the shared app Typeface from FontCache.apply in every constructor, after super
 * has read the layout attributes, so a bold or italic textStyle from XML is kept.
 */
package com.dortevik.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button in the app font (assets/fonts/SF-UI-DISPLAY-REGULAR.TTF).
 */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
        FontCache.apply(this);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontCache.apply(this);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontCache.apply(this);
    }
}
