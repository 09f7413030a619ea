/*
 * Starts a direct-debit payment for the one booking held by the shared PaymentAgentCallback. A
 * click shows a progress dialog and builds an invoice that lists only that booking, with payment
 * type CB_DD. It then runs createInvoice in an ApiCallTask. The dialog is passed down the callback
 * chain, which dismisses it either on failure or when the token reply arrives.
 */
package com.ixdadex.busapp;

import android.app.ProgressDialog;
import android.view.View;

import com.ixdadex.busapp.api.ApiCallTask;
import com.ixdadex.busapp.rest.models.InvoiceRep;
import com.ixdadex.busapp.rest.models.PaymentInfoRep;
import com.ixdadex.busapp.rest.models.PaymentType;
import com.ixdadex.busapp.widgets.CustomFontTextView;

import java.util.Collections;

/**
 * Click handler for the debit button: makes a CB_DD invoice for this booking, then
 * DebitInvoiceCallback asks for its payment token.
 */
class DebitClickListener implements View.OnClickListener {
    final PaymentAgentCallback callback;
    final CustomFontTextView payLaterView;

    DebitClickListener(PaymentAgentCallback callback, CustomFontTextView payLaterView) {
        this.callback = callback;
        this.payLaterView = payLaterView;
    }

    @Override
    public void onClick(View v) {
        MainApplication application = (MainApplication) callback.activity.getApplication();
        // The dialog is indeterminate (true) and is left open here; DebitInvoiceCallback dismisses
        // it on error, otherwise DebitTokenCallback does.
        ProgressDialog progressDialog = ProgressDialog.show(callback.activity, "Payment", "Initiating...", true);
        InvoiceRep invoice = new InvoiceRep();
        // singletonList gives a one-element list, so the invoice always covers exactly this
        // booking.
        invoice.bookingIdList = Collections.singletonList(callback.bookingId);
        invoice.paymentInfoRep = new PaymentInfoRep();
        invoice.paymentInfoRep.paymentType = PaymentType.CB_DD;

        ApiCallTask<InvoiceRep> task = new ApiCallTask<>(callback.activity, application,
                application.getInvoiceApi().createInvoice(invoice));
        task.setCallback(new DebitInvoiceCallback(this, progressDialog));
        task.execute();
    }
}
