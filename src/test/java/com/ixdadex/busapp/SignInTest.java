/*
 * Checks signing in against the stub. A valid sign-in must store the token and the agent's id,
 * name, password and location. The button needs both fields filled, and a rejected attempt shows
 * the server's error without starting a screen. With auto sign-in on, reopening the sign-in screen
 * must go straight to the main menu; with it off, the auto-fill button restores the last agent's
 * credentials.
 */
package com.ixdadex.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixdadex.busapp.auth.LoggedInUser;
import com.ixdadex.busapp.tatlann.R;

import org.junit.Test;

public class SignInTest extends ScreenTestSupport {

    @Test
    public void signInSavesTheAgentAndOpensTheMainMenu() {
        signIn();
        assertTrue(app.hasToken());
        LoggedInUser user = app.getLastLoggedInUser();
        assertEquals("AG1", user.getUserId());
        assertEquals(EMAIL, user.getUsername());
        assertEquals(PASSWORD, user.getPassword());
        assertEquals("MDY", user.getLocationId());
    }

    @Test
    public void signInNeedsBothFieldsAndShowsTheServersError() {
        Activity login = open(LoginActivity.class, new Intent());
        type(login, R.id.email_edit_text, EMAIL);
        // With only the email typed, the button stays disabled.
        assertFalse(login.findViewById(R.id.sign_in_button).isEnabled());
        type(login, R.id.password_edit_text, "wrong");
        assertTrue(login.findViewById(R.id.sign_in_button).isEnabled());
        tap(login, R.id.sign_in_button);
        waitFor(() -> !text(login, R.id.error_message).isEmpty());
        assertEquals("Invalid email or password.", text(login, R.id.error_message));
        assertFalse(app.hasToken());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void autoSignInSignsInAtTheNextStartAndAutoFillFillsTheLastAgent() {
        Activity login = open(LoginActivity.class, new Intent());
        type(login, R.id.email_edit_text, EMAIL);
        type(login, R.id.password_edit_text, PASSWORD);
        tap(login, R.id.auto_sign_in);
        tap(login, R.id.sign_in_button);
        nextScreen(MainActivity.class);
        // The sign-in screen must close itself once it hands over to the main menu.
        assertTrue(login.isFinishing());
        // Clearing the token keeps the stored user and the auto sign-in setting, so the next start
        // has to sign in again on its own.
        app.clearToken();

        // Nothing is typed or tapped here, so reaching the main menu shows that the sign-in ran by
        // itself.
        open(LoginActivity.class, new Intent());
        nextScreen(MainActivity.class);
        assertTrue(app.hasToken());

        app.setAutoSignIn(false);
        Activity third = open(LoginActivity.class, new Intent());
        tap(third, R.id.auto_fill_button);
        assertEquals(EMAIL, text(third, R.id.email_edit_text));
        assertEquals(PASSWORD, text(third, R.id.password_edit_text));
        assertTrue(third.findViewById(R.id.sign_in_button).isEnabled());
    }
}
