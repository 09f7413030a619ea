/*
 * An immutable value holding a label and the two locale parts, all set once in the constructor.
 */
package com.ixdadex.busapp;

/**
 * A language the settings offer: its label, and the language and region of its locale.
 */
class LanguageOption {
    private final String displayName;
    private final String locale;
    /**
     * Nothing is checked, so any of the three strings may be null or empty.
     */
    private final String localeRegion;

    LanguageOption(String displayName, String locale, String localeRegion) {
        this.displayName = displayName;
        this.locale = locale;
        this.localeRegion = localeRegion;
    }

    String getDisplayName() {
        return displayName;
    }

    String getLocale() {
        return locale;
    }

    String getLocaleRegion() {
        return localeRegion;
    }
}
