/*
 * Last step of the debit flow: it builds the review-page URL from the payment endpoint and the
 * token, then opens it in a custom tab. The tab is tied to the activity's customTabsSession and
 * uses the app's primary color. It reaches the activity through
 * invoiceCallback.debitListener.callback, so it depends on the chain that DebitClickListener and
 * DebitInvoiceCallback build. The HttpResponse argument is not read.
 */
package com.ixdadex.busapp;

import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;

import network.HttpResponse;

import com.ixdadex.busapp.rest.models.TokenRep;
import com.ixdadex.busapp.tatlann.R;
import com.ixdadex.busapp.widgets.AlertDialogHelper;

/**
 * Handles the token reply for a debit payment. It opens the booking review page in a custom tab.
 */
class DebitTokenCallback
  implements com.ixdadex.busapp.api.ResponseCallback<TokenRep>
{
  final DebitInvoiceCallback invoiceCallback;
  final MainApplication application;

  DebitTokenCallback
    (final DebitInvoiceCallback invoiceCallback,
     final MainApplication application)
  {
    this.invoiceCallback = invoiceCallback;
    this.application = application;
  }

  @Override
  public void onResponse
    (TokenRep tokenRep, HttpResponse response)
  {
    // The progress dialog is dismissed first on both paths, so it never stays over the tab or the
    // error alert.
    invoiceCallback.progressDialog.dismiss();
    String paymentEndPoint = application.getPaymentEndPoint();
    // Concatenated directly, so the endpoint must already end with "/" for "reviewbooking" to form
    // its own path segment.
    String urlStr =
      paymentEndPoint + "reviewbooking?token=" + tokenRep.getToken();

    //for chrome tab
    CustomTabsIntent customTabsIntent =
      new CustomTabsIntent.Builder
        (invoiceCallback.debitListener.callback.activity.customTabsSession)
      .setToolbarColor
        (ContextCompat.getColor
          (invoiceCallback.debitListener.callback.activity, R.color.app_color_primary))
      .setShowTitle(false).build();
    // The method ends once the page is launched; this class gets no result back from the page.
    customTabsIntent.launchUrl(invoiceCallback.debitListener.callback.activity, Uri.parse(urlStr));
  }

  @Override
  public void onError(Exception error)
  {
    // The error message is shown to the user as the alert body.
    invoiceCallback.progressDialog.dismiss();

    // The stack trace goes to standard error as well as being shown in the alert.
    error.printStackTrace();
    AlertDialogHelper.showAlert
      (invoiceCallback.debitListener.callback.activity, "Payment Error", error.getMessage());
  }
}
