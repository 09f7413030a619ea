/*
 * Settlement counterpart of DebitInvoiceCallback. When the invoice is created, it requests a
 * payment token for the returned invoice id and passes itself to SettlementTokenCallback. That
 * class reads this object's activity, application, progress dialog and booking list. The progress
 * dialog stays open unless invoice creation fails; then it is dismissed and the error message is
 * shown.
 */
package com.ixdadex.busapp;

import android.app.ProgressDialog;

import com.ixdadex.busapp.api.ApiCallTask;
import com.ixdadex.busapp.api.ApiCallback;
import com.ixdadex.busapp.rest.models.BookingInfoListRep;
import com.ixdadex.busapp.rest.models.InvoiceRep;
import com.ixdadex.busapp.rest.models.TokenRep;
import com.ixdadex.busapp.widgets.AlertDialogHelper;

/**
 * The settlement invoice is made: asks the payment server for its token, which
 * SettlementTokenCallback opens.
 */
class SettlementInvoiceCallback implements ApiCallback<InvoiceRep> {
    final PaymentMethodSettlementActivity activity;
    final ProgressDialog progressDialog;
    final MainApplication application;
    /**
     * Only the size of its id list is used later, as the num-bookings value in the review URL.
     */
    final BookingInfoListRep bookingInfoList;

    SettlementInvoiceCallback(PaymentMethodSettlementActivity activity, ProgressDialog progressDialog,
                              MainApplication application, BookingInfoListRep bookingInfoList) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.application = application;
        this.bookingInfoList = bookingInfoList;
    }

    @Override
    public void onSuccess(InvoiceRep invoice) {
        ApiCallTask<TokenRep> task = new ApiCallTask<>(activity, application,
                application.getPaymentApi().getPaymentToken(invoice.id));
        task.setCallback(new SettlementTokenCallback(this));
        task.execute();
    }

    @Override
    public void onError(Exception error) {
        progressDialog.dismiss();
        AlertDialogHelper.showAlert(activity, "Payment Error", error.getMessage());
    }
}
