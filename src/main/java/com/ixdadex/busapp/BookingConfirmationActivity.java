/*
 * Fetches one booking by the id in the BOOKING_ID intent extra and shows its reference, status,
 * traveller, route and trip times. onCreate builds the request from MainApplication's invoice API
 * and runs it through ApiCallTask. On success the booking is stored on the application before
 * showBookingInfo fills the views. A null body or an error goes to application.showError instead.
 */
package com.ixdadex.busapp;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.ixdadex.busapp.rest.models.BookingInfoRep;
import com.ixdadex.busapp.tatlann.R;
import com.ixdadex.busapp.api.ApiCallTask;
import com.ixdadex.busapp.task.ResponseCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import okhttp3.Headers;
import retrofit2.Call;

public class BookingConfirmationActivity extends ActionBarActivity {

    /**
     * Expects the primary traveller, tripRep, its route and its schedule with both times to be
     * present, because each is dereferenced without a check.
     */
    final void showBookingInfo(BookingInfoRep bookingInfoRep){
        // The pattern gives a month abbreviation, a two-digit day and 12-hour time with AM/PM. No
        // locale is passed, so the month and AM/PM names follow the device's default locale.
        DateFormat sdfDate = new SimpleDateFormat("MMM dd, h:mm a");
        ((TextView)findViewById(R.id.bookingRefNumber)).setText(bookingInfoRep.bookingReferenceNumber);
        ((TextView)findViewById(R.id.bookingStatus)).setText("" + bookingInfoRep.bookingStatus);
        ((TextView)findViewById(R.id.traveller)).setText(bookingInfoRep.primaryTraveller.name);
        ((TextView)findViewById(R.id.bookingRoute)).setText(bookingInfoRep.tripRep.routeRep.routeNameEN);

        ((TextView)findViewById(R.id.departureTime)).setText(sdfDate.format(bookingInfoRep.tripRep.scheduleRep.departureDateTime.getTime()));
        ((TextView)findViewById(R.id.arrivalTime)).setText(sdfDate.format(bookingInfoRep.tripRep.scheduleRep.arrivalDateTime.getTime()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_confirmation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getStringExtra returns null when the extra is absent, and that null is passed straight
        // to getBooking.
        String bookingId = getIntent().getStringExtra("BOOKING_ID");

        final MainApplication application = (MainApplication)getApplication();
        Call<BookingInfoRep> call = application.getInvoiceApi().getBooking(bookingId);
        ApiCallTask<BookingInfoRep> callTask = new ApiCallTask<BookingInfoRep>(BookingConfirmationActivity.this, application, call);
        callTask.setResponseCallback(new ResponseCallback<BookingInfoRep>() {
            @Override
            public void onSuccess(BookingInfoRep result, Headers headers) {
                // A successful call with an empty body is reported as an error, with no exception
                // to pass along.
                if (result == null) {
                    application.showError(BookingConfirmationActivity.this, null);
                    return;
                }
                // The booking is stored before drawing, so BookingDetailsActivity, which reads
                // getBookingInfo, sees this fetched copy.
                application.setBookingInfo(result);

                showBookingInfo(result);
            }

            @Override
            public void onError(Exception exception) {
                application.showError(BookingConfirmationActivity.this, exception);
            }
        });
        // Nothing is drawn from the booking until one of the callbacks above runs.
        callTask.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_booking_confirmation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
