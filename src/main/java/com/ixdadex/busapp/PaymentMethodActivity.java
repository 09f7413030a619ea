/*
 * Shows the payment step for one booking, first as a progress screen while the logged-in user's
 * agent record is fetched, then through PaymentAgentCallback, which receives this activity, the
 * seat numbers and the booking id. On creation it also binds to Chrome's Custom Tabs service and
 * pre-warms it, keeping the client in a field until disconnect or destroy. showBookingSummary
 * builds the summary text from the BookingInfoRep held on MainApplication. Back and the toolbar up
 * arrow both go through confirmDismiss, which finishes with RESULT_CANCELED only after the user
 * agrees.
 */
package com.ixdadex.busapp;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.ixdadex.busapp.api.ApiCallTask;
import com.ixdadex.busapp.rest.models.AgentRep;
import com.ixdadex.busapp.rest.models.BookingInfoRep;
import com.ixdadex.busapp.tatlann.R;
import com.ixdadex.busapp.util.FontLoader;
import com.ixdadex.busapp.widgets.CustomFontTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;

public class PaymentMethodActivity extends ActionBarActivity {

    CustomFontTextView debitButton = null;

    //for chrome tab
    CustomTabsClient customTabsClient;
    /**
     * Package-visible so other code in the package can reach them; both are cleared when the
     * service disconnects and again in onDestroy.
     */
    CustomTabsSession customTabsSession;
    private CustomTabsServiceConnection chromeConnection;
    /**
     * Binding is asynchronous, so customTabsClient stays null until onCustomTabsServiceConnected
     * fires; code that uses it must check for null.
     */
    private void bindChromeService(){
        chromeConnection = new CustomTabsServiceConnection() {

            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                //Pre-warming
                customTabsClient = client;
                // Zero is the flags argument; warmup lets the browser start in the background
                // before a tab is opened.
                client.warmup(0L);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                customTabsClient = null;
                customTabsSession = null;
            }
        };

        //Binding operation
        CustomTabsClient.bindCustomTabsService(PaymentMethodActivity.this, "com.android.chrome", chromeConnection);
    }

    /**
     * Needs a layout holding bookingSummaryTextView and a complete BookingInfoRep on
     * MainApplication. Output looks like "A-B\nJan 05, 7:30 PM\nTraveller: X | Seat Numbers: [A1,
     * A2]\nTotal: 25000 MMK".
     */
    final void showBookingSummary(ArrayList<String> seatNumbers) {
        // Locale.ENGLISH keeps month names and AM/PM in English whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd", Locale.ENGLISH);
        SimpleDateFormat stf = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        TextView bookingSummaryTextView = (TextView)findViewById(R.id.bookingSummaryTextView);
        MainApplication app = ((MainApplication)getApplication());
        BookingInfoRep bookingInfo = app.getBookingInfo();
        boolean burmeseLocale = app.isBurmeseLocale();
        String sourceName = bookingInfo.subRouteRep.source.nameEN;
        // Burmese locale swaps in the nameMM value run through convertText; otherwise nameEN is
        // shown.
        if(burmeseLocale){
            sourceName = app.convertText(bookingInfo.subRouteRep.source.nameMM);
        }
        String destinationName = bookingInfo.subRouteRep.destination.nameEN;
        if(burmeseLocale){
            destinationName = app.convertText(bookingInfo.subRouteRep.destination.nameMM);
        }
        String date = sdf.format(bookingInfo.tripRep.scheduleRep.subRouteDepartureDateTime);
        String time = stf.format(bookingInfo.tripRep.scheduleRep.subRouteDepartureDateTime);
        // The int cast drops any fraction, so 25000.75 becomes "25000 MMK".
        String amount = (int)bookingInfo.totalAmount.amount + " MMK";

        StringBuilder sb = new StringBuilder();
        sb.append(sourceName).append("-").append(destinationName).append("\n");
        sb.append(date).append(", ").append(time).append("\n");
        sb.append("Traveller: ").append(com.ixdadex.busapp.util.NameFormatter.formatName(bookingInfo.primaryTraveller.name))
                .append(" | ");
        // ArrayList.toString supplies the brackets and commas, as in "[A1, A2]".
        sb.append("Seat Numbers: ").append(seatNumbers).append("\n");
        sb.append("Total: ").append(amount);

        bookingSummaryTextView.setText(sb.toString());
        bookingSummaryTextView.setTypeface(FontLoader.getTypeface(this, Typeface.NORMAL));
    }

    /**
     * Choosing "no" passes a null listener, which only closes the dialog and leaves the activity
     * open.
     */
    private void confirmDismiss() {
        new AlertDialog.Builder(PaymentMethodActivity.this)
                .setTitle("Dismiss the current selection?")
                .setMessage("Your current selection will be dismissed.")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // RESULT_CANCELED with an empty intent tells the caller the selection was
                        // dropped.
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }

                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back alone never closes the screen; only the
        // dialog's yes button finishes it.
        confirmDismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress layout stays until the agent call returns. PaymentAgentCallback then
        // swaps in the real layout.
        setContentView(R.layout.activity_progress);
        Toolbar toolbar = (Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bindChromeService();

        String bookingId = getIntent().getStringExtra("BOOKING_ID");
        getIntent().getDoubleExtra("BOOKING_AMOUNT", 0.0);
        // Raw ArrayList read from the intent; it is null when the extra is absent and is passed to
        // the callback unchanged.
        ArrayList seatNumbers = getIntent().getStringArrayListExtra("INTENT_KEY_SEAT_NUMBERS");

        // Initiate the call we are going to execute.
        final MainApplication application = (MainApplication)getApplication();
        // Requires a last logged-in user, since its agent id keys the request.
        Call call = application.getInvoiceApi().getAgent(application.getLastLoggedInUser().getAgentId());

        ApiCallTask<AgentRep> task = new ApiCallTask<AgentRep>(this, application, call);
        task.setCallback(new PaymentAgentCallback(this, seatNumbers, bookingId));
        task.execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_common, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unbinds only when a connection object was created in bindChromeService.
        if(chromeConnection != null){
            unbindService(chromeConnection);
            customTabsClient = null;
            customTabsSession = null;
            super.onDestroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        int id = item.getItemId();

        // The up arrow shares the back button's confirmation instead of navigating straight away.
        if (id == android.R.id.home) {
            confirmDismiss();
            consumed = true;
        }else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

}
