package com.dortevik.chat.utils;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

/**
 * Message texts that carry simple HTML (links, line breaks, bold).
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static Spanned setHtmlContent(String text) {
        return HtmlCompat.fromHtml(text == null ? "" : text.replace("\n", "<br>"), HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
