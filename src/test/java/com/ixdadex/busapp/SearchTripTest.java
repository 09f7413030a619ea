/*
 * Checks the trip search screen. Once signed in, the user picks stops, a seat count and a
 * traveller type from list dialogs. The search must then start the trip results screen with the
 * stop names as extras, and store the stop ids, seat count and route type on the session listener.
 * Choosing the same stop at both ends must raise a toast and start nothing.
 */
package com.ixdadex.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixdadex.busapp.auth.SessionListener;
import com.ixdadex.busapp.tatlann.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTripTest extends ScreenTestSupport {

    /**
     * signIn consumes the main menu's intent through nextScreen, so later getNextStartedActivity
     * calls see only the intents this screen starts.
     */
    private SearchTripActivity openSearch() {
        signIn();
        SearchTripActivity search = open(SearchTripActivity.class, new Intent());
        waitFor(() -> search.findViewById(R.id.searchButton) != null);
        return search;
    }

    @Test
    public void searchHandsTheChoicesToTheTripResults() {
        SearchTripActivity search = openSearch();
        // The agent's location is the default source; the first other location in server order the destination.
        assertEquals("မန္တလေး", text(search, R.id.sourceName));
        assertEquals("ရန်ကုန်", text(search, R.id.destinationName));

        tap(search, R.id.sourceBoard);
        pick("နေပြည်တော်");
        tap(search, R.id.destinationBoard);
        pick("မန္တလေး");
        tap(search, R.id.numberOfSeats);
        pick("3");
        assertEquals("3 Seat", text(search, R.id.numberOfSeats));
        tap(search, R.id.travellerType);
        pick("Foreigner");
        assertEquals("Foreigner", text(search, R.id.travellerType));

        tap(search, R.id.searchButton);
        // The intent is read without waiting, so the search must start the results screen
        // synchronously on the tap.
        Intent results = shadowOf(app).getNextStartedActivity();
        assertEquals(TripResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("နေပြည်တော်", results.getStringExtra("INTENT_KEY_SOURCE_NAME"));
        assertEquals("မန္တလေး", results.getStringExtra("INTENT_KEY_DESTINATION_NAME"));
        SessionListener session = app.getSessionListener();
        assertEquals("NPT", session.getSourceId());
        assertEquals("MDY", session.getDestinationId());
        assertEquals(3, session.getTicketCount());
        assertEquals(SessionListener.ROUTE_TYPE_FOREIGNER, session.getRouteType());
    }

    @Test
    public void theSameSourceAndDestinationAreRefused() {
        SearchTripActivity search = openSearch();
        // The source stays at its default, so picking that same stop as the destination makes both
        // ends equal.
        tap(search, R.id.destinationBoard);
        pick("မန္တလေး");
        tap(search, R.id.searchButton);
        assertEquals(search.getString(R.string.label_departure_arrival_same), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
