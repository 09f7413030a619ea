/*
 * Sends payFromAccount for the booking id held by the pay-later listener's PaymentAgentCallback
 * and runs it in an ApiCallTask. On success the returned booking is stored on MainApplication
 * before BookingDetailsActivity starts, and then the payment screen finishes. On error,
 * MainApplication's shared error display runs and the two buttons that PayFromAccountClickListener
 * disabled are enabled again.
 */
package com.ixdadex.busapp;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixdadex.busapp.api.ApiCallTask;
import com.ixdadex.busapp.api.ApiCallback;
import com.ixdadex.busapp.rest.models.BookingInfoRep;

/**
 * "Yes" on the pay-from-account dialog: the server charges the agent's account and confirms the
 * booking, which is then kept and shown. On failure both payment buttons come back.
 */
class PayFromAccountConfirmListener implements DialogInterface.OnClickListener {
    final PayFromAccountClickListener payLaterListener;

    PayFromAccountConfirmListener(PayFromAccountClickListener payLaterListener) {
        this.payLaterListener = payLaterListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final PaymentMethodActivity activity = payLaterListener.callback.activity;
        final MainApplication application = (MainApplication) activity.getApplication();
        ApiCallTask<BookingInfoRep> task = new ApiCallTask<>(activity, application,
                application.getInvoiceApi().payFromAccount(payLaterListener.callback.bookingId));
        task.setCallback(new ApiCallback<BookingInfoRep>() {
            @Override
            public void onSuccess(BookingInfoRep booking) {
                application.setBookingInfo(booking);
                Intent intent = new Intent(activity, BookingDetailsActivity.class);
                // A boolean extra set to true under this key goes to the details screen.
                intent.putExtra("INTENT_KEY_SHOW_CONFIRMATION", true);
                activity.startActivity(intent);
                // Finishing removes the payment screen from the back stack, so going back from the
                // details does not return to a booking that is already paid.
                activity.finish();
            }

            @Override
            public void onError(Exception error) {
                application.showError(activity, error);
                payLaterListener.payLaterView.setEnabled(true);
                activity.debitButton.setEnabled(true);
            }
        });
        task.execute();
    }
}
