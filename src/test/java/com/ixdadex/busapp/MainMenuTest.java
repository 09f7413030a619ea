/*
 * Robolectric tests for the main menu. Each test signs in first, and then checks which activity
 * each entry or menu item starts, that logout clears the stored session state, and that account
 * settings open only after the right password.
 */
package com.ixdadex.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.ixdadex.busapp.tatlann.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainMenuTest extends ScreenTestSupport {

    @Test
    public void eachEntryOpensItsScreen() {
        MainActivity main = signIn();
        // The entries and screens arrays line up index by index.
        int[] entries = {R.id.searchBusTextView, R.id.bookings, R.id.settleInvoice, R.id.invoices, R.id.helpLabel};
        Class<?>[] screens = {SearchTripActivity.class, MyBookingsActivity.class, OutstandingBookingsActivity.class,
                InvoicesActivity.class, HelpActivity.class};
        for (int i = 0; i < entries.length; i++) {
            tap(main, entries[i]);
            // getNextStartedActivity takes each started intent in turn, so every tap is checked
            // against its own screen.
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(main).clickMenuItem(R.id.action_change_password);
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_font_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsTokenAgentAndAutoSignIn() {
        MainActivity main = signIn();
        // Auto sign-in is turned on first, so the test can show that logout turns it off.
        app.setAutoSignIn(true);
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertFalse(app.hasToken());
        assertNull(app.getLastLoggedInUser());
        assertFalse(app.isAutoSignIn());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountSettingsOpenOnlyWithTheAgentsPassword() {
        MainActivity main = signIn();
        enterPassword(main, "wrong");
        assertEquals("Incorrect Password", ShadowToast.getTextOfLatestToast());
        // A wrong password starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        enterPassword(main, PASSWORD);
        assertEquals(AccountSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private void enterPassword(MainActivity main, String password) {
        shadowOf(main).clickMenuItem(R.id.action_account_settings);
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.password_edit_text)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition holds at once, so waitFor here only does whatever it does before checking.
        waitFor(() -> true);
    }
}
