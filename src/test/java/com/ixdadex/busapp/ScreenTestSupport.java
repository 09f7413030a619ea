/*
 * Shared base for the screen tests, which run under Robolectric. Before each test it fixes the
 * app's locale and makes custom tabs unavailable. It also starts the booking and payment stubs on
 * the ports of the app's own end points and stops them after the test. Helpers open activities
 * with explicit intents, type into and tap views, and follow the intents the app starts, while
 * waitFor turns asynchronous server calls into a poll that runs the main looper. Other helpers
 * create bookings straight through the app's API and build trip ids and dates relative to
 * tomorrow, so no test depends on a fixed calendar.
 */
package com.ixdadex.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixdadex.busapp.rest.models.BookableOptionRep;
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
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubs.BookingServer;
import stubs.PaymentServer;

/**
 * Starts the stubs of stubs/ on the ports the app's end points name, and drives screens as a user
 * does, waiting for the server's replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestSupport {
    /**
     * Credentials used by signIn; other tests check that these exact values are stored after
     * signing in.
     */
    static final String EMAIL = "agent@tatlann.test";
    static final String PASSWORD = "secret1";

    /**
     * Assigned in startStubs before every test and used by all helpers that reach the app or the
     * servers.
     */
    MainApplication app;
    BookingServer bookingServer;
    PaymentServer paymentServer;

    @Before
    public void startStubs() throws IOException {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // "English - MM": Myanmar names, Latin digits.
        app.saveLocale(new Locale("en", "MM"));
        // A device without Chrome: binding its custom tabs service fails, and tabs open as plain views.
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        // Ports come from the app's configured end points, so the app's own clients reach the
        // stubs. The payment stub is handed the booking stub, so it has to start second.
        bookingServer = BookingServer.start(URI.create(app.getServiceEndPoint()).getPort());
        paymentServer = PaymentServer.start(URI.create(app.getPaymentEndPoint()).getPort(), bookingServer);
    }

    @After
    public void stopStubs() {
        // Each test starts new stubs, so both are stopped here to free their ports for the next
        // test.
        bookingServer.stop();
        paymentServer.stop();
    }

    /**
     * Polls for up to ten seconds. Each round first runs the queued main-looper work, so replies
     * posted to the main thread are handled before the condition is read, and then sleeps 20 ms.
     * On timeout, fail throws and ends the loop; an interrupt is rethrown unchecked.
     */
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
        // The intent is removed from the queue as it is read. The screen is then built and set up
        // from it, because Robolectric records started activities but does not create them.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass makes the intent explicit and replaces any component it had. setup takes the
        // activity through its lifecycle to a resumed, visible state.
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

    /**
     * Sets the text directly, which still fires any text watchers the screen attached, so enabled
     * states update as they would for typing.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        // Searches from the decor view, so views anywhere in the window are found, not only those
        // in the content view.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails with a clear assertion on a missing view instead of a NullPointerException.
        assertNotNull(view);
        view.performClick();
    }

    /** The row at that position of a list, bound as the list shows it. */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is created and bound outside the list's layout pass, so a row can be read
        // even when the list has not laid out that position.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return row.itemView;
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
        // When confirmed is set, the booking returned is the reply to the account payment call,
        // not the first creation reply.
        return confirmed ? app.getInvoiceApi().payFromAccount(booking.id).execute().body() : booking;
    }

    /** Twelve confirmed bookings made today: seven on tomorrow's 08:00 departure, five on its 20:00 one. */
    void bookTwelve() throws IOException {
        // The five 20:00 bookings reuse the first five seat ids, which works because they are on a
        // different departure.
        String[] seats = {"1A", "1B", "1C", "2A", "2B", "2C", "3A"};
        for (String seat : seats) {
            book(trip("R1", "0800", "NPT", "MDY"), true, seat);
        }
        for (int i = 0; i < 5; i++) {
            book(trip("R1", "2000", "NPT", "MDY"), true, seats[i]);
        }
    }

    /** Picks the entry shown as label in the latest list dialog. */
    static void pick(String label) {
        // Entries are matched by their toString, so label must equal exactly what the adapter's
        // items give.
        AlertDialog dialog = (AlertDialog) latestDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).toString().equals(label)) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        fail("no " + label);
    }

    /** The day that many days from today, in the form the pattern gives. */
    static String day(String pattern, int fromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, fromToday);
        // Locale.ENGLISH keeps the digits and names independent of the locale saved for the app.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(calendar.getTime());
    }

    /** Tomorrow's national trip at that time between two stops. */
    static String trip(String route, String time, String from, String to) {
        // For example, route R1 at 0800 from YGN to MDY gives R1_ then tomorrow as yyyyMMdd, then
        // _0800_YGN_MDY_NATIONAL.
        return String.join("_", route, day("yyyyMMdd", 1), time, from, to, "NATIONAL");
    }

    BookableOptionRep option(String from, String to, int seats) throws IOException {
        // Takes the first trip the server lists for tomorrow; an empty list throws
        // IndexOutOfBoundsException.
        return app.getInvoiceApi().getTrips(from, to, day("yyyy-MM-dd", 1), seats, "NATIONAL").execute().body().get(0);
    }
}
