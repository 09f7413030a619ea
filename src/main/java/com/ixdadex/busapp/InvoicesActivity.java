/*
 * Lists the logged-in agent's invoices page by page, optionally filtered to one day picked from
 * the action bar. Every load goes through loadInvoices, which shows a loading state, asks the
 * invoice API for a page of five and appends the result to the adapter. The chosen day lives in
 * selectedDate. The date dialog sets or clears it, and the adapter's pagination callback reads it,
 * so later pages keep the same filter. Choosing or clearing a date reloads from page 0.
 */
package com.ixdadex.busapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;

import com.ixdadex.busapp.rest.models.InvoiceListRep;
import com.ixdadex.busapp.api.ApiCallTask;
import com.ixdadex.busapp.tatlann.R;
import com.ixdadex.busapp.widgets.InvoicesAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;

public class InvoicesActivity extends ActionBarActivity {

    InvoicesAdapter invoicesAdapter;
    /**
     * Date format for the filter value sent to the server, fixed to English so the text does not
     * depend on the app locale.
     */
    private SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * Null means no date filter.
     */
    Date selectedDate = null;

    /**
     * Requires a saved logged-in user; that user's id is sent as the agent id.
     */
    final String getAgentId() {
        MainApplication app = (MainApplication) this.getApplication();
        return app.getLastLoggedInUser().getUserId();
    }

    final void loadInvoices(int page, String agentId, Date date) {
        invoicesAdapter.showLoading();
        // Stays null when no date is chosen.
        String actualDate = null;
        if (date != null) {
          actualDate = isoDateFormat.format(date);
        }
        MainApplication app = (MainApplication) this.getApplication();
        // The page number comes from the caller and the page size is fixed at 5.
        Call<InvoiceListRep> apiCall = app.getInvoiceApi().getInvoices(agentId, actualDate, page, 5);
        ApiCallTask<InvoiceListRep> task = new ApiCallTask<>(this, app, apiCall);
        task.setCallback(new ApiCallTask.Callback<InvoiceListRep>() {
            @Override
            public void onSuccess(InvoiceListRep result) {
                invoicesAdapter.addInvoices(result);
            }
        });

        task.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoices);

        final MainApplication app = (MainApplication) this.getApplication();

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setSubtitle(Html.fromHtml("<small>" + getString(R.string.app_name) + "</small>"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The adapter must exist before loadInvoices runs, because loading starts by calling
        // showLoading on it.
        invoicesAdapter = new InvoicesAdapter(app, this, new ArrayList<>());
        RecyclerView invoicesRecyclerView = (RecyclerView) this.findViewById(R.id.invoicesRecyclerView);
        invoicesRecyclerView.setAdapter(invoicesAdapter);
        invoicesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        invoicesAdapter.init();

        // Loads the first page without a date filter; the pagination listener then asks for later
        // pages with whatever date is selected at that moment.
        loadInvoices(0, getAgentId(), null);
        invoicesAdapter.setPaginationListener(new InvoicesAdapter.PaginationListener() {
            @Override
            public void loadMore(int pageNo) {
                loadInvoices(pageNo, getAgentId(), selectedDate);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_invoices, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_change_date) {
            // The picker opens on the selected date, or on today when none is set.
            Calendar calendar = Calendar.getInstance();
            if (selectedDate != null) {
                calendar.setTime(selectedDate);
            }
            final int year = calendar.get(Calendar.YEAR);
            final int month = calendar.get(Calendar.MONTH);
            final int day = calendar.get(Calendar.DAY_OF_MONTH);

            // The date-set callback only logs; the real handling is in the two buttons set below,
            // which take the dialog's positive and negative button slots.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Log.d("DATE", "Year: " + year + " Month: "  + monthOfYear + " Day: " + dayOfMonth);
                }
            }, year, month, day);
            datePickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Select", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The picked values are read from the dialog's DatePicker. Calendar and
                    // DatePicker both count months from 0, so the month passes through unchanged.
                    DatePickerDialog datePicker = (DatePickerDialog) dialog;
                    // cal starts at the current time and only its day is changed; the time of day
                    // is dropped later when loadInvoices formats the date as yyyy-MM-dd.
                    Calendar cal = Calendar.getInstance();
                    cal.set(datePicker.getDatePicker().getYear(), datePicker.getDatePicker().getMonth(), datePicker.getDatePicker().getDayOfMonth());

                    // The menu title shows weekday, month, day and year in the default locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd yyyy");
                    item.setTitle(sdf.format(cal.getTime()));
                    selectedDate = cal.getTime();

                    // A new date reloads from page 0.
                    loadInvoices(0, getAgentId(),  selectedDate);

                }
            });
            datePickerDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Unset Date", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing the date resets the title and reloads page 0 without a filter.
                    item.setTitle("Select Date");
                    selectedDate = null;

                    loadInvoices(0, getAgentId(), null);
                }
            });
            datePickerDialog.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
