/*
 * Public callback that is told the new Locale after a locale change.
 */
package com.ixdadex.busapp;

import java.util.Locale;

public interface LocaleListener {
    void onLocaleChanged(Locale locale);
}
