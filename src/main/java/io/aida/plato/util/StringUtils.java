/*
 * Null-safe tests for empty and blank text, each paired with its negation.
 */
package io.aida.plato.util;

/**
 * Null-safe string tests: null counts as empty and as blank.
 */
public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isBlank(String text) {
        // trim strips characters up to U+0020, so " \t\n" is blank, but a non-breaking space is
        // not.
        return text == null || text.trim().length() == 0;
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }
}
