package com.ixdadex.busapp;

import android.app.ProgressDialog;

import com.ixdadex.busapp.api.ApiCallTask;
import com.ixdadex.busapp.api.ApiCallback;
import com.ixdadex.busapp.rest.models.InvoiceRep;
import com.ixdadex.busapp.rest.models.TokenRep;
import com.ixdadex.busapp.widgets.AlertDialogHelper;

/**
 * The debit invoice is made: asks the payment server for its token, which
 * PaymentMethodActivity$2$2$1$1 opens.
 */
class PaymentMethodActivity$2$2$1 implements ApiCallback<InvoiceRep> {
    final PaymentMethodActivity$2$2 debitListener;
    final ProgressDialog progressDialog;

    PaymentMethodActivity$2$2$1(PaymentMethodActivity$2$2 debitListener, ProgressDialog progressDialog) {
        this.debitListener = debitListener;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onSuccess(InvoiceRep invoice) {
        PaymentMethodActivity activity = debitListener.callback.activity;
        MainApplication application = (MainApplication) activity.getApplication();
        ApiCallTask<TokenRep> task = new ApiCallTask<>(activity, application,
                application.getPaymentApi().getPaymentToken(invoice.id));
        task.setCallback(new PaymentMethodActivity$2$2$1$1(this, application));
        task.execute();
    }

    @Override
    public void onError(Exception error) {
        progressDialog.dismiss();
        AlertDialogHelper.showAlert(debitListener.callback.activity, "Payment Error", error.getMessage());
    }
}
