/*
 * Turns the loaded agent account into the payment screen for one booking. onSuccess swaps in the
 * payment layout and shows the booking summary for the seat numbers. It then works out the credit
 * still available and wires both payment buttons, passing itself to their listeners so they can
 * reach the activity and the booking id. onFailure swaps in the message layout instead. Both paths
 * replace the current layout, so setContentView must run before any findViewById on the new views.
 */
package com.ixdadex.busapp;

import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.widget.TextView;

import com.ixdadex.busapp.rest.models.AgentRep;
import com.ixdadex.busapp.tatlann.R;
import com.ixdadex.busapp.widgets.CustomFontTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Handles the agent load for PaymentMethodActivity. On success it builds the payment screen; on
 * failure it shows a message layout.
 */
class PaymentAgentCallback
  implements com.ixdadex.busapp.api.ApiCallback<AgentRep>
{
  final PaymentMethodActivity activity;
  /**
   * A raw ArrayList passed straight to showBookingSummary; its element type is not checked here.
   */
  final ArrayList seatNumbers;
  final String bookingId;

  PaymentAgentCallback(PaymentMethodActivity activity, ArrayList seatNumbers, String bookingId) {
      this.activity = activity;
      this.seatNumbers = seatNumbers;
      this.bookingId = bookingId;
  }

  @Override
  public void onSuccess(AgentRep agent) {
      // Replaces the progress layout, so the toolbar and up button are set again on the new views.
      activity.setContentView(R.layout.activity_payment_method);
      Toolbar toolbar = (Toolbar)activity.findViewById(R.id.app_bar);
      // The app name is wrapped in small tags and parsed as HTML, so the subtitle renders smaller
      // than the title.
      toolbar.setSubtitle(Html.fromHtml("<small>" + activity.getString(R.string.app_name) + "</small>"));
      activity.setSupportActionBar(toolbar);
      // getSupportActionBar is non-null here because setSupportActionBar was just called with the
      // toolbar.
      activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      activity.showBookingSummary(seatNumbers);

      // Each amount is read from a nested object; if any of them is null, this fails with a
      // NullPointerException before any button is set up.
      double depositAmount = agent.depositAmount.amount;
      double creditLimit = agent.creditLimit.amount;
      double usedAmount = agent.usedAmount.amount;
      // Credit still usable is deposit plus credit limit minus what is used: 100000 + 50000 −
      // 30000 = 120000, shown as "120,000". A negative result shows with a leading minus.
      double creditAvailable = depositAmount + creditLimit - usedAmount;
      // Shared with the pay-later listener so its confirmation uses the same whole-number
      // grouping.
      DecimalFormat df = new DecimalFormat("###,###");
      String availableCreditStr = df.format(creditAvailable);

      CustomFontTextView paylaterButton = (CustomFontTextView) activity.findViewById(R.id.paylater);

      // The string resource takes the formatted credit as its format argument.
      paylaterButton.setText(activity.getString(R.string.label_pay_from_account, availableCreditStr));

      paylaterButton.setOnClickListener
        (new PayFromAccountClickListener
          (this, paylaterButton, df, creditAvailable));

      // Stored on the activity because the pay-later listener reads it at click time to disable
      // and re-enable it.
      activity.debitButton = (CustomFontTextView) activity.findViewById(R.id.debit2);
      activity.debitButton.setOnClickListener(new DebitClickListener(this, paylaterButton));
  }

  @Override
  public void onFailure(Exception error) {
      activity.setContentView(R.layout.activity_message);
      Toolbar toolbar = (Toolbar)activity.findViewById(R.id.app_bar);
      activity.setSupportActionBar(toolbar);
      activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      TextView messageTextView = (TextView)activity.findViewById(R.id.messageTextView);
      // A null error shows the fixed text "Null exception" instead of failing on getMessage.
      if(error != null){
          messageTextView.setText(error.getMessage());
      }else{
          messageTextView.setText("Null exception");
      }
  }
}
