/*
 * Shows a one-button message dialog; the OK button has no listener and only closes the dialog.
 */
package com.ixdadex.busapp.widgets;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogHelper {

    /** A titled message with an OK button. */
    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
