/*
 * Static parsers that trim the text and turn null or unparsable input into 0 instead of throwing.
 */
package com.dortevik.chat.utils;

/**
 * Numbers from the texts of server answers; 0 when a text is empty or not a number.
 */
public final class NumberConversion {

    private NumberConversion() {
    }

    public static int convertInInteger(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            try {
                // Decimal text is truncated toward zero: "12.7" gives 12 and "-3.9" gives -3.
                // "1e3" gives 1000, values beyond int range clamp to its limits, and "NaN" gives
                // 0.
                return (int) Double.parseDouble(value.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public static double convertInDouble(String value) {
        if (value == null) {
            return 0d;
        }
        try {
            // "abc" and "" throw NumberFormatException here and yield 0.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }
}
