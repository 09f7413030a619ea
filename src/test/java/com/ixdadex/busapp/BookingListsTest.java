/*
 * Robolectric tests that sign in, create twelve bookings and then drive the two booking lists.
 * Each list first shows ten bookings plus the load-more row. Tapping that row brings the other two
 * and removes the row. The tests also check re-sorting, the date filters, that late pages are
 * dropped, and the export that sends a spreadsheet.
 */
package com.ixdadex.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixdadex.busapp.rest.models.BookingInfoRep;
import com.ixdadex.busapp.tatlann.R;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** My bookings and outstanding bookings: pages of ten, load more, sort keys and dates, export. */
public class BookingListsTest extends ScreenTestSupport {

    /** Taps the list's last row, the load-more row. */
    private static void tapLoadMore(RecyclerView list) {
        // The caller has to make sure the list still ends in its load-more row; otherwise this
        // taps a booking.
        row(list, list.getAdapter().getItemCount() - 1).performClick();
    }

    /**
     * Every item has to be a BookingInfoRep, so call this only when no trailer row is present.
     */
    private static List<Date> departures(List<?> items) {
        List<Date> departures = new ArrayList<>();
        for (Object item : items) {
            departures.add(((BookingInfoRep) item).tripRep.scheduleRep.subRouteDepartureDateTime);
        }
        return departures;
    }

    @Test
    public void myBookingsPageByTenInTheChosenOrderAndExport() throws Exception {
        signIn();
        bookTwelve();
        MyBookingsActivity bookings = open(MyBookingsActivity.class, new Intent());
        waitFor(() -> bookings.adapter.getDataItemCount() == 10);
        assertEquals("12 bookings", bookings.getTitle().toString());
        assertEquals("TT-000012", ((BookingInfoRep) bookings.adapter.getItems().get(0)).bookingReferenceNumber);
        // Ten bookings plus the load-more row.
        assertEquals(11, bookings.adapter.getItemCount());

        shadowOf(bookings).clickMenuItem(R.id.action_sort);
        pick("By Departure Date");
        // The count alone would already match the old first page, so the new first booking is
        // checked as well, to make sure the re-sorted page has arrived.
        waitFor(() -> bookings.adapter.getItemCount() == 11
                && ((BookingInfoRep) bookings.adapter.getItems().get(0)).bookingReferenceNumber.equals("TT-000007"));
        tapLoadMore((RecyclerView) bookings.findViewById(R.id.myBookingListView));
        waitFor(() -> bookings.adapter.getDataItemCount() == 12);
        assertEquals(12, bookings.adapter.getItemCount());
        List<Date> departures = departures(bookings.adapter.getItems());
        List<Date> sorted = new ArrayList<>(departures);
        // A null comparator means Date's natural order, so equality shows the two pages together
        // are ascending.
        sorted.sort(null);
        assertEquals(sorted, departures);

        shadowOf(bookings).clickMenuItem(R.id.action_export);
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File sheet = new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(sheet))) {
            // getLastRowNum is zero-based: a header in row 0 and twelve bookings put the last row
            // at 12.
            assertEquals(12, workbook.getSheetAt(0).getLastRowNum());
            assertEquals("Reference", workbook.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
        }
    }

    @Test
    public void outstandingBookingsByDateLoadMoreAndPayNow() throws Exception {
        signIn();
        bookTwelve();
        OutstandingBookingsActivity outstanding = open(OutstandingBookingsActivity.class, new Intent());
        waitFor(() -> outstanding.adapter.getDataItemCount() == 10);
        assertTrue(text(outstanding, R.id.infoMessageTextView).startsWith("12 Outstanding | Booking Date By"));
        // Twelve nets of 5,700 are due; 150,000 - 30,000 - 68,400 are left.
        assertEquals("Due: 68,400", text(outstanding, R.id.outstanding_amount_text));
        assertEquals("You have 51,600 available.", text(outstanding, R.id.available_amount_text));
        tapLoadMore((RecyclerView) outstanding.findViewById(R.id.myBookingListView));
        waitFor(() -> outstanding.adapter.getDataItemCount() == 12);

        tap(outstanding, R.id.pay_now_button);
        Intent settle = shadowOf(app).getNextStartedActivity();
        assertEquals(PaymentMethodSettlementActivity.class.getName(), settle.getComponent().getClassName());
        // A delta of 0 requires the amount to match exactly.
        assertEquals(68400, settle.getDoubleExtra("BOOKING_AMOUNT", 0), 0);
        // The settlement list keeps the ids of all twelve outstanding bookings.
        assertEquals(12, app.getBookingInfoList().bookingInfoIdList.size());

        pickToday(outstanding, "Departure Date");
        waitFor(() -> text(outstanding, R.id.infoMessageTextView).startsWith("No outstanding bookings."));
        // When nothing is outstanding, the balance area is hidden along with the totals.
        assertEquals(View.GONE, outstanding.findViewById(R.id.balanceInfoWrapper).getVisibility());

        // Pages still on their way when another date is picked are dropped: a first page, then a next one.
        outstanding.loadBookingsFor(DateBasis.BOOKING_DATE, new Date());
        // Issued at once, so the first request's page is still on its way and must be dropped when
        // it arrives.
        outstanding.loadBookingsFor(DateBasis.DEPARTURE_DATE, new Date());
        waitFor(() -> text(outstanding, R.id.infoMessageTextView).startsWith("No outstanding bookings."));
        assertEquals(0, outstanding.adapter.getDataItemCount());
        pickToday(outstanding, "Booking Date");
        waitFor(() -> outstanding.adapter.getDataItemCount() == 10);
        tapLoadMore((RecyclerView) outstanding.findViewById(R.id.myBookingListView));
        // The next page asked for by load-more is still on its way; when it arrives it must not
        // add rows to the emptied list.
        outstanding.loadBookingsFor(DateBasis.DEPARTURE_DATE, new Date());
        waitFor(() -> text(outstanding, R.id.infoMessageTextView).startsWith("No outstanding bookings."));
        assertEquals(0, outstanding.adapter.getDataItemCount());

        // A failed load leaves the message on screen, and the export still sends the sheet.
        bookingServer.stop();
        pickToday(outstanding, "Booking Date");
        // The failure message is waited for before exporting, so the export runs against a list
        // that failed to load.
        waitFor(() -> outstanding.findViewById(R.id.messageTextView) != null);
        shadowOf(outstanding).clickMenuItem(R.id.action_export);
        assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
    }

    /** Picks the basis in the settle dialog, and today in the date picker that follows. */
    private static void pickToday(Activity screen, String basis) {
        // A tap on the info line opens the choice of date basis.
        tap(screen, R.id.infoMessageTextView);
        pick(basis);
        ((DatePickerDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
