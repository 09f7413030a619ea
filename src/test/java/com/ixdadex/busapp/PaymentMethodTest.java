/*
 * Drives the payment choice screen against the stub servers. A booking is made directly on the
 * server, stored on the application, and the screen is opened for it with one seat. Paying from
 * the account is checked against the agent's credit and must lead to the booking details screen,
 * while a refused payment must re-enable both choices. The direct debit path must start a view
 * intent on the payment server's review page, and the fetched HTML is compared with the invoice
 * the server recorded.
 */
package com.ixdadex.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ixdadex.busapp.rest.models.AgentRep;
import com.ixdadex.busapp.rest.models.BookingInfoRep;
import com.ixdadex.busapp.rest.models.BookingStatus;
import com.ixdadex.busapp.rest.models.InvoiceRep;
import com.ixdadex.busapp.rest.models.PaymentType;
import com.ixdadex.busapp.tatlann.R;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

public class PaymentMethodTest extends ScreenTestSupport {

    /**
     * The screen reads the booking from the application, so setBookingInfo must come before open.
     * The seat list passed is always "4A", whatever seats the booking holds, and the wait ends
     * once the pay-later button exists.
     */
    private PaymentMethodActivity openFor(BookingInfoRep booking) {
        app.setBookingInfo(booking);
        PaymentMethodActivity payment = open(PaymentMethodActivity.class, new Intent()
                .putExtra("BOOKING_ID", booking.id)
                .putStringArrayListExtra("INTENT_KEY_SEAT_NUMBERS", new ArrayList<>(Collections.singletonList("4A"))));
        waitFor(() -> payment.findViewById(R.id.paylater) != null);
        return payment;
    }

    /**
     * Taps the account payment button and then confirms the dialog it raises through its positive
     * button.
     */
    private void payFromAccount(PaymentMethodActivity payment) {
        tap(payment, R.id.paylater);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Reads the whole page over a plain URL connection and decodes it as UTF-8. Try-with-resources
     * closes the stream even when reading fails.
     */
    static String fetch(Uri page) throws IOException {
        try (InputStream in = new URL(page.toString()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void payingFromTheAccountConfirmsTheBookingAndShowsIt() throws Exception {
        signIn();
        PaymentMethodActivity payment = openFor(book(trip("R1", "0800", "YGN", "MDY"), false, "4A"));
        // Deposit 100,000 + limit 50,000 - used 30,000.
        assertEquals("Pay from account (120,000 MMK available)", text(payment, R.id.paylater));
        assertTrue(text(payment, R.id.bookingSummaryTextView).contains("Seat Numbers: [4A]\nTotal: 15000 MMK"));

        payFromAccount(payment);
        BookingDetailsActivity details = (BookingDetailsActivity) nextScreen(BookingDetailsActivity.class);
        assertTrue(details.getIntent().getBooleanExtra("INTENT_KEY_SHOW_CONFIRMATION", false));
        assertEquals(BookingStatus.CONFIRMED, app.getBookingInfo().bookingStatus);
        AgentRep agent = app.getInvoiceApi().getAgent("AG1").execute().body();
        // The debit for a 15,000 MMK booking is 14,250, so the used credit goes from 30,000 to
        // 44,250.
        assertEquals(30000 + 14250, agent.usedAmount.amount, 0);
    }

    @Test
    public void payingPastTheAvailableCreditIsRefusedAndBothButtonsComeBack() throws Exception {
        signIn();
        // Eight seats paid at 14,250 each use 114,000 of the 120,000 available. That leaves the
        // 6,000 the label shows, which is less than the next 14,250 debit.
        book(trip("R1", "0800", "YGN", "MDY"), true, "1A", "1B", "1C", "2A", "2B", "2C", "3A", "3B");
        PaymentMethodActivity payment = openFor(book(trip("R1", "0800", "YGN", "MDY"), false, "4A"));
        assertEquals("Pay from account (6,000 MMK available)", text(payment, R.id.paylater));
        payFromAccount(payment);
        // The button is enabled again only after the refusal arrives, so waiting on it also waits
        // for the server's reply.
        waitFor(() -> payment.findViewById(R.id.paylater).isEnabled());
        assertTrue(payment.debitButton.isEnabled());
        // The booking is read back from the server rather than from the application, so a refused
        // payment must leave it processing there.
        assertEquals(BookingStatus.PROCESSING, app.getInvoiceApi().getBooking(app.getBookingInfo().id).execute().body().bookingStatus);
    }

    @Test
    public void debitMakesAnInvoiceAndOpensItsUnpaidReviewPage() throws Exception {
        signIn();
        PaymentMethodActivity payment = openFor(book(trip("R1", "0800", "YGN", "MDY"), false, "4A"));
        tap(payment, R.id.debit2);
        // A one-slot array lets the lambda store the intent it polls for. getNextStartedActivity
        // removes each intent it returns.
        Intent[] tab = new Intent[1];
        waitFor(() -> (tab[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, tab[0].getAction());
        // With no custom tabs service bound, the page opens as a plain view intent on the payment
        // end point.
        assertTrue(tab[0].getData().toString().startsWith(app.getPaymentEndPoint() + "reviewbooking?token="));
        InvoiceRep invoice = app.getInvoiceApi().getInvoices("AG1", null, 0, 5).execute().body().invoiceRepList.get(0);
        assertEquals(PaymentType.CB_DD, invoice.paymentInfoRep.paymentType);
        assertEquals(Collections.singletonList(app.getBookingInfo().id), invoice.bookingIdList);
        String page = fetch(tab[0].getData());
        assertTrue(page, page.contains(invoice.invoiceRefNumber) && page.contains("Status: UNPAID"));
    }
}
