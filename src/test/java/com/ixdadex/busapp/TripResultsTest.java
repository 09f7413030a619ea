/*
 * Checks the trip list. The search choices are set on the application directly instead of through
 * the search screen, and the results screen must then load tomorrow's trips for them. Rows are
 * read as the maps the list adapter holds, keyed by name, price and description. Tapping a row
 * must open the seat map for that trip. Changing the date must reload the list, and a stopped
 * booking server must produce a connection error.
 */
package com.ixdadex.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixdadex.busapp.rest.models.LocationRep;
import com.ixdadex.busapp.tatlann.R;

import org.junit.Test;

import java.util.Calendar;
import java.util.Map;

public class TripResultsTest extends ScreenTestSupport {

    /**
     * The wait ends when the progress wrapper is gone, which happens after the reply has been
     * handled, whether it held trips, none, or a failure.
     */
    private TripResultsActivity search(String from, String to, int seats, boolean foreigner) {
        signIn();
        app.setSelectedSourceLocation(location(from));
        app.setSelectedDestinationLocation(location(to));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        app.setTravelDate(tomorrow);
        app.setNumberOfSeats(seats);
        app.setTravellerType(foreigner);
        TripResultsActivity results = open(TripResultsActivity.class, new Intent()
                .putExtra("INTENT_KEY_SOURCE_NAME", from).putExtra("INTENT_KEY_DESTINATION_NAME", to));
        waitFor(() -> results.findViewById(R.id.progressBarWrapper).getVisibility() == View.GONE);
        return results;
    }

    /**
     * Only the id is set; these tests need no other field of the location.
     */
    private static LocationRep location(String id) {
        LocationRep location = new LocationRep();
        location.id = id;
        return location;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> row(TripResultsActivity results, int position) {
        // Treats the adapter's items as string maps. Because the cast is unchecked, a wrong type
        // fails only when a value is read as a string.
        return (Map<String, String>) ((ListView) results.findViewById(R.id.tripResultsListView)).getAdapter().getItem(position);
    }

    @Test
    public void tripsAreListedByDepartureWithTheirPricesAndOpenTheSeatMap() {
        TripResultsActivity results = search("YGN", "MDY", 2, false);
        assertEquals("YGN - MDY", results.getTitle().toString());
        ListView list = (ListView) results.findViewById(R.id.tripResultsListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("8:00 AM (Tomorrow) - ဗွီအိုင်ပီ", row(results, 0).get("name"));
        assertTrue(row(results, 1).get("name").startsWith("8:00 PM"));
        // The total is the per-ticket fare times the seat count: 15,000 x 2 = 30,000.
        assertEquals("30,000", row(results, 0).get("price_amount"));
        assertEquals("15,000 per ticket x 2", row(results, 0).get("per_ticket"));
        assertEquals("MMK", row(results, 0).get("price_currency"));

        shadowOf(list).performItemClick(0);
        Intent seats = shadowOf(app).getNextStartedActivity();
        assertEquals(SeatAssignmentActivity.class.getName(), seats.getComponent().getClassName());
        assertEquals(trip("R1", "0800", "YGN", "MDY"), seats.getStringExtra("INTENT_TRIP_ID"));
        assertEquals(2, seats.getIntExtra("INTENT_NUMBER_OF_TICKETS", 0));
        // Opening the seat map also stores the chosen option, whose id must equal the trip id
        // passed along.
        assertEquals(seats.getStringExtra("INTENT_TRIP_ID"), app.getBookableOption().id);
    }

    @Test
    public void foreignersPayTheForeignerFareForTheirStretch() {
        TripResultsActivity results = search("NPT", "MDY", 1, true);
        // One foreigner seat from NPT to MDY costs 12,000.
        assertEquals("12,000", row(results, 0).get("price_amount"));
        assertTrue(row(results, 0).get("source_descr").contains(", "));
    }

    @Test
    public void aNewDateReloadsAndAnEmptyDayOrAFailureIsShown() {
        // This stop pair yields no trips from the stub, so the screen must show the empty-state
        // label.
        TripResultsActivity results = search("YGN", "BGN", 1, false);
        assertEquals(results.getString(R.string.label_no_trip_found), text(results, R.id.statusMessage));

        tap(results, R.id.dateMonthDay);
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_YEAR, 5);
        picker.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        // The server is stopped before the date is confirmed, so the reload fails, and the error
        // text shows that a new request was made.
        bookingServer.stop();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(results, R.id.statusMessage).equals("Internet Connection Error"));
        Calendar asked = Calendar.getInstance();
        asked.setTime(app.getSessionListener().getDepartureDate());
        // The session keeps the newly asked date even though the load failed; only the day of the
        // year is compared.
        assertEquals(later.get(Calendar.DAY_OF_YEAR), asked.get(Calendar.DAY_OF_YEAR));
    }
}
