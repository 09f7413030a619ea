package com.ixdadex.busapp;

import android.view.View;
import android.widget.TextView;

/**
 * Click handler for the traveller-type board: opens the picker, whose choice SearchTripActivity$11$1
 * writes back to the activity and to the tapped view.
 */
class SearchTripActivity$11 implements View.OnClickListener {
    final SearchTripActivity activity;
    TextView travellerTypeView;

    SearchTripActivity$11(SearchTripActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        travellerTypeView = (TextView) v;
        activity.showTravellerTypePicker(new SearchTripActivity$11$1(this));
    }
}
