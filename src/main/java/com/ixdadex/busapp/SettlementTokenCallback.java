/*
 * Last step of the settlement flow: it builds the review URL from the payment endpoint, the number
 * of bookings being settled and the token. It then opens that URL in a custom tab bound to the
 * settlement activity's customTabsSession, using the app's primary color. All state comes from the
 * SettlementInvoiceCallback it is given; the HttpResponse argument is not read.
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
 * Handles the token reply for a settlement. It opens the settlement review page in a custom tab.
 */
class SettlementTokenCallback
  implements com.ixdadex.busapp.api.ResponseCallback<TokenRep>
{
  final SettlementInvoiceCallback invoiceCallback;

  SettlementTokenCallback
    (final SettlementInvoiceCallback invoiceCallback)
  {
    this.invoiceCallback = invoiceCallback;
  }

  @Override
  public void onResponse(TokenRep tokenRep, HttpResponse response) {
    // Dismissed first so the spinner does not sit over the tab or the alert.
    invoiceCallback.progressDialog.dismiss();
    String paymentEndPoint = invoiceCallback.application.getPaymentEndPoint();
    // num-bookings is the count of bookingInfoIdList entries, so an empty list gives 0.
    StringBuilder sb = new StringBuilder();
    // For three bookings this builds endpoint + "reviewsettlement?num-bookings=3&token=" + token.
    // The endpoint must end with "/".
    sb.append(paymentEndPoint).append("reviewsettlement").append("?")
      .append("num-bookings").append("=")
      .append(invoiceCallback.bookingInfoList.bookingInfoIdList.size())
      .append("&").append("token").append("=")
      .append(tokenRep.getToken());
    String urlStr = sb.toString();

    //for chrome tab
    CustomTabsIntent customTabsIntent =
      new CustomTabsIntent.Builder
        (invoiceCallback.activity.customTabsSession)
      .setToolbarColor
        (ContextCompat.getColor
          (invoiceCallback.activity, R.color.app_color_primary))
      .setShowTitle(false).build();
    customTabsIntent.launchUrl(invoiceCallback.activity, Uri.parse(urlStr));
  }

  @Override
  public void onError(Exception error) {
    // The progress dialog is dismissed before the alert so the message is not hidden behind it.
    invoiceCallback.progressDialog.dismiss();
    // The error goes to standard output and its stack trace to standard error before the alert is
    // shown.
    System.out.println(error);
    error.printStackTrace();
    AlertDialogHelper.showAlert (invoiceCallback.activity, "Payment Error", error.getMessage());
  }
}
