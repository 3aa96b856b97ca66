package com.dortevik.views;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the app font from assets once and hands the same Typeface to every custom widget.
 */
final class FontCache {

    static final String APP_FONT = "fonts/SF-UI-DISPLAY-REGULAR.TTF";

    private static Typeface appFont;

    private FontCache() {
    }

    static synchronized Typeface get(Context context) {
        if (appFont == null) {
            try {
                appFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), APP_FONT);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return appFont;
    }

    /** Sets the app font on a text widget, keeping the bold/italic style given in the layout. */
    static void apply(android.widget.TextView view) {
        if (view.isInEditMode()) {
            return;
        }
        Typeface font = get(view.getContext());
        if (font != null) {
            Typeface current = view.getTypeface();
            int style = current != null ? current.getStyle() : Typeface.NORMAL;
            view.setTypeface(font, style);
        }
    }
}
