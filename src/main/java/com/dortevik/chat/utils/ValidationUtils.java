package com.dortevik.chat.utils;

/**
 * Checks of form and answer fields.
 */
public final class ValidationUtils {

    private ValidationUtils() {
    }

    /** True for null, empty or blank text and for the text "null" some answers carry. */
    public static boolean isFieldEmpty(String value) {
        return value == null || value.trim().isEmpty() || "null".equalsIgnoreCase(value.trim());
    }
}
