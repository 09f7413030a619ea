/*
 * Shows the trips that match the search held in the session listener and lets the user pick one to
 * choose seats for. onCreate sets the title from the source and destination names in the intent,
 * sets up the date picker from the stored departure date, and loads the trips. Changing the day
 * stores the new date and loads again. loadTrips sends the request and TripsLoadedCallback handles
 * the result. showTrips then sorts the list, builds one row map per trip for a SimpleAdapter, and
 * on a tap stores the trip on the application and opens SeatAssignmentActivity.
 */
package com.ixdadex.busapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixdadex.busapp.api.ApiCallTask;
import com.ixdadex.busapp.rest.models.BookableOptionRep;
import com.ixdadex.busapp.auth.SessionListener;
import com.ixdadex.busapp.tatlann.R;
import com.ixdadex.busapp.util.TripDateFormatter;
import com.ixdadex.busapp.widgets.DatePickerHelper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;

public class TripResultsActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_results);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);

        Spanned mySubtitle = Html.fromHtml("<small>" + getString(R.string.app_name) + "</small>");
        toolbar.setSubtitle(mySubtitle);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String title = getIntent().getStringExtra("INTENT_KEY_SOURCE_NAME") + " - " + getIntent().getStringExtra("INTENT_KEY_DESTINATION_NAME");
        setTitle(title);

        TextView dateMonthDayView = (TextView) findViewById(R.id.dateMonthDay);
        TextView dateDayNameView = (TextView) findViewById(R.id.dateDayName);
        final TextView warningMessage = (TextView) findViewById(R.id.statusMessage);

        final MainApplication application = (MainApplication) getApplication();
        // The departure date comes from the session, so the picker opens on the last searched day.
        Date date = application.getSessionListener().getDepartureDate();


        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        DatePickerHelper.setUpDatePicker(this, calendar, dateMonthDayView, dateDayNameView, warningMessage,
                new DatePickerHelper.DateChangeListener() {
            @Override
            public void onDaySelected(Calendar calendar) {
                // The new day is saved to the session before reloading, because loadTrips reads
                // the date from there.
                application.getSessionListener().setDepartureDate(calendar.getTime());
                loadTrips();
            }
        });

        loadTrips();
    }

    /**
     * Shows the progress overlay. TripsLoadedCallback hides it on success or error.
     */
    final void loadTrips() {
        final View progressBar = findViewById(R.id.progressBarWrapper);
        progressBar.setVisibility(View.VISIBLE);

        final MainApplication application = (MainApplication) TripResultsActivity.this.getApplication();
        SessionListener sessionListener = application.getSessionListener();

        // The date is sent as yyyy-MM-dd with English formatting, so the digits do not depend on
        // the device locale.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(sessionListener.getDepartureDate());
        Call<List<BookableOptionRep>> call = application.getInvoiceApi()
                .getTrips(sessionListener.getSourceId(), sessionListener.getDestinationId(), date, sessionListener.getTicketCount(), sessionListener.getRouteType());

        ApiCallTask<List<BookableOptionRep>> task = new ApiCallTask<>(this, application, call);
        task.setCallback(new TripsLoadedCallback(this, progressBar));
        task.execute();
    }

    final void showTrips(final List<BookableOptionRep> response) {
        final MainApplication application = (MainApplication) getApplication();
        final boolean isBurmese = application.isBurmeseLocale();

        // Sorts the response in place by sub-route departure time. The rows are built in this
        // sorted order, so a clicked position indexes the same trip in response.
        Collections.sort(response, new Comparator<BookableOptionRep>() {
            @Override
            public int compare(BookableOptionRep lhs, BookableOptionRep rhs) {
                return lhs.scheduleRep.subRouteDepartureDateTime.compareTo(rhs.scheduleRep.subRouteDepartureDateTime);
            }
        });

        DateFormat dateFormatWithTime = new SimpleDateFormat("h:mm a, MMM d", Locale.ENGLISH);
        DateFormat dateFormatTimeOnly = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        // Groups thousands with commas and drops decimals, e.g. 15000 gives 15,000.
        DecimalFormat priceFormat = new DecimalFormat("###,###");

        List<Map<String, String>> data = new ArrayList<>();

        for (BookableOptionRep tripResult : response) {
            Map<String, String> datum = new HashMap<>();

            String busType = tripResult.busType;
            // The Burmese bus type is used only when it is present and non-empty; otherwise the
            // English one is kept.
            if (isBurmese && tripResult.busTypeMM != null && !tripResult.busTypeMM.isEmpty()) {
                busType = application.convertText(tripResult.busTypeMM);
            }

            Date subRouteDate = tripResult.scheduleRep.subRouteDepartureDateTime;

            datum.put("name", dateFormatTimeOnly.format(subRouteDate) + " ("
                    + TripDateFormatter.formatDayName(TripResultsActivity.this, subRouteDate) + ")"
                    + " - " + busType);
            String arrivalDateTimeText = TripDateFormatter.formatDepartureDay(TripResultsActivity.this, subRouteDate) + " | Arrives " + dateFormatWithTime.format(tripResult.scheduleRep.arrivalDateTime);

            String routeName = tripResult.routeNameEN;
            if (isBurmese) {
                // Unlike the bus type, the Burmese route name is used whenever the locale is
                // Burmese.
                routeName = application.convertText(tripResult.routeNameMM);
            }

            if (tripResult.busNo!=null && !tripResult.busNo.isEmpty()){
                routeName+="\nBus No# " + tripResult.busNo;
            }

            datum.put("departure_descr", routeName);

            // Keeps the text before the first hyphen of the route name and adds the departure
            // time, e.g. route "A-B" leaving at 8:00 PM gives "A-8:00 PM". When the sub-route
            // departs at a different time, the source name and that time are appended.
            String sourceName = routeName.split("-")[0];
            sourceName += "-" + dateFormatTimeOnly.format(tripResult.scheduleRep.departureDateTime);
            if (!tripResult.scheduleRep.departureDateTime.equals(subRouteDate)) {
                sourceName += ", " + (isBurmese ? application.convertText(tripResult.source.nameMM) : tripResult.source.nameEN) + "-" + dateFormatTimeOnly.format(subRouteDate);
            }

            datum.put("source_descr", sourceName);

            // The icon resource id is stored as a string; SimpleAdapter binds a string to an
            // ImageView by reading it as a resource id.
            datum.put("departure_image", String.valueOf(TripDateFormatter.getDepartureIconRes(TripResultsActivity.this, subRouteDate)));

            datum.put("arrival_descr", arrivalDateTimeText);

            // The unit price and ticket count are shown only as text; the displayed total comes
            // straight from totalprice, not from their product.
            String perTicketText = priceFormat.format(tripResult.unitprice.amount) + " per ticket x " + tripResult.numberOfTicket;
            datum.put("price_amount", priceFormat.format(tripResult.totalprice.amount));
            datum.put("per_ticket", perTicketText);
            datum.put("price_currency", tripResult.totalprice.currency.toUpperCase());
            data.add(datum);
        }

        ListView listView = (ListView) findViewById(R.id.tripResultsListView);
        // The key array and the view id array are matched by position, so a new field needs an
        // entry at the same index in both.
        SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.item_bookable_option,
                new String[]{
                        "name",
                        "source_descr",
                        "departure_descr", "departure_image", "arrival_descr", "price_amount", "per_ticket", "price_currency"},
                new int[]{
                        R.id.listview_item_event_name, R.id.listview_item_event_source_description, R.id.listview_item_event_departure_description,
                        R.id.listview_item_event_departure_image, R.id.listview_item_event_arrival_description,
                        R.id.price_amount, R.id.per_ticket, R.id.price_currency
                }
        );

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored on the application so the seat screen can build its trip summary from it.
                application.setBookableOption(response.get(position));
                Intent intent = new Intent(TripResultsActivity.this, SeatAssignmentActivity.class);
                intent.putExtra("INTENT_TRIP_ID", response.get(position).id);
                // The trip's own ticket count becomes the seat selection limit on the next screen.
                intent.putExtra("INTENT_NUMBER_OF_TICKETS", response.get(position).numberOfTicket);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_common, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
