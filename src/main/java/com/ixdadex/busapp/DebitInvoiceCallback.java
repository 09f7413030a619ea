/*
 * Second step of the debit flow. Once createInvoice succeeds, it requests a payment token for the
 * returned invoice id and passes itself to DebitTokenCallback, which reads its progress dialog and
 * listener chain. The dialog from DebitClickListener stays open through this step and is dismissed
 * here only when invoice creation fails.
 */
package com.ixdadex.busapp;

import android.app.ProgressDialog;

import com.ixdadex.busapp.api.ApiCallTask;
import com.ixdadex.busapp.api.ApiCallback;
import com.ixdadex.busapp.rest.models.InvoiceRep;
import com.ixdadex.busapp.rest.models.TokenRep;
import com.ixdadex.busapp.widgets.AlertDialogHelper;

/**
 * The debit invoice is made: asks the payment server for its token, which
 * DebitTokenCallback opens.
 */
class DebitInvoiceCallback implements ApiCallback<InvoiceRep> {
    final DebitClickListener debitListener;
    final ProgressDialog progressDialog;

    DebitInvoiceCallback(DebitClickListener debitListener, ProgressDialog progressDialog) {
        this.debitListener = debitListener;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onSuccess(InvoiceRep invoice) {
        PaymentMethodActivity activity = debitListener.callback.activity;
        MainApplication application = (MainApplication) activity.getApplication();
        // The id comes from the server's reply, not from the request object built in
        // DebitClickListener, so the token belongs to the invoice the server actually created.
        ApiCallTask<TokenRep> task = new ApiCallTask<>(activity, application,
                application.getPaymentApi().getPaymentToken(invoice.id));
        task.setCallback(new DebitTokenCallback(this, application));
        task.execute();
    }

    @Override
    public void onError(Exception error) {
        progressDialog.dismiss();
        // The activity is reached through the click listener's PaymentAgentCallback; there is no
        // direct reference to it here.
        AlertDialogHelper.showAlert(debitListener.callback.activity, "Payment Error", error.getMessage());
    }
}
