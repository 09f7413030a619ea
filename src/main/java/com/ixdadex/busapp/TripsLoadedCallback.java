/*
 * Applies the result of a trip search to TripResultsActivity. Both paths first hide the progress
 * view. Success passes the list to showTrips and then shows or hides the status area by the list's
 * size. An error empties the list and fills the status area. The status text always uses
 * FontLoader's normal typeface.
 */
package com.ixdadex.busapp;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdadex.busapp.api.ApiCallback;
import com.ixdadex.busapp.rest.models.BookableOptionRep;
import com.ixdadex.busapp.tatlann.R;
import com.ixdadex.busapp.util.FontLoader;

import java.io.IOException;
import java.util.List;

/**
 * Result handler for loadTrips. Both paths hide the progress view passed in, and the status area
 * shows errors or an empty result.
 */
class TripsLoadedCallback implements ApiCallback<List<BookableOptionRep>> {

    final TripResultsActivity activity;
    final View progressView;

    TripsLoadedCallback(TripResultsActivity activity, View progressView) {
        this.activity = activity;
        this.progressView = progressView;
    }

    @Override
    public void onError(Exception e) {
        this.progressView.setVisibility(View.GONE);
        // The list view is looked up by id on each call; this callback caches no views.
        ListView listView = (ListView) this.activity.findViewById(R.id.tripResultsListView);
        // Clears the list so results from an earlier date don't stay visible under the error.
        listView.setAdapter(null);
        View statusMessageLayout = this.activity.findViewById(R.id.statusMessageLayout);
        TextView statusMessage = (TextView) this.activity.findViewById(R.id.statusMessage);
        statusMessageLayout.setVisibility(View.VISIBLE);
        String message = e.getMessage();
        // Network failures get a fixed message; other errors show their own message.
        if ((e instanceof IOException)) {
            message = "Internet Connection Error";
        }
        statusMessage.setText(message);
        // Set on every call rather than once, since both paths reuse the same status view.
        statusMessage.setTypeface(FontLoader.getTypeface(this.activity, Typeface.NORMAL));
    }

    @Override
    public void onSuccess(List<BookableOptionRep> options) {
        this.progressView.setVisibility(View.GONE);
        // Runs even for an empty list, so the adapter always reflects the latest response.
        this.activity.showTrips(options);
        View statusMessageLayout = this.activity.findViewById(R.id.statusMessageLayout);
        // Any result hides the status area. Only an empty list shows the no-trip message.
        if (options.size() > 0) {
            statusMessageLayout.setVisibility(View.GONE);
            return;
        }
        statusMessageLayout.setVisibility(View.VISIBLE);
        // For example, zero options leave whatever showTrips set for an empty list and show the
        // no-trip text here.
        TextView statusMessage = (TextView) this.activity.findViewById(R.id.statusMessage);
        statusMessage.setText(this.activity.getResources().getString(R.string.label_no_trip_found));
        statusMessage.setTypeface(FontLoader.getTypeface(this.activity, Typeface.NORMAL));
    }
}
