/*
 * Robolectric tests for settling outstanding bookings, the paged invoice list and one invoice's
 * details. Invoices are created directly through the invoice API, with the CB_DD payment type, and
 * a paid state is set on the test server. The screens are then opened and their text views, list
 * rows and started intents are checked. The last test calls formatDescription directly to fix how
 * a line's long description is shortened.
 */
package com.ixdadex.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixdadex.busapp.rest.models.BookingInfoListRep;
import com.ixdadex.busapp.rest.models.BookingInfoRep;
import com.ixdadex.busapp.rest.models.InvoiceRep;
import com.ixdadex.busapp.rest.models.PaymentInfoRep;
import com.ixdadex.busapp.rest.models.PaymentType;
import com.ixdadex.busapp.tatlann.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/** Settlement, the invoice list and an invoice's details. */
public class InvoiceScreensTest extends ScreenTestSupport {

    /**
     * Creates an unpaid CB_DD invoice for a single booking; calling it repeatedly gives
     * consecutive invoice numbers.
     */
    private InvoiceRep invoiceFor(BookingInfoRep booking) throws Exception {
        InvoiceRep request = new InvoiceRep();
        request.bookingIdList = Collections.singletonList(booking.id);
        request.paymentInfoRep = new PaymentInfoRep();
        request.paymentInfoRep.paymentType = PaymentType.CB_DD;
        return app.getInvoiceApi().createInvoice(request).execute().body();
    }

    @Test
    public void settlementDebitsOneInvoiceForAllTheOutstandingBookings() throws Exception {
        signIn();
        bookTwelve();
        // The first page of ten, as the outstanding list shows it, with the ids of all twelve.
        BookingInfoListRep outstanding = app.getInvoiceApi()
                .getOutstandingByBookingDate("AG1", day("yyyy-MM-dd", 0), 0, 10, null).execute().body();
        app.setBookingInfoList(outstanding);
        PaymentMethodSettlementActivity settlement = open(PaymentMethodSettlementActivity.class,
                new Intent().putExtra("BOOKING_AMOUNT", outstanding.totalAmount));
        // Twelve nets of 5,700 make 68,400.
        assertEquals("To settle, pay amount: MMK 68,400", text(settlement, R.id.paymentInfoMessage));

        tap(settlement, R.id.debit2);
        // The count is 12 although the page held only ten, because the id list covers all
        // outstanding bookings.
        assertEquals("Going to generate invoice. Bookings : 12", ShadowToast.getTextOfLatestToast());
        Intent[] tab = new Intent[1];
        // A one-element array lets the lambda store the intent it polls for, since a captured
        // local must be effectively final.
        waitFor(() -> (tab[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertTrue(tab[0].getData().toString().startsWith(app.getPaymentEndPoint() + "reviewsettlement?num-bookings=12&token="));
        InvoiceRep invoice = app.getInvoiceApi().getInvoices("AG1", null, 0, 5).execute().body().invoiceRepList.get(0);
        assertEquals(outstanding.bookingInfoIdList, invoice.bookingIdList);
        // The twelve nets and the bank's fee.
        assertEquals(68900, invoice.paymentInfoRep.netAmount.amount, 0);
        assertTrue(PaymentMethodTest.fetch(tab[0].getData()).contains("for 12 bookings: 68,900 MMK</p><p>Status: UNPAID"));
    }

    @Test
    public void invoicesComeFiveAPageFilteredByADateAndOpenTheirDetails() throws Exception {
        // The language a fresh install gets, whose digits are Myanmar ones.
        app.saveLocale(new Locale("my", "MM"));
        signIn();
        BookingInfoRep booking = book(trip("R1", "0800", "YGN", "MDY"), true, "1A");
        // Seven invoices are needed so that the first page of five has a second page after it.
        for (int i = 0; i < 7; i++) {
            invoiceFor(booking);
        }
        InvoicesActivity invoices = open(InvoicesActivity.class, new Intent());
        // Five invoices plus load-more, newest first.
        waitFor(() -> invoices.invoicesAdapter.getItemCount() == 6);
        assertEquals("INV-000007", ((InvoiceRep) invoices.invoicesAdapter.getItems().get(0)).invoiceRefNumber);
        RecyclerView list = (RecyclerView) invoices.findViewById(R.id.invoicesRecyclerView);
        // Row 5 is the load-more row.
        row(list, 5).performClick();
        // All seven are now shown and match the total, so no load-more row is added back.
        waitFor(() -> invoices.invoicesAdapter.getItemCount() == 7);
        assertEquals("INV-000001", ((InvoiceRep) invoices.invoicesAdapter.getItems().get(6)).invoiceRefNumber);

        shadowOf(invoices).clickMenuItem(R.id.action_change_date);
        ((DatePickerDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> invoices.invoicesAdapter.getItemCount() == 6);
        shadowOf(invoices).clickMenuItem(R.id.action_change_date);
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Nothing was invoiced yesterday, so the list is empty and has no trailer row either.
        waitFor(() -> invoices.invoicesAdapter.getItemCount() == 0);
        shadowOf(invoices).clickMenuItem(R.id.action_change_date);
        ((DatePickerDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling the picker brings back the list of five plus load-more.
        waitFor(() -> invoices.invoicesAdapter.getItemCount() == 6);

        row(list, 0).performClick();
        // The tap hands the invoice to the details screen through the application.
        assertEquals("INV-000007", app.getInvoice().invoiceRefNumber);
        assertEquals(InvoiceDetailsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailsOfAPaidInvoiceWithItsLinesFeesAndNetAmount() throws Exception {
        signIn();
        InvoiceRep invoice = invoiceFor(book(trip("R1", "0800", "YGN", "MDY"), false, "1A", "1B"));
        bookingServer.markInvoicePaid(invoice.id, "BANK-42");
        app.setInvoice(app.getInvoiceApi().getInvoices("AG1", null, 0, 5).execute().body().invoiceRepList.get(0));

        InvoiceDetailsActivity details = open(InvoiceDetailsActivity.class, new Intent());
        assertEquals("Invoice # INV-000001", text(details, R.id.invoice_number));
        assertTrue(text(details, R.id.invoice_status).startsWith("Paid on "));
        assertEquals("Payment Ref: BANK-42", text(details, R.id.invoice_payment_reference));
        RecyclerView list = (RecyclerView) details.findViewById(R.id.invoiceLineItemListView);
        // Row 1 is the first line item.
        View line = row(list, 1);
        assertEquals("TT-000001, Mg Mg", text(line, R.id.line_description));
        assertEquals("28,500", text(line, R.id.line_net_amount));
        assertEquals("1,500", text(line, R.id.line_commission));
        // 28,500 net plus 1,500 commission makes the 30,000 amount.
        assertEquals("30,000", text(line, R.id.line_amount));
        line.performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("2 seats, Mg Mg"));
        View net = row(list, 3);
        assertEquals("Net Amount", text(net, R.id.line_description));
        // 29,000 is 500 more than the single line's net of 28,500.
        assertEquals("29,000", text(net, R.id.line_net_amount));
    }

    @Test
    public void descriptionsKeepTheFirstPartAndThoseFromTheFifthOn() {
        InvoiceDetailsActivity details = new InvoiceDetailsActivity();
        // Null gives an empty string rather than an error.
        assertEquals("", details.formatDescription(null));
        // Only four comma-separated parts are given, so only the trimmed first part remains.
        assertEquals("TT-1", details.formatDescription(" TT-1 , Yangon-Mandalay, Mar 05, 2 seats"));
        // Parts two to four (route, date, seats) are dropped, and the rest are trimmed and joined
        // with ", ".
        assertEquals("TT-1, Mg Mg, window", details.formatDescription("TT-1, route, date, seats, Mg Mg , window"));
    }
}
