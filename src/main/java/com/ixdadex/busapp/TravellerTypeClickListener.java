/*
 * One click listener records the tapped view on each click, then opens the picker.
 */
package com.ixdadex.busapp;

import android.view.View;
import android.widget.TextView;

/**
 * Click handler for the traveller-type board: opens the picker, whose choice
 * TravellerTypeChoiceListener writes back to the activity and to the tapped view.
 */
class TravellerTypeClickListener implements View.OnClickListener {
    final SearchTripActivity activity;
    /**
     * Not final, because each click overwrites it; TravellerTypeChoiceListener reads it later, so
     * it must be set before a choice arrives.
     */
    TextView travellerTypeView;

    TravellerTypeClickListener(SearchTripActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        travellerTypeView = (TextView) v;
        activity.showTravellerTypePicker(new TravellerTypeChoiceListener(this));
    }
}
