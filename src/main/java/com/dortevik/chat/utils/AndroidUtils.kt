/*
 * Converts dp values to whole pixels using the display density, read lazily into a shared
 * singleton field.
 */
package com.dortevik.chat.utils

import android.content.Context

object AndroidUtils {
    /**
     * 1 also means "not yet read", so at density exactly 1, or after a failed read, the metrics
     * are read again on every call.
     */
    private var density = 1f
    fun dp(value: Float, context: Context): Int {
        // Density is read from the display metrics while still at its default
        if (density == 1f) {
            checkDisplaySize(context)
        }
        // The result rounds up: density 2.625 and value 10 give 26.25, returned as 27.
        return if (value == 0f) {
            0
        } else Math.ceil((density * value).toDouble()).toInt()
    }

    private fun checkDisplaySize(context: Context) {
        try {
            val metrics = context.resources.displayMetrics
            density = metrics.density
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
