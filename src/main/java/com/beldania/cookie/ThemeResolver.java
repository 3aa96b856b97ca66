/*
 * Reads a color attribute from the context's current theme and falls back to a caller-supplied
 * default, or 0, when the theme does not resolve it.
 */
package com.beldania.cookie;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.AttrRes;

public class ThemeResolver {

    public static int getColor(Context context, @AttrRes int color) {
        return getColor(context, color, 0);
    }

    public static int getColor(Context context, @AttrRes int color, int defaultColor) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{color});
        try {
            return a.getColor(0, defaultColor);
        } finally {
            // Recycling runs after the value is read, even if reading throws.
            a.recycle();
        }
    }

}
