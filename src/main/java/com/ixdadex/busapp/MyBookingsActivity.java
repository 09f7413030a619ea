/*
 * Shows the user's confirmed bookings as a paged list and lets them re-sort it or export what has
 * been loaded to a spreadsheet. onCreate builds the toolbar and the list adapter, then calls
 * loadBookings for the first page of ten. Each tap on the adapter's load-more row calls
 * loadBookingsPage, which appends the next page. Both loads ask the API for "CONFIRMED" bookings
 * ordered by the shared sortKey field, and the sort menu changes that field before reloading from
 * the first row. Export writes only the booking rows the adapter currently holds, not every
 * booking on the server.
 */
package com.ixdadex.busapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdadex.busapp.export.SpreadsheetExporter;
import com.ixdadex.busapp.api.ApiCallTask;
import com.ixdadex.busapp.api.ApiCallback;
import com.ixdadex.busapp.rest.models.BookingInfoListRep;
import com.ixdadex.busapp.rest.models.BookingInfoRep;
import com.ixdadex.busapp.tatlann.R;
import com.ixdadex.busapp.widgets.AlertDialogHelper;
import com.ixdadex.busapp.widgets.BookingListAdapter;
import com.ixdadex.busapp.widgets.ChoiceDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

public class MyBookingsActivity extends ActionBarActivity {

    /**
     * Created in onCreate and used by every load, export and click handler, so none of them may
     * run before onCreate has set it.
     */
    BookingListAdapter adapter;
    /**
     * Holds the server sort key for the first page and every later page; the sort dialog replaces
     * it with "departuredate" or "bookingdate".
     */
    String sortKey = "bookingdate";

    /**
     * Exports the rows that have been loaded so far, so bookings still on later unloaded pages are
     * not in the file.
     */
    private void exportBookings(){
        List items = adapter.getItems();
        // cast to booking rep
        List<BookingInfoRep> bookingInfoReps = new ArrayList<>();
        // Adapter items that are not BookingInfoRep instances are skipped, so only booking rows
        // reach the spreadsheet.
        for(Object item: items){
            if (item instanceof BookingInfoRep){
                bookingInfoReps.add((BookingInfoRep) item);
            }
        }
        // The subject carries the app name and today's date in English yyyy-MM-dd form, for
        // example "... - Bookings Exported on 2024-03-05" style text.
        String header = getResources().getString(R.string.app_name) + " - " +
                "Bookings Exported on "+ new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        try {
            // Each export is written to the same file name, and an IOException here shows a
            // generic toast instead of opening the share sheet.
            File file = SpreadsheetExporter.exportToFile(bookingInfoReps, "data-export.xls");
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);

            intent.setType("application/vnd.ms-excel");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, header);
            // The file is offered to the receiving app as a file Uri, together with the Excel MIME
            // type set above.
            intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(intent);
        } catch (IOException ex){
            Toast.makeText(this, "Error Occurred", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }


    /**
     * Appends one page starting at startRow, with a page size of ten, using the sort key passed
     * in.
     */
    final void loadBookingsPage(int startRow, String sortKey){
        MainApplication application = (MainApplication) getApplication();
        Call<BookingInfoListRep> call = application.getInvoiceApi().getBookings("CONFIRMED", null, startRow, 10, sortKey);
        ApiCallTask<BookingInfoListRep> apiTask = new ApiCallTask<>(MyBookingsActivity.this, application, call);
        apiTask.setCallback(new ApiCallback<BookingInfoListRep>() {
            @Override
            public void onSuccess(BookingInfoListRep result) {
                adapter.hideLoading();
                adapter.addItems(result.bookingInfoRepList);
                // More remains while the server total exceeds the rows held: with 23 bookings,
                // pages end at 10 and 20 and each shows load more, but after 23 rows 23 > 23 is
                // false, so the row stays hidden.
                if (result.totalRowCount > adapter.getDataItemCount()){
                    adapter.showLoadMore();
                }
            }

            @Override
            public void onError(Exception ex) {
                // The loading row gives way to the error, shown above the list as a first load's is.
                adapter.hideLoading();
                ((TextView) findViewById(R.id.messageTextView)).setText(ex.getMessage());
            }
        });
        apiTask.execute();
    }

    /**
     * Fetches the first page from row 0 and, on success, replaces the whole list, so it serves
     * both the first load and a reload after re-sorting.
     */
    final void loadBookings(String sortKey) {

        final View progressBarWrapper = findViewById(R.id.progressBarWrapper);
        // The spinner stays up until the callback hides it on success or on error.
        progressBarWrapper.setVisibility(View.VISIBLE);

        MainApplication application = (MainApplication) getApplication();
        Call<BookingInfoListRep> call = application.getInvoiceApi().getBookings("CONFIRMED", null, 0, 10, sortKey);
        ApiCallTask<BookingInfoListRep> apiTask = new ApiCallTask<>(MyBookingsActivity.this, application, call);
        apiTask.setCallback(new ApiCallback<BookingInfoListRep>() {
            @Override
            public void onSuccess(BookingInfoListRep result) {
                // The title shows the server's total count, not the count of rows loaded.
                MyBookingsActivity.this.setTitle(result.totalRowCount + " bookings");
                progressBarWrapper.setVisibility(View.INVISIBLE);
                // setItems discards earlier rows, so a re-sort starts a fresh list instead of
                // mixing two orders.
                adapter.setItems(result.bookingInfoRepList);
                if (result.totalRowCount > adapter.getDataItemCount()){
                    adapter.showLoadMore();
                }

            }

            @Override
            public void onError(Exception ex) {
                progressBarWrapper.setVisibility(View.INVISIBLE);

                TextView textView = (TextView) findViewById(R.id.messageTextView);
                // A null exception still gets a visible message instead of an empty text view.
                if (ex != null)
                    textView.setText(ex.getMessage());
                else
                    textView.setText("Null exception");
            }
        });
        apiTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bookings);
        Toolbar actionbar = (Toolbar) findViewById(R.id.app_bar);
        actionbar.setSubtitle(Html.fromHtml("<small>" + getString(R.string.app_name) + "</small>"));

        setSupportActionBar(actionbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        // Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);

        MainApplication application = (MainApplication) getApplication();
        // The adapter starts empty; loadBookings fills it once the first response arrives.
        adapter = new BookingListAdapter(application, this, new ArrayList<>());

        RecyclerView myBookingListView = (RecyclerView)findViewById(R.id.myBookingListView);
        myBookingListView.setAdapter(adapter);
        myBookingListView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogHelper.showAlert(MyBookingsActivity.this, "Booking", "Because we have to select line items in the list to do more than view and export, the option to perform any action via the tapping of an item might be removed.");
            }
        });

        adapter.setOnLoadMoreListener(new BookingListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Reads the sortKey field at tap time, and the row count held becomes the next
                // start row, so later pages follow the current sort order.
                loadBookingsPage(adapter.getDataItemCount(), sortKey);
            }
        });

        // Starts the first page as soon as the screen is built.
        loadBookings(this.sortKey);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_bookings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_sort) {
            ChoiceDialog choiceDialog = new ChoiceDialog(MyBookingsActivity.this, "Order the list");
            // Keys and labels are matched by index, so both arrays must stay in the same order.
            final String[] keys = new String[]{
                    "departuredate", "bookingdate"
            };
            String[] labels = new String[]{
                    "By Departure Date", "By Booking Date"
            };
            choiceDialog.showChoices(labels, keys, new ChoiceDialog.OptionActionListener<String>() {
                @Override
                public void onOptionSelected(String option) {
                    // Storing the key in the field first makes load-more calls after the reload
                    // use the new order too.
                    sortKey = option;
                    loadBookings(sortKey);
                }
            });
            return true;
        } else if (id == R.id.action_export){
            // Export works on whatever the list holds at that moment, even if a load is still in
            // progress.
            exportBookings();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
