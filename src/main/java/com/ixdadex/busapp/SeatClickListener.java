/*
 * Each listener holds one seat's button and id. The two selection sets are passed in, so every
 * listener given the same sets counts all the seats picked so far against maxSeats. A click
 * releases this seat, adds it if there is room, or does nothing. In every case it then refreshes
 * the counter and the continue button from the new size.
 */
package com.ixdadex.busapp;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixdadex.busapp.tatlann.R;

import java.util.Set;

/**
 * Click handler for one available seat. It toggles that seat in the shared selection sets and caps
 * the count at maxSeats.
 */
class SeatClickListener implements View.OnClickListener {

    final SeatAssignmentActivity seatActivity;
    final Set selectedButtons;
    final Button seatButton;
    final Set selectedSeatIds;
    final String seatId;
    final int maxSeats;
    final TextView infoView;
    final Button continueButton;

    SeatClickListener(SeatAssignmentActivity seatActivity, Set selectedButtons, Button seatButton, Set selectedSeatIds, String seatId, int maxSeats, TextView infoView, Button continueButton) {
        this.seatActivity = seatActivity;
        this.selectedButtons = selectedButtons;
        this.seatButton = seatButton;
        this.selectedSeatIds = selectedSeatIds;
        this.seatId = seatId;
        this.maxSeats = maxSeats;
        this.infoView = infoView;
        this.continueButton = continueButton;
    }

    @Override
    public void onClick(View view) {
        // A selected seat can always be released, even when the limit is reached.
        if (selectedButtons.contains(seatButton)) {
            seatButton.setBackgroundResource(R.drawable.shape_seat);
            selectedButtons.remove(seatButton);
            selectedSeatIds.remove(seatId);
        } else if (selectedButtons.size() < maxSeats) {
            seatButton.setBackgroundResource(R.drawable.shape_seat_selected);
            selectedButtons.add(seatButton);
            selectedSeatIds.add(seatId);
        }
        infoView.setText("Selected: " + selectedButtons.size() + "/" + maxSeats);
        // Enabled only at exactly maxSeats, so a partial selection can't continue.
        continueButton.setEnabled(selectedButtons.size() == maxSeats);
    }
}
