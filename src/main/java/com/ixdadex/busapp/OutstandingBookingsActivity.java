/*
 * Shows unpaid bookings for the merchant, filtered by booking date or by departure date, with the
 * total due, the credit still available and a pay-now button that starts settlement.
 * loadBookingsFor starts a new selection, clears the list and loads its first page;
 * loadOutstandingBookings appends later pages of that same selection when the adapter's load-more
 * row is tapped. Each request remembers the DateSelection it was made for, and its reply is
 * dropped if the selection field has since been replaced. Tapping the info text opens a basis
 * choice and then a date picker that starts a new selection. A load error swaps the whole screen
 * for a message layout.
 */
package com.ixdadex.busapp;

import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdadex.busapp.export.SpreadsheetExporter;
import com.ixdadex.busapp.api.ApiCallTask;
import com.ixdadex.busapp.api.ApiCallback;
import com.ixdadex.busapp.rest.models.BookingInfoListRep;
import com.ixdadex.busapp.rest.models.BookingInfoRep;
import com.ixdadex.busapp.rest.models.CreditSummaryRep;
import com.ixdadex.busapp.tatlann.R;
import com.ixdadex.busapp.widgets.AlertDialogHelper;
import com.ixdadex.busapp.widgets.BookingListAdapter;
import com.ixdadex.busapp.widgets.ChoiceDialog;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

public class OutstandingBookingsActivity extends ActionBarActivity {

    /**
     * Filled in by the Custom Tabs connection callback once the service binds.
     */
    CustomTabsSession tabsSession;
    CustomTabsClient tabsClient;
    private CustomTabsServiceConnection tabsConnection;
    /**
     * Formats the date sent to the API as yyyy-MM-dd, so only the calendar day of a selected date
     * matters.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    BookingListAdapter adapter;
    /**
     * Written by the settle dialog before the date picker opens and read back when a date is set.
     */
    DateBasis dateBasis = DateBasis.BOOKING_DATE;
    private String sortKey= "bookingdate";
    Date selectedDate = null;
    /**
     * Used for both the first page and each appended page.
     */
    private int pageSize = 10;
    /**
     * Null until the first loadBookingsFor call, and replaced with a new object on every later
     * call; the reply callbacks compare references to it.
     */
    private DateSelection selection = null;


    /**
     * Appends the next page of the current selection; it assumes loadBookingsFor has already set
     * selection.
     */
    final void loadOutstandingBookings(){

        MainApplication application = (MainApplication) getApplication();
        Merchant merchant = application.getMerchant();
        String merchantOid = merchant.getOid();
        // The number of rows already held becomes the start row, so with ten per page the second
        // request starts at 10.
        int startRow = adapter.getDataItemCount();
        // Captured here so the reply can tell whether the user picked a new basis or date while
        // this page was loading.
        final DateSelection requested = selection;
        // The basis picks which of the two outstanding endpoints is called, both with the same
        // merchant, date and paging arguments.
        Call<BookingInfoListRep> call = selection.basis == DateBasis.BOOKING_DATE ?
                application.getInvoiceApi().getOutstandingByBookingDate(merchantOid, dateFormat.format(selection.date), startRow, pageSize, null) :
                application.getInvoiceApi().getOutstandingByDepartureDate(merchantOid, dateFormat.format(selection.date), startRow, pageSize, null);

        ApiCallTask<BookingInfoListRep> apiTask = new ApiCallTask<>(OutstandingBookingsActivity.this, application, call);
        apiTask.setCallback(new ApiCallback<BookingInfoListRep>() {
            @Override
            public void onSuccess(BookingInfoListRep result) {
                // A page of a selection that has since been replaced is dropped.
                if (requested != selection) {
                    return;
                }
                // Removes the loading row before the new page is appended.
                adapter.hideLoading();
                adapter.addItems(result.bookingInfoRepList);

                if (result.totalRowCount > adapter.getDataItemCount()){
                    adapter.showLoadMore();
                }
            }

            @Override
            public void onError(Exception ex) {
                // Replaces the whole content view, so the list, info text and balance views are no
                // longer on screen after a failed load.
                showLayout(R.layout.activity_message);

                TextView textView = (TextView) findViewById(R.id.messageTextView);
                if (ex != null)
                {
                    textView.setText(ex.getMessage());
                    AlertDialogHelper.showAlert(OutstandingBookingsActivity.this, "Outstanding Booking Error", ex.getMessage());
                }
                else
                    textView.setText("Null exception");
            }
        });
        apiTask.execute();
    }

    /**
     * Sets the content layout and then wires its own app_bar toolbar, which each layout must
     * contain, as the support action bar with the Up button.
     */
    private void showLayout(int layoutId){
        setContentView(layoutId);
        Toolbar actionbar = (Toolbar) findViewById(R.id.app_bar);
        actionbar.setSubtitle(Html.fromHtml("<small>" + getString(R.string.app_name) + "</small>"));
        setSupportActionBar(actionbar);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        // Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Starts a new selection for basis and baseDate: the list is cleared, a loading row shown and
     * the first page requested from row 0.
     */
    final void loadBookingsFor(final DateBasis basis, Date baseDate) {
        final String title;
        if (basis == DateBasis.BOOKING_DATE)
            title = "Booking Date By";
        else
            title = "Departure Date By";

        // Shown as short English month and day, for example "Mar 05", while the request uses the
        // full yyyy-MM-dd date.
        final String dateString = new SimpleDateFormat("MMM dd", Locale.ENGLISH).format(baseDate);
        final TextView infoView = (TextView)findViewById(R.id.infoMessageTextView);
        infoView.setText("Loading... | " + title + " " + dateString);

        final View balanceWrapper = findViewById(R.id.balanceInfoWrapper);
        // The balance area stays hidden until the first page for this selection arrives.
        balanceWrapper.setVisibility(View.GONE);

        // Clearing before the request keeps rows from an earlier selection out of the new list.
        adapter.setItems(new ArrayList());
        adapter.showLoading();

        MainApplication application = (MainApplication) getApplication();
        Merchant merchant = application.getMerchant();
        String merchantOid = merchant.getOid();

        Call<BookingInfoListRep> call = basis == DateBasis.BOOKING_DATE ?
                application.getInvoiceApi().getOutstandingByBookingDate(merchantOid, dateFormat.format(baseDate), 0, pageSize, null) :
                application.getInvoiceApi().getOutstandingByDepartureDate(merchantOid, dateFormat.format(baseDate), 0, pageSize, null);

        // A new object each time, so an older request still in flight no longer matches selection
        // when its reply arrives.
        selection = new DateSelection();
        selection.basis = basis;
        selection.date = baseDate;
        final DateSelection requested = selection;

        ApiCallTask<BookingInfoListRep> apiTask = new ApiCallTask<>(OutstandingBookingsActivity.this, application, call);
        apiTask.setCallback(new ApiCallback<BookingInfoListRep>() {
            @Override
            public void onSuccess(BookingInfoListRep result) {
                // The first page of a selection that has since been replaced is dropped.
                if (requested != selection) {
                    return;
                }
                adapter.hideLoading();

                // The count shown is the server total, which can exceed the ten rows on screen.
                int totalRows = result.totalRowCount;
                infoView.setText(totalRows + " Outstanding | " + title + " " + dateString);
                balanceWrapper.setVisibility(View.VISIBLE);
                // showResults may overwrite the info text just set when the page holds no
                // bookings.
                showResults(result);
                if (result.totalRowCount > adapter.getDataItemCount()){
                    adapter.showLoadMore();
                }
            }

            @Override
            public void onError(Exception ex) {
                showLayout(R.layout.activity_message);
                TextView textView = (TextView) findViewById(R.id.messageTextView);
                if (ex != null)
                {
                    textView.setText(ex.getMessage());
                    AlertDialogHelper.showAlert(OutstandingBookingsActivity.this, "Outstanding Booking Error", ex.getMessage());
                }
                else
                    textView.setText("Null exception");
            }
        });
        apiTask.execute();
    }

    /**
     * Fills the list, the due and available amounts and the pay-now action from a first page; an
     * empty page instead shows only the available amount in the info text.
     */
    private void showResults(BookingInfoListRep result)
    {

        MainApplication application = (MainApplication) getApplication();
        DecimalFormat commas = new DecimalFormat("###,###");
        // An empty first page leaves the adapter with the empty list set in loadBookingsFor.
        if (result.bookingInfoRepList.size() > 0) {
            adapter.setItems(result.bookingInfoRepList);
            TextView outstandingAmountText = (TextView) findViewById(R.id.outstanding_amount_text);
            TextView availableAmountText = (TextView) findViewById(R.id.available_amount_text);
            CreditSummaryRep depositAccount = result.depositAccountRep;
            // Available is deposit plus credit limit minus used amount, for example 500,000 +
            // 200,000 − 150,000 = 550,000; without a deposit account it is 0.
            double availableAmount = depositAccount != null
                    ? depositAccount.depositAmount.amount + depositAccount.creditLimit.amount - depositAccount.usedAmount.amount
                    : 0;
            // The "###,###" pattern groups thousands and prints no decimals, so 1234567.6 is shown
            // as 1,234,568.
            outstandingAmountText.setText("Due: " + commas.format(result.totalAmount));
            availableAmountText.setText("You have " + commas.format(availableAmount) + " available.");

            // The amount passed on is the server's total due for the whole selection, not the sum
            // of the rows loaded.
            final double payMMK = result.totalAmount;

            Button payNowButton = (Button) findViewById(R.id.pay_now_button);
            payNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole first-page result is stored on the application object for the
                    // settlement screen, alongside the amount sent as the BOOKING_AMOUNT extra.
                    application.setBookingInfoList(result);
                    Intent intent = new Intent(OutstandingBookingsActivity.this, PaymentMethodSettlementActivity.class);
                    intent.putExtra("BOOKING_AMOUNT", payMMK);
                    startActivity(intent);
                }
            });
        } else {
            // The empty case uses the same available-amount formula, falling back to 0 when there
            // is no deposit account.
            double availableAmount = 0;
            CreditSummaryRep depositAccount = result.depositAccountRep;

            if (depositAccount != null)
                availableAmount = depositAccount.depositAmount.amount + depositAccount.creditLimit.amount - depositAccount.usedAmount.amount;

            TextView infoMessage = (TextView) findViewById(R.id.infoMessageTextView);
            // This replaces the count text that the caller had just set in the info view.
            infoMessage.setText("No outstanding bookings. \nAvail(MMK): " + commas.format(availableAmount));

            final View balanceWrapper = findViewById(R.id.balanceInfoWrapper);

            // With nothing to pay, the due amount and pay-now button stay hidden.
            balanceWrapper.setVisibility(View.GONE);
        }


    }


    /**
     * Asks for a basis, then for a date that defaults to today, and starts a new selection with
     * both.
     */
    final void showSettleDialog(){
        HashMap<DateBasis, String> choices = new HashMap<>();
        choices.put(DateBasis.BOOKING_DATE, "Booking Date");
        choices.put(DateBasis.DEPARTURE_DATE, "Departure Date");

        ChoiceDialog choiceDialog = new ChoiceDialog(this, "Settle Outstanding Bookings By");
        choiceDialog.showMappedChoices(choices, new ChoiceDialog.OptionActionListener<DateBasis>() {
            @Override
            public void onOptionSelected(DateBasis option) {
                // Stored in the field because the date listener below reads dateBasis only when a
                // date is set.
                dateBasis = option;
                Calendar cal = Calendar.getInstance();

                final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar cal = Calendar.getInstance();
                        // DatePicker months are zero-based like Calendar's, so they pass straight
                        // through; the time of day stays at now, which the yyyy-MM-dd format
                        // drops.
                        cal.set(year, monthOfYear, dayOfMonth);
                        Date date = cal.getTime();
                        loadBookingsFor(dateBasis, date);
                    }
                };
                // Opens on today's year, month and day.
                DatePickerDialog datePickerDialog = new DatePickerDialog(OutstandingBookingsActivity.this, dateSetListener,
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLayout(R.layout.activity_outstanding_bookings);
        MainApplication application = (MainApplication) getApplication();

        // Binds to the Custom Tabs service and keeps the client and a new session once it
        // connects; the client is cleared again if the service disconnects.
        tabsConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                tabsClient = client;

                tabsSession = client.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                tabsClient = null;
            }
        };

        // Bound here in onCreate and unbound in onDestroy.
        CustomTabsClient.bindCustomTabsService(this, "com.android.chrome", tabsConnection);

        // Built after showLayout so the list view it is attached to is in the current layout.
        adapter = new BookingListAdapter(application, this, new ArrayList<>());
        RecyclerView myBookingListView = (RecyclerView)findViewById(R.id.myBookingListView);


        myBookingListView.setAdapter(adapter);
        myBookingListView.setLayoutManager(new LinearLayoutManager(this));

        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogHelper.showAlert(OutstandingBookingsActivity.this, "Booking", "Because we have to select line items in the list to do more than view and export, the option to perform any action via the tapping of an item might be removed.");
            }
        });

        // Each tap on load more appends a page of whatever selection is current at that moment.
        adapter.setOnLoadMoreListener(new BookingListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadOutstandingBookings();
            }
        });

        TextView infoMessageTextView = (TextView) findViewById(R.id.infoMessageTextView);
        // The info text doubles as the control for choosing a new basis and date.
        infoMessageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettleDialog();
            }
        });

        // The screen opens on outstanding bookings by booking date for today.
        loadBookingsFor(DateBasis.BOOKING_DATE, Calendar.getInstance().getTime());
    }


    /**
     * Exports only the booking rows that have been loaded, in the same way as the bookings list
     * screen.
     */
    private void exportOutstanding(){
        List items = adapter.getItems();
        // cast to booking rep
        List<BookingInfoRep> bookingInfoReps = new ArrayList<>();
        for(Object item: items){
            if (item instanceof BookingInfoRep){
                bookingInfoReps.add((BookingInfoRep) item);
            }
        }
        TextView titleView = (TextView) findViewById(R.id.infoMessageTextView);
        // The header reuses the info text, so it carries the count, basis and date shown, or
        // "Loading..." if a load is in progress. After a failed load the message layout has no
        // info text, and the header is the app name alone.
        String header = getResources().getString(R.string.app_name) + (titleView != null ? " - " + titleView.getText().toString() : "");
        try {
            File file = SpreadsheetExporter.exportToFile(bookingInfoReps, "data-export.xls");
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);

            intent.setType("application/vnd.ms-excel");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, header);
            intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(intent);
        } catch (IOException ex){
            Toast.makeText(this, "Error Occurred", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_common_export, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Custom Tabs binding made in onCreate.
        unbindService(tabsConnection);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The export item is the only menu action handled here; every other item goes to the
        // superclass.
        if (id == R.id.action_export){
            exportOutstanding();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
