/*
 * Shows payment details for an invoice passed in the intent and opens a web page for it when the
 * user submits payment. Leaving by Back or by the Up button first asks for confirmation, and only
 * a "yes" closes the screen with a canceled result.
 */
package com.ixdadex.busapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.ixdadex.busapp.tatlann.R;

public class PaymentInfoActivity extends ActionBarActivity {


    /**
     * Choosing "no" only closes the dialog and leaves the screen open.
     */
    private void confirmDismiss(){
        new AlertDialog.Builder(this)
                .setTitle("Dismiss the current selection?")
                .setMessage("Your current selection will be dismissed.")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    // The screen closes with RESULT_CANCELED, so a caller waiting for a result
                    // receives a cancel.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                        setResult(Activity.RESULT_CANCELED);
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Back does not close the screen directly; it goes through the same confirmation as Up.
     */
    @Override
    public void onBackPressed() {
        confirmDismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_info);
        Toolbar actionbar = (Toolbar) findViewById(R.id.app_bar);
        actionbar.setSubtitle(Html.fromHtml("<small>" + getString(R.string.app_name) + "</small>"));
        setSupportActionBar(actionbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        // Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);

        // Missing extras read as null, and invoiceId is then passed on as null.
        String bookingId = getIntent().getStringExtra("BOOKING_ID");
        final String invoiceId = getIntent().getStringExtra("INVOICE_ID");
        final String paymentTransactionId = getIntent().getStringExtra("INTENT_KEY_PAYMENT_TRANSACTION_ID");
        Button submitPayment = (Button) findViewById(R.id.submitPayment);
        submitPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web view gets only the invoice id; each tap opens a new web view screen.
                startActivity(new Intent(PaymentInfoActivity.this, WebViewActivity.class).putExtra("INVOICE_ID", invoiceId));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_payment_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without doing anything.
            return true;
        } else if (id == android.R.id.home) {
            // Up is handled here instead of by the superclass, so it also asks before leaving.
            confirmDismiss();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
