/*
 * Exercises the seat map screen built from the stub server's seat layout. Seats are buttons in a
 * table and can be picked up to the asked count; the continue button then opens traveller info
 * with the chosen seat ids. Seats already held by an unpaid or a paid booking must show distinct
 * backgrounds and refuse selection. An unknown trip must show the server's message and close the
 * screen.
 */
package com.ixdadex.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.ixdadex.busapp.tatlann.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class SeatAssignmentTest extends ScreenTestSupport {

    private SeatAssignmentActivity openSeatMap(String tripId, int seats) {
        SeatAssignmentActivity seatMap = open(SeatAssignmentActivity.class, new Intent()
                .putExtra("INTENT_TRIP_ID", tripId).putExtra("INTENT_NUMBER_OF_TICKETS", seats));
        // Either outcome ends the wait: the table appears once the seats load, and the screen
        // finishes when the server rejects the trip.
        waitFor(() -> seatMap.findViewById(R.id.seatsTableLayout) != null || seatMap.isFinishing());
        return seatMap;
    }

    /** The seat button in that row and column, counted from 1. */
    private static Button seat(SeatAssignmentActivity seatMap, int row, int column) {
        // Rows and columns are counted from 1 here, so row 1, column 2 is child index 0 of the
        // table and index 1 within that row.
        TableRow tableRow = (TableRow) ((TableLayout) seatMap.findViewById(R.id.seatsTableLayout)).getChildAt(row - 1);
        return (Button) tableRow.getChildAt(column - 1);
    }

    private static int background(Button seat) {
        // Compares the drawable resource the background was inflated from, which tells free,
        // selected, pending and taken seats apart.
        return shadowOf(seat.getBackground()).getCreatedFromResId();
    }

    @Test
    public void exactlyTheAskedSeatsLeadToTravellerInfo() throws Exception {
        signIn();
        app.setBookableOption(option("YGN", "MDY", 2));
        SeatAssignmentActivity seatMap = openSeatMap(app.getBookableOption().id, 2);
        Button continueButton = (Button) seatMap.findViewById(R.id.continue_button);
        assertFalse(continueButton.isEnabled());

        seat(seatMap, 1, 1).performClick();
        assertEquals("Selected: 1/2", text(seatMap, R.id.seat_selection_info));
        assertFalse(continueButton.isEnabled());
        seat(seatMap, 1, 2).performClick();
        // A third tap beyond the two asked for must be ignored: the count stays at 2/2 and that
        // seat keeps its plain background.
        seat(seatMap, 1, 4).performClick();
        assertEquals("Selected: 2/2", text(seatMap, R.id.seat_selection_info));
        assertEquals(R.drawable.shape_seat, background(seat(seatMap, 1, 4)));
        assertEquals(R.drawable.shape_seat_selected, background(seat(seatMap, 1, 2)));
        assertTrue(continueButton.isEnabled());

        continueButton.performClick();
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(TravellerInfoActivity.class.getName(), info.getComponent().getClassName());
        ArrayList<String> chosen = info.getStringArrayListExtra("INTENT_KEY_SEAT_NUMBERS");
        // Sorting first makes the check independent of the order in which the screen filled the
        // list.
        chosen.sort(null);
        assertEquals(Arrays.asList("1A", "1B"), chosen);
    }

    @Test
    public void heldSeatsShowAsPendingOrTaken() throws Exception {
        signIn();
        String tripId = trip("R1", "0800", "YGN", "MDY");
        // An unpaid booking holds 1A and a paid one holds 1B, which gives one pending seat and one
        // taken seat in the first row.
        book(tripId, false, "1A");
        book(tripId, true, "1B");
        app.setBookableOption(option("YGN", "MDY", 1));
        SeatAssignmentActivity seatMap = openSeatMap(tripId, 1);
        assertEquals(R.drawable.shape_seat_pending, background(seat(seatMap, 1, 1)));
        assertEquals(R.drawable.shape_seat_disabled, background(seat(seatMap, 1, 2)));
        assertEquals("\uD83D\uDC6A", seat(seatMap, 1, 2).getText().toString());
        // Tapping a pending seat must not select it, so the count stays at zero.
        seat(seatMap, 1, 1).performClick();
        assertEquals("Selected: 0/1", text(seatMap, R.id.seat_selection_info));
        assertEquals(R.drawable.shape_seat, background(seat(seatMap, 1, 4)));
    }

    @Test
    public void anUnknownTripShowsTheServersMessageAndCloses() {
        signIn();
        // The toast checked below must carry the server's message, which names the route part of
        // this id.
        SeatAssignmentActivity seatMap = openSeatMap("R9_20240101_0800_YGN_MDY_NATIONAL", 1);
        assertTrue(seatMap.isFinishing());
        assertEquals("No such route R9.", ShadowToast.getTextOfLatestToast());
    }
}
