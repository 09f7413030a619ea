/*
 * Shows one invoice that an earlier screen left in MainApplication, not one passed in the intent.
 * The invoice number, status and payment reference go into text views, and the line items become
 * rows of a RecyclerView table. The table has a header row, one row per line item, then a bank
 * fees row and a net amount row from the invoice's payment info. Each line's commission is its
 * gross amount minus its net amount, and every amount is shown as a whole number with thousands
 * grouping.
 */
package com.ixdadex.busapp;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.ixdadex.busapp.rest.models.InvoiceLineItemRep;
import com.ixdadex.busapp.rest.models.InvoiceRep;
import com.ixdadex.busapp.tatlann.R;
import com.ixdadex.busapp.widgets.InvoiceDetailsAdapter;
import com.ixdadex.busapp.widgets.InvoiceLineItemRow;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InvoiceDetailsActivity extends ActionBarActivity {

    /**
     * Groups thousands and shows no decimals, so 1234567.6 becomes "1,234,568"; DecimalFormat
     * rounds half-even by default.
     */
    private DecimalFormat amountFormat = new DecimalFormat("###,###");
    /**
     * Month abbreviation and day, in English whatever the app's locale, used for the paid-on
     * status text.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd", Locale.ENGLISH);

    // Keeps the first comma-separated part and everything from the fifth part on
    public String formatDescription(String strName) {
        // A null name yields an empty result.
        String returnFormat = "";

        if (strName != null) {
            // String.split drops trailing empty parts, so "A,B,,," yields only ["A", "B"].
            String[] strTokens = strName.split(",");
            if (strTokens != null) {
                if (strTokens[0] != null) {
                    returnFormat = strTokens[0].trim();
                }
                // Names with four or fewer parts keep only the first, so "A, B, C" becomes "A"
                // while "A, B, C, D, E, F" becomes "A, E, F".
                if (strTokens.length > 4 && strTokens[4] != null) {
                    returnFormat += ", " + strTokens[4].trim();
                    if (strTokens.length >= 5) {
                        // Appends the sixth part onward, each trimmed and joined with a comma and
                        // a space.
                        for (int i = 5; i < strTokens.length; ++i) {
                            returnFormat += ", " + strTokens[i].trim();
                        }
                    }
                }
            }
        }

        return returnFormat;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The invoice must have been stored with MainApplication.setInvoice before this screen
        // starts, and every field below is read from it.
        MainApplication app = (MainApplication) getApplication();
        InvoiceRep invoice = app.getInvoice();

        TextView invoiceNumberText = (TextView) this.findViewById(R.id.invoice_number);
        invoiceNumberText.setText("Invoice # " + (invoice.invoiceRefNumber));

        TextView statusText = (TextView) this.findViewById(R.id.invoice_status);
        String statusValue = invoice.invoiceStatus;
        // Only a PAID invoice replaces the raw status text with a paid-on line; any other status
        // is shown as it comes.
        if ("PAID".equals(invoice.invoiceStatus)) {
          statusValue = "Paid on " + (dateFormat.format(invoice.paidDateInString));
        }
        statusText.setText(statusValue);

        TextView referenceTextView = (TextView) this.findViewById(R.id.invoice_payment_reference);
        if (invoice.paymentReference != null) {
          referenceTextView.setText("Payment Ref: " + (invoice.paymentReference));
        }

        List<InvoiceLineItemRow> elements = new ArrayList<>();
        // Header row. Like the two summary rows below, it passes false and an empty raw
        // description, while item rows pass true and the unshortened description.
        elements.add(new InvoiceLineItemRow("Description", "Qty", "Net Amt", "Comm", "Amt", false, ""));

        double totalComm = 0;

        for (InvoiceLineItemRep line : invoice.invoiceItemRepList) {
            String description = formatDescription(line.itemDescription);
            String qty = String.valueOf(line.numberOfItem);
            String netAmount = amountFormat.format(line.netAmount.amount);
            // Commission is gross minus net, so an amount of 10500 with a net of 10000 gives
            // "500".
            String comm = amountFormat.format(line.amount.amount - line.netAmount.amount);
            totalComm = totalComm +  (line.amount.amount - line.netAmount.amount);
            String amount = amountFormat.format(line.amount.amount);

            elements.add(new InvoiceLineItemRow(description, qty, netAmount, comm, amount, true, line.itemDescription));
        }

        // Bank fees and net amount come from the invoice's payment info and are placed in the net
        // amount column.
        String bankFees = amountFormat.format(invoice.paymentInfoRep.paymentFee.amount);
        elements.add(new InvoiceLineItemRow("Bank Fees", "", bankFees,  "", "", false, ""));

        String netAmount = amountFormat.format(invoice.paymentInfoRep.netAmount.amount);
        elements.add(new InvoiceLineItemRow("Net Amount", "",
               netAmount,
                "", "", false, ""));

        RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.invoiceLineItemListView);
        InvoiceDetailsAdapter adapter = new InvoiceDetailsAdapter(app, this, elements);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_invoice_details, menu);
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
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
