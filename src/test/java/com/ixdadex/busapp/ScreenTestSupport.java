package com.ixdadex.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixdadex.busapp.rest.models.BookingInfoRep;
import com.ixdadex.busapp.rest.models.BookingRequest;
import com.ixdadex.busapp.rest.models.TravellerGroupType;
import com.ixdadex.busapp.tatlann.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.BookingServer;
import stubs.PaymentServer;

/**
 * Starts the stubs of stubs/ on the ports the app's end points name, and drives screens as a user
 * does, waiting for the server's replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestSupport {
    static final String EMAIL = "agent@tatlann.test";
    static final String PASSWORD = "secret1";

    MainApplication app;
    BookingServer bookingServer;
    PaymentServer paymentServer;

    @Before
    public void startStubs() throws IOException {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        bookingServer = BookingServer.start(URI.create(app.getServiceEndPoint()).getPort());
        paymentServer = PaymentServer.start(URI.create(app.getPaymentEndPoint()).getPort(), bookingServer);
    }

    @After
    public void stopStubs() {
        bookingServer.stop();
        paymentServer.stop();
    }

    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until a screen is started, and starts it. */
    Activity nextScreen(Class<? extends Activity> expected) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
    }

    /** Signs in through the sign-in screen and comes back with the main menu. */
    MainActivity signIn() {
        Activity login = open(LoginActivity.class, new Intent());
        type(login, R.id.email_edit_text, EMAIL);
        type(login, R.id.password_edit_text, PASSWORD);
        login.findViewById(R.id.sign_in_button).performClick();
        return (MainActivity) nextScreen(MainActivity.class);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** A booking made straight on the server, paid from the account when confirmed is asked. */
    BookingInfoRep book(String tripId, boolean confirmed, String... seats) throws IOException {
        BookingRequest request = new BookingRequest();
        request.tripId = tripId;
        request.seatIdList = Arrays.asList(seats);
        request.travellerGroupType = TravellerGroupType.MIXED;
        request.travellerName = "Mg Mg";
        request.phone = "0912345";
        request.note = "window";
        BookingInfoRep booking = app.getInvoiceApi().createBooking(request).execute().body();
        return confirmed ? app.getInvoiceApi().payFromAccount(booking.id).execute().body() : booking;
    }
}
