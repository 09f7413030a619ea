/*
 * Receives the picker's choice on behalf of a TravellerTypeClickListener and applies it through
 * that listener's fields. It depends on travellerTypeView having been set by the click that opened
 * the picker.
 */
package com.ixdadex.busapp;

import com.ixdadex.busapp.tatlann.R;

/**
 * Traveller-type listener. It writes the choice to the activity so search uses it, and shows the
 * matching label.
 */
class TravellerTypeChoiceListener implements TravellerTypeListener
{
  final TravellerTypeClickListener clickListener;

  TravellerTypeChoiceListener
    (final TravellerTypeClickListener clickListener)
  {
    this.clickListener = clickListener;
  }
  @Override
  public void onTravellerTypeSelected(boolean foreignTraveller) {
    clickListener.activity.foreignTraveller = foreignTraveller;
    // True shows the foreigner label and false shows the national one.
    if(foreignTraveller){
        clickListener.travellerTypeView.setText(clickListener.activity.getResources().getString(R.string.label_traveller_foreigner));
    } else {
        clickListener.travellerTypeView.setText(clickListener.activity.getResources().getString(R.string.label_traveller_national));
    }
  }
}
