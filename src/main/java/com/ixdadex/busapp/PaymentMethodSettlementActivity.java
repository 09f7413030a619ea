/*
 * Shows the amount to settle, taken from the BOOKING_AMOUNT extra, and on a tap of the debit
 * button creates one invoice covering every booking id in the BookingInfoListRep stored on
 * MainApplication. generateInvoice shows a progress dialog, posts the invoice through ApiCallTask
 * and hands the dialog, the application and the booking list to SettlementInvoiceCallback to
 * handle the result. As in the single-booking payment screen, it binds to Chrome's Custom Tabs
 * service on creation and unbinds on destroy.
 */
package com.ixdadex.busapp;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdadex.busapp.api.ApiCallTask;
import com.ixdadex.busapp.rest.models.BookingInfoListRep;
import com.ixdadex.busapp.rest.models.CreditSummaryRep;
import com.ixdadex.busapp.rest.models.InvoiceRep;
import com.ixdadex.busapp.rest.models.PaymentInfoRep;
import com.ixdadex.busapp.rest.models.PaymentType;
import com.ixdadex.busapp.tatlann.R;
import com.ixdadex.busapp.widgets.CustomFontTextView;

import java.text.DecimalFormat;

import retrofit2.Call;

public class PaymentMethodSettlementActivity extends ActionBarActivity {

    //for chrome tab
    CustomTabsClient customTabsClient;
    /**
     * Set on service connect and cleared on disconnect or destroy.
     */
    CustomTabsSession customTabsSession;
    private CustomTabsServiceConnection chromeConnection;
    private CustomFontTextView debitButton = null;

    /**
     * Asynchronous: customTabsClient is null until the connected callback runs.
     */
    private void bindChromeService(){
        chromeConnection = new CustomTabsServiceConnection() {

            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                //Pre-warming
                customTabsClient = client;
                client.warmup(0L);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                customTabsClient = null;
                customTabsSession = null;
            }
        };

        //Binding operation
        CustomTabsClient.bindCustomTabsService(PaymentMethodSettlementActivity.this, "com.android.chrome", chromeConnection);
    }

    /**
     * The invoice carries CB_DD as its payment type and every id from
     * bookingInfoList.bookingInfoIdList.
     */
    public void generateInvoice(final BookingInfoListRep bookingInfoList, int paymentType){
        final MainApplication application = (MainApplication)getApplication();
        // Indeterminate progress dialog; it is handed to SettlementInvoiceCallback along with the
        // booking list.
        final ProgressDialog pd = ProgressDialog.show(PaymentMethodSettlementActivity.this, "Payment", "Initiating...", true);
        InvoiceRep invoice = new InvoiceRep();
        invoice.bookingIdList = bookingInfoList.bookingInfoIdList;
        invoice.paymentInfoRep = new PaymentInfoRep();
        invoice.paymentInfoRep.paymentType = PaymentType.CB_DD;

        // size() needs a non-null id list; the toast shows how many bookings the invoice covers.
        Toast.makeText(PaymentMethodSettlementActivity.this, "Going to generate invoice. Bookings : "+invoice.bookingIdList.size(), Toast.LENGTH_LONG).show();

        Call call = application.getInvoiceApi().createInvoice(invoice);

        ApiCallTask task = new ApiCallTask<>
          (PaymentMethodSettlementActivity.this, application, call);
        // Callback is attached before execute so the result has somewhere to go.
        task.setCallback(new SettlementInvoiceCallback(PaymentMethodSettlementActivity.this, pd, application, bookingInfoList));

        task.execute();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method_settlement);
        Toolbar toolbar = (Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bindChromeService();

        // Defaults to 0.0 when the extra is missing, which shows "MMK 0".
        double bookingAmount = getIntent().getDoubleExtra("BOOKING_AMOUNT", 0.0);
        MainApplication application = (MainApplication)this.getApplication();
        BookingInfoListRep bookingInfoList = application.getBookingInfoList();
        CreditSummaryRep depositAccountRep = bookingInfoList.depositAccountRep;

        // Groups thousands and drops the fraction with half-even rounding: 125000.0 gives
        // "125,000" and 1234.5 gives "1,234".
        DecimalFormat df = new DecimalFormat("###,###");

        TextView messageTextView = (TextView)findViewById(R.id.paymentInfoMessage);
        messageTextView.setText("To settle, pay amount: MMK "+df.format(bookingAmount));

        debitButton = (CustomFontTextView) findViewById(R.id.debit2);
        debitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Reuses the same BookingInfoListRep read when the screen was built.
              generateInvoice(bookingInfoList, 1);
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
    protected void onDestroy() {
        // Unbinds only when bindChromeService created a connection.
        if(chromeConnection != null){
            unbindService(chromeConnection);
            customTabsClient = null;
            customTabsSession = null;
            super.onDestroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here, so the up arrow falls to the default behaviour with no
        // confirmation.
        return super.onOptionsItemSelected(item);
    }

}
