package com.ixdadex.busapp;

import com.ixdadex.busapp.tatlann.R;

/**
 * Traveller-type listener. It writes the choice to the activity so search uses it, and shows the
 * matching label.
 */
class SearchTripActivity$11$1 implements TravellerTypeListener
{
  final SearchTripActivity$11 outer;

  SearchTripActivity$11$1
    (final SearchTripActivity$11 outer)
  {
    this.outer = outer;
  }
  @Override
  public void onTravellerTypeSelected(boolean foreignTraveller) {
    outer.activity.foreignTraveller = foreignTraveller;
    if(foreignTraveller){
        outer.travellerTypeView.setText(outer.activity.getResources().getString(R.string.label_traveller_foreigner));
    } else {
        outer.travellerTypeView.setText(outer.activity.getResources().getString(R.string.label_traveller_national));
    }
  }
}
