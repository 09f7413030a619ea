/*
 * Both transliterators are built once, when the class loads. Every method passes null through
 * unchanged.
 */
package com.ixdadex.busapp.util;

import com.ibm.icu.text.Transliterator;

/**
 * Converts Myanmar text between its Unicode and Zawgyi encodings with ICU4J's transliterators.
 */
public class NameFormatter {
    private static final Transliterator UNICODE_TO_ZAWGYI = Transliterator.getInstance("my-Zawgyi");
    private static final Transliterator ZAWGYI_TO_UNICODE = Transliterator.getInstance("Zawgyi-my");

    /** Unicode to Zawgyi. */
    public static String convert(String text) {
        return text == null ? null : UNICODE_TO_ZAWGYI.transliterate(text);
    }

    /** Unicode to Zawgyi. */
    public static String formatText(String text) {
        // Delegates to convert, so the two always give identical output.
        return convert(text);
    }

    /** A name typed in Zawgyi, in Unicode. */
    public static String formatName(String text) {
        return text == null ? null : ZAWGYI_TO_UNICODE.transliterate(text);
    }
}
