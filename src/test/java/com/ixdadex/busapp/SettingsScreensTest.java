/*
 * Covers the settings screens. The language picker stores the chosen locale and font flag on save
 * and makes a running main menu rebuild itself on resume. A private lookup maps a locale to its
 * language label, and the account screen stores a trimmed device label. The password form checks
 * the confirmation locally before any call, and the new password is stored only when the server
 * accepts the change.
 */
package com.ixdadex.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.ixdadex.busapp.tatlann.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Locale;

/** Language and font settings, account settings and the password change. */
public class SettingsScreensTest extends ScreenTestSupport {

    @Test
    public void theLanguageAndZawgyiFontAreStoredOnSaveAndTheMainMenuIsRebuilt() {
        signIn();
        // This main menu is built separately from the one signIn started, so the test holds a
        // controller it can pause and resume.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity before = main.get();
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        assertEquals("English - MM", text(settings, R.id.localeTextView));
        CheckBox zawgyiFont = (CheckBox) settings.findViewById(R.id.userSystemFontCheckBox);
        // The font checkbox is hidden for the initial locale and must appear once the matching
        // language is picked.
        assertEquals(View.GONE, zawgyiFont.getVisibility());

        tap(settings, R.id.localeTextView);
        pick("Myanmar (Zawgyi)");
        assertEquals("Myanmar (Zawgyi)", text(settings, R.id.localeTextView));
        assertEquals(View.VISIBLE, zawgyiFont.getVisibility());
        zawgyiFont.setChecked(true);
        tap(settings, R.id.saveSettingsButton);
        // The picked entry must map to language my with region ZA.
        assertEquals(new Locale("my", "ZA"), app.getSavedLocale());
        assertTrue(app.useSystemZawgyiFont());
        assertTrue(settings.isFinishing());

        // Pausing and resuming lets the menu react to the saved change. The wait ends once the
        // controller holds a different activity instance.
        main.pause().resume();
        waitFor(() -> main.get() != before);
        assertNotSame(before, main.get());
    }

    @Test
    public void theLanguageLabelFollowsTheLanguageAndTheRegion() throws Exception {
        // findLanguage is private and static, so it is reached by reflection and invoked with a
        // null receiver.
        Method findLanguage = SettingsActivity.class.getDeclaredMethod("findLanguage", Locale.class);
        findLanguage.setAccessible(true);
        assertEquals("Myanmar (Unicode)", ((LanguageOption) findLanguage.invoke(null, new Locale("my", "MM"))).getDisplayName());
        // The first call shows that the region chooses among entries for one language. The second
        // shows that an unmatched region still yields that language's plain entry.
        assertEquals("English", ((LanguageOption) findLanguage.invoke(null, new Locale("en", "ZA"))).getDisplayName());
    }

    @Test
    public void aDeviceLabelIsSavedTrimmedAndABlankOneIgnored() {
        AccountSettingsActivity settings = open(AccountSettingsActivity.class, new Intent());
        type(settings, R.id.deviceLabelEditText, "   ");
        tap(settings, R.id.saveSettingsButton);
        assertFalse(app.hasDeviceLabel());
        // A blank label must be dropped silently: nothing is stored and no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());

        type(settings, R.id.deviceLabelEditText, "  Counter 1 ");
        tap(settings, R.id.saveSettingsButton);
        assertEquals("Counter 1", app.getDeviceLabel());
        assertEquals("Device label is saved.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A freshly opened screen must show the label read back from the app, not only the text
        // left on the old screen.
        assertEquals("Counter 1", text(open(AccountSettingsActivity.class, new Intent()), R.id.deviceLabelEditText));
    }

    /**
     * Fills all three fields and submits, then returns the form so the caller can read its
     * messages.
     */
    private ChangePasswordActivity changePassword(String current, String password, String confirmed) {
        ChangePasswordActivity form = open(ChangePasswordActivity.class, new Intent());
        type(form, R.id.current_password, current);
        type(form, R.id.password, password);
        type(form, R.id.confirmed_password, confirmed);
        tap(form, R.id.change_password_btn);
        return form;
    }

    @Test
    public void mismatchedPasswordsAreRefusedBeforeAnyCall() {
        signIn();
        ChangePasswordActivity form = changePassword(PASSWORD, "new-secret", "new-secrte");
        assertEquals("Passwords do not match.", text(form, R.id.error_message));
        // No dialog may appear and the button stays enabled, so the refusal happens on the form
        // itself.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(form.findViewById(R.id.change_password_btn).isEnabled());
    }

    @Test
    public void aChangedPasswordIsStoredFromTheReplyAndAWrongOneFails() {
        signIn();
        ChangePasswordActivity wrong = changePassword("not-it", "new-secret", "new-secret");
        waitFor(() -> wrong.findViewById(R.id.error_message).getVisibility() == View.VISIBLE);
        assertEquals("Change password failed.", text(wrong, R.id.error_message));
        // After the failed change, the stored password is still the one used to sign in.
        assertEquals(PASSWORD, app.getLastLoggedInUser().getPassword());

        ChangePasswordActivity form = changePassword(PASSWORD, "new-secret", "new-secret");
        waitFor(() -> form.findViewById(R.id.message_box).getVisibility() == View.VISIBLE);
        assertEquals("Password is successfully changed.", text(form, R.id.success_message));
        assertEquals("new-secret", app.getLastLoggedInUser().getPassword());
        // The user id and name must remain as they were after the change.
        assertEquals("AG1", app.getLastLoggedInUser().getUserId());
        assertEquals(EMAIL, app.getLastLoggedInUser().getUsername());
    }
}
