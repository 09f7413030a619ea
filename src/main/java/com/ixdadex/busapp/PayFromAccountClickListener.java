/*
 * Shows a confirmation dialog before paying from the agent's account. The amount and its format
 * come from PaymentAgentCallback, and the dialog text is built from a layout and a string
 * resource. Both payment buttons stay disabled until the user answers. Yes hands this listener to
 * PayFromAccountConfirmListener, which reads its callback and payLaterView; no re-enables the
 * buttons here.
 */
package com.ixdadex.busapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdadex.busapp.tatlann.R;
import com.ixdadex.busapp.widgets.CustomFontTextView;

import java.text.DecimalFormat;

/**
 * Click handler for the pay-later button. It asks for confirmation before paying from the agent's
 * account.
 */
class PayFromAccountClickListener
  implements View.OnClickListener
{
  final PaymentAgentCallback callback;
  final DecimalFormat amountFormat;
  final CustomFontTextView payLaterView;
  final double amount;

  PayFromAccountClickListener
    (final PaymentAgentCallback callback,
     final CustomFontTextView payLaterView,
     final DecimalFormat amountFormat,
     final double amount)
  {
    this.callback = callback;
     this.payLaterView = payLaterView;
     this.amountFormat = amountFormat;
     this.amount = amount;
  }

  @Override
  public void onClick(final View v)
  {
    // Both payment buttons are disabled while the dialog is open, so a second tap cannot start
    // another payment.
    payLaterView.setEnabled(false);
    // This relies on PaymentAgentCallback having assigned activity.debitButton. It does so in the
    // same onSuccess that installs this listener, before any click can happen.
    callback.activity.debitButton.setEnabled(false);
    
    LayoutInflater inflater = callback.activity.getLayoutInflater();
    // Inflated with a null parent because the dialog attaches the view through setView.
    View dialogView = inflater.inflate(R.layout.dialog_confirm_pay_later, null);
    CustomFontTextView messageTextView = (CustomFontTextView) dialogView.findViewById(R.id.message);
    // amountFormat is "###,###", so 1234567 shows as "1,234,567".
    messageTextView.setText(callback.activity.getString(R.string.label_confirm_pay_from_account, amountFormat.format(amount)));
    
    // The dialog is not cancelable, so back or an outside tap cannot close it while the buttons
    // are still disabled; only yes or no ends it.
    new AlertDialog.Builder(callback.activity)
        .setTitle("Confirm Payment.")
        .setView(dialogView)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton
         (android.R.string.yes,
           new PayFromAccountConfirmListener(this)
         )
       .setNegativeButton
         (
           android.R.string.no,
           new DialogInterface.OnClickListener()
           {
             // Declining re-enables both buttons so the user can pick again.
             public void onClick(DialogInterface dialog, int which)
             {
               payLaterView.setEnabled(true);
               callback.activity.debitButton.setEnabled(true);
             }
           }
         )
       .setCancelable(false)
       .show();
  }
}
