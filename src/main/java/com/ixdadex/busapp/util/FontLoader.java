/*
 * getTypeface checks the app's locale flag and hands Zawgyi cases to getZawgyiTypeface, which then
 * checks the settings flag to choose between the system face and the bundled one.
 */
package com.ixdadex.busapp.util;

import android.content.Context;
import android.graphics.Typeface;

import com.ixdadex.busapp.MainApplication;

/**
 * Typefaces by style. Text converted to Zawgyi (the ZA locale) needs the Zawgyi font: the system's
 * when the settings ask for it, otherwise the bundled one.
 */
public class FontLoader {
    static final String ZAWGYI_FONT_ASSET = "fonts/zawgyi.ttf";

    public static Typeface getTypeface(Context context, int style) {
        MainApplication application = (MainApplication) context.getApplicationContext();
        if (application.isZawgyiLocale()) {
            return getZawgyiTypeface(context, style);
        }
        return Typeface.defaultFromStyle(style);
    }

    public static Typeface getZawgyiTypeface(Context context, int style) {
        MainApplication application = (MainApplication) context.getApplicationContext();
        if (application.useSystemZawgyiFont()) {
            return Typeface.defaultFromStyle(style);
        }
        // The bundled font is loaded from assets on every call, and Typeface.create applies the
        // asked style, such as BOLD, to it.
        return Typeface.create(Typeface.createFromAsset(context.getAssets(), ZAWGYI_FONT_ASSET), style);
    }
}
