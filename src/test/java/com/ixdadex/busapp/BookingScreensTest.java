/*
 * Robolectric tests for the booking confirmation and details screens. Each test signs in, makes a
 * booking through the test helpers and either passes its id by intent or puts it in the
 * application object, then reads the screen's text views. In these tests the flag passed to book
 * gives a CONFIRMED booking when true and a PROCESSING one when false. Menu items and buttons are
 * checked through the activities they start.
 */
package com.ixdadex.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.ixdadex.busapp.rest.models.BookingInfoRep;
import com.ixdadex.busapp.rest.models.BookingStatus;
import com.ixdadex.busapp.rest.models.InvoiceRep;
import com.ixdadex.busapp.rest.models.PaymentInfoRep;
import com.ixdadex.busapp.rest.models.PaymentType;
import com.ixdadex.busapp.tatlann.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Collections;

/** The booking confirmation and booking details screens. */
public class BookingScreensTest extends ScreenTestSupport {

    @Test
    public void confirmationLoadsTheBookingAndKeepsItForTheDetails() throws Exception {
        signIn();
        BookingInfoRep booking = book(trip("R1", "2000", "NPT", "MDY"), true, "2C");
        BookingConfirmationActivity confirmation = open(BookingConfirmationActivity.class,
                new Intent().putExtra("BOOKING_ID", booking.id));
        // The confirmation screen loads the booking asynchronously and stores it in the
        // application, so the test waits for that before reading the views.
        waitFor(() -> app.getBookingInfo() != null);
        assertEquals("TT-000001", text(confirmation, R.id.bookingRefNumber));
        assertEquals("CONFIRMED", text(confirmation, R.id.bookingStatus));
        assertEquals("Mg Mg", text(confirmation, R.id.traveller));
        assertEquals("Yangon-Mandalay", text(confirmation, R.id.bookingRoute));
    }

    @Test
    public void confirmationOfAnUnknownBookingShowsTheServersError() {
        signIn();
        open(BookingConfirmationActivity.class, new Intent().putExtra("BOOKING_ID", "B404"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog repeats the server's error text word for word.
        assertEquals("No such booking: B404", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void detailsOfAConfirmedBookingWithItsButtonsAndPrint() throws Exception {
        signIn();
        app.setBookingInfo(book(trip("R1", "2000", "NPT", "MDY"), true, "2C", "2D"));
        BookingDetailsActivity details = open(BookingDetailsActivity.class,
                new Intent().putExtra("INTENT_KEY_SHOW_CONFIRMATION", true));
        assertEquals("The booking is confirmed.", text(details, R.id.statusMessage));
        assertEquals("Booking Ref# TT-000001", text(details, R.id.bookingRefNumber));
        assertNotNull(((ImageView) details.findViewById(R.id.qrCodeImageView)).getDrawable());
        // One line per seat, each followed by its class in parentheses.
        assertEquals("2C (Standard)\n2D (Standard)", text(details, R.id.seatDescription));
        assertEquals("YGN-5678", text(details, R.id.busNo));
        assertEquals("12,000 MMK", text(details, R.id.totalAmount));
        assertEquals("600 MMK", text(details, R.id.commissionAmount));
        // Two seats make a total of 12,000; the net is that total less the 600 commission, 12,000
        // − 600 = 11,400.
        assertEquals("11,400 MMK", text(details, R.id.netAmount));
        assertEquals("window", text(details, R.id.specialRequest));

        tap(details, R.id.go_main_menu_btn);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tap(details, R.id.go_another_trip_btn);
        assertEquals(SearchTripActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shadowOf(details).clickMenuItem(R.id.action_print);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The chooser wraps the share intent in EXTRA_INTENT. The image reaches other apps through
        // the FileProvider authority and is stored under the cache's images folder.
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("com.ixdadex.busapp.tatlann.fileprovider", image.getAuthority());
        assertTrue(new File(new File(app.getCacheDir(), "images"), image.getLastPathSegment()).isFile());

        shadowOf(details).clickMenuItem(android.R.id.home);
        assertTrue(details.isFinishing());
    }

    @Test
    public void aProcessingBookingIsFetchedAgainAndFlaggedWhenStillNotConfirmed() throws Exception {
        signIn();
        BookingInfoRep booking = book(trip("R1", "0800", "YGN", "MDY"), false, "5A");
        InvoiceRep request = new InvoiceRep();
        request.bookingIdList = Collections.singletonList(booking.id);
        request.paymentInfoRep = new PaymentInfoRep();
        request.paymentInfoRep.paymentType = PaymentType.CB_DD;
        InvoiceRep invoice = app.getInvoiceApi().createInvoice(request).execute().body();
        // Once the invoice is paid, a later fetch of the booking on the test server returns it as
        // confirmed.
        bookingServer.markInvoicePaid(invoice.id, "BANK-1");
        app.setBookingInfo(booking);

        Activity details = open(BookingDetailsActivity.class, new Intent());
        // A PROCESSING booking is fetched again when the details screen opens.
        waitFor(() -> text(details, R.id.bookingStatus).equals("CONFIRMED"));
        shadowOf(details).clickMenuItem(android.R.id.home);
        assertTrue(details.isFinishing());
        // Because the booking became confirmed, no failure dialog was shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // This booking has no paid invoice, so the fetch still returns PROCESSING and the screen
        // reports a failure.
        app.setBookingInfo(book(trip("R1", "0800", "YGN", "MDY"), false, "5B"));
        Activity unpaid = open(BookingDetailsActivity.class, new Intent());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Failed to confirm booking, please contact us.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("PROCESSING", text(unpaid, R.id.bookingStatus));
    }

    @Test
    public void aCancelledBookingShowsTheMessageAndPrintsNothing() throws Exception {
        signIn();
        BookingInfoRep booking = book(trip("R1", "2000", "NPT", "MDY"), true, "2C");
        booking.bookingStatus = BookingStatus.CANCELLED;
        app.setBookingInfo(booking);
        BookingDetailsActivity details = open(BookingDetailsActivity.class, new Intent());
        assertEquals("The booking is not confirmed yet: TT-000001", text(details, R.id.messageTextView));
        shadowOf(details).clickMenuItem(R.id.action_print);
        // Print starts nothing for a booking that is not confirmed.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
