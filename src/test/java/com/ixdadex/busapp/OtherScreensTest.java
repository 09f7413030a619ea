/*
 * Robolectric tests for the help text under both Myanmar encodings, the end of a session when the
 * token is rejected, the payment info screen with its close prompt, and the bank's web form in a
 * WebView. Each test opens its activity and reads views, toasts or started intents.
 */
package com.ixdadex.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.ixdadex.busapp.tatlann.R;
import com.ixdadex.busapp.util.NameFormatter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Help, session expiry, the payment info screen and the bank's web form. */
public class OtherScreensTest extends ScreenTestSupport {

    @Test
    public void helpShowsItsTextInZawgyiUnderTheZaLocale() {
        String plain = text(open(HelpActivity.class, new Intent()), R.id.helpContentTextView);
        // The help text mixes English with Unicode Myanmar.
        assertTrue(plain.startsWith("Help\nSearch a trip") && plain.endsWith("ခရီးစဉ်ရှာပါ"));
        app.saveLocale(new Locale("en", "ZA"));
        String zawgyi = text(open(HelpActivity.class, new Intent()), R.id.helpContentTextView);
        // Under the en_ZA locale the help text is shown converted to Zawgyi, and it must therefore
        // differ from the plain text.
        assertEquals(NameFormatter.convert(plain), zawgyi);
        assertFalse(zawgyi.equals(plain));
    }

    @Test
    public void myanmarTextTurnsIntoZawgyiAndBack() {
        assertEquals("ျမန္မာ", NameFormatter.convert("မြန်မာ"));
        // convert goes to Zawgyi and formatName comes back to Unicode, while Latin names pass
        // through unchanged.
        assertEquals("မြန်မာ", NameFormatter.formatName("ျမန္မာ"));
        assertEquals("Mg Mg", NameFormatter.formatName("Mg Mg"));
    }

    @Test
    public void aStaleTokenEndsTheSessionAtTheSignInScreen() {
        signIn();
        app.setToken("stale");
        open(MyBookingsActivity.class, new Intent());
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // When a request is rejected, the token is cleared as well as the sign-in screen being
        // opened.
        assertFalse(app.hasToken());
    }

    @Test
    public void paymentInfoPaysAtTheBankFormAndAsksBeforeClosing() {
        PaymentInfoActivity info = open(PaymentInfoActivity.class, new Intent()
                .putExtra("BOOKING_ID", "B1").putExtra("INVOICE_ID", "I1"));
        tap(info, R.id.submitPayment);
        Intent form = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("I1", form.getStringExtra("INVOICE_ID"));
        shadowOf(info).clickMenuItem(android.R.id.home);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertFalse(info.isFinishing());
        info.onBackPressed();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(info::isFinishing);
    }

    @Test
    public void theBankFormRunsScriptsAndTellsWhenTheStatusPageComes() {
        // The post itself goes to the bank's host, which Robolectric's WebView does not load.
        WebViewActivity form = open(WebViewActivity.class, new Intent().putExtra("INVOICE_ID", "123"));
        WebView webView = (WebView) form.findViewById(R.id.webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The status page URL is handed straight to the client to check that it raises the
        // "complete" toast.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://bank.test/CBPay/Status.jsp");
        assertEquals("complete", ShadowToast.getTextOfLatestToast());
    }
}
