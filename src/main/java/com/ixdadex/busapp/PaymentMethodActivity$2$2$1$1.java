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
class PaymentMethodActivity$2$2$1$1
  implements com.ixdadex.busapp.api.ResponseCallback<TokenRep>
{
  final PaymentMethodActivity$2$2$1 outer;
  final MainApplication application;

  PaymentMethodActivity$2$2$1$1
    (final PaymentMethodActivity$2$2$1 outer,
     final MainApplication application)
  {
    this.outer = outer;
    this.application = application;
  }

  @Override
  public void onResponse
    (TokenRep tokenRep, HttpResponse response)
  {
    // The progress dialog is dismissed first on both paths, so it never stays over the tab or the
    // error alert.
    outer.progressDialog.dismiss();
    String paymentEndPoint = application.getPaymentEndPoint();
    // Concatenated directly, so the endpoint must already end with "/" for "reviewbooking" to form
    // its own path segment.
    String urlStr =
      paymentEndPoint + "reviewbooking?token=" + tokenRep.getToken();

    //for chrome tab
    CustomTabsIntent customTabsIntent =
      new CustomTabsIntent.Builder
        (outer.debitListener.callback.activity.customTabsSession)
      .setToolbarColor
        (ContextCompat.getColor
          (outer.debitListener.callback.activity, R.color.app_color_primary))
      .setShowTitle(false).build();
    customTabsIntent.launchUrl(outer.debitListener.callback.activity, Uri.parse(urlStr));
  }

  @Override
  public void onError(Exception error)
  {
    // The error message is shown to the user as the alert body.
    outer.progressDialog.dismiss();

    error.printStackTrace();
    AlertDialogHelper.showAlert
      (outer.debitListener.callback.activity, "Payment Error", error.getMessage());
  }
}
