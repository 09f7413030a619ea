/*
 * Picks its typeface once, in the two-argument constructor that layout inflation calls, with the
 * normal style.
 */
package com.ixdadex.busapp.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixdadex.busapp.util.FontLoader;

/**
 * A TextView in the app's typeface.
 */
public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontLoader.getTypeface(context, Typeface.NORMAL));
    }
}
