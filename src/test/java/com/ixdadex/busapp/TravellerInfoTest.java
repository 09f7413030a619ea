/*
 * Tests the traveller details form reached after seat selection. It opens with seats 3A and 3B for
 * tomorrow's first YGN to MDY option. Submit must be enabled only once name, phone, note and group
 * type are valid. On submit, the form must create the booking, store it on the application and
 * open the payment method screen, and the back key must ask before leaving.
 */
package com.ixdadex.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixdadex.busapp.rest.models.BusRep;
import com.ixdadex.busapp.rest.models.SeatRep;
import com.ixdadex.busapp.rest.models.SeatStatusRep;
import com.ixdadex.busapp.tatlann.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class TravellerInfoTest extends ScreenTestSupport {

    private TravellerInfoActivity openForm() throws Exception {
        signIn();
        app.setBookableOption(option("YGN", "MDY", 2));
        return open(TravellerInfoActivity.class, new Intent()
                .putStringArrayListExtra("INTENT_KEY_SEAT_NUMBERS", new ArrayList<>(Arrays.asList("3A", "3B"))));
    }

    @Test
    public void submitBooksTheSeatsAndOpensThePaymentMethod() throws Exception {
        TravellerInfoActivity form = openForm();
        assertTrue(text(form, R.id.tripSummaryTextView).contains("Seats: 3A, 3B"));
        type(form, R.id.primaryTravellerNameEditText, "Aung Aung");
        type(form, R.id.phoneEditText, "09123456");
        type(form, R.id.noteEditText, "front seats");
        // All text fields are filled but no group type is picked yet, so submit stays disabled.
        assertFalse(form.findViewById(R.id.submitReservation).isEnabled());
        tap(form, R.id.travellerGroupTypeBoard);
        pick(form.getString(R.string.label_coed));
        assertTrue(form.findViewById(R.id.submitReservation).isEnabled());
        // A phone made only of spaces counts as empty and disables submit again.
        type(form, R.id.phoneEditText, "  ");
        assertFalse(form.findViewById(R.id.submitReservation).isEnabled());
        type(form, R.id.phoneEditText, "09123456");

        tap(form, R.id.submitReservation);
        PaymentMethodActivity payment = (PaymentMethodActivity) nextScreen(PaymentMethodActivity.class);
        String bookingId = payment.getIntent().getStringExtra("BOOKING_ID");
        assertEquals(app.getBookingInfo().id, bookingId);
        assertEquals(Arrays.asList("3A", "3B"), payment.getIntent().getStringArrayListExtra("INTENT_KEY_SEAT_NUMBERS"));
        assertEquals("Aung Aung", app.getBookingInfo().primaryTraveller.name);
        // Two seats at 15,000 each give the 30,000 total.
        assertEquals(30000, app.getBookingInfo().totalAmount.amount, 0);
        // The seats are read back from the server, and both booked seats must be pending until the
        // booking is paid.
        BusRep bus = app.getInvoiceApi().getSeats(app.getBookableOption().id, 1).execute().body();
        for (SeatRep seat : bus.seatRepList) {
            if ("3A".equals(seat.id) || "3B".equals(seat.id)) {
                assertEquals(SeatStatusRep.PENDING, seat.seatStatusType);
            }
        }
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        TravellerInfoActivity form = openForm();
        form.onBackPressed();
        AlertDialog dialog = (AlertDialog) latestDialog();
        // Showing the dialog must not close the form by itself; confirming it does.
        assertFalse(form.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(form::isFinishing);
    }
}
