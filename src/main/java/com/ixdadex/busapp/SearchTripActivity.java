/*
 * Collects trip search criteria: source, destination, date, seat count and traveller type.
 * onCreate shows a progress layout and fetches locations; on success onLocationsLoaded converts
 * the Burmese names, picks default source and destination, sorts the list by displayed name,
 * inflates the real layout and wires the pickers. The fields hold the current selection, and the
 * picker listeners write to them. The search button rejects identical endpoints, otherwise stores
 * the selection on MainApplication and opens TripResultsActivity. The menu offers logout and
 * change password.
 */
package com.ixdadex.busapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdadex.busapp.api.ApiCallTask;
import com.ixdadex.busapp.api.ApiCallback;
import com.ixdadex.busapp.rest.models.LocationRep;
import com.ixdadex.busapp.tatlann.R;
import com.ixdadex.busapp.util.FontLoader;
import com.ixdadex.busapp.widgets.ChoiceDialog;
import com.ixdadex.busapp.widgets.DatePickerHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class SearchTripActivity extends ActionBarActivity {
    /**
     * Null until onLocationsLoaded runs; the search button relies on them being set by then.
     */
    LocationRep sourceLocation;
    LocationRep destinationLocation;
    Calendar travelDate;
    /**
     * Default one seat; the seat picker replaces it with a value from 1 to 9.
     */
    int seatCount = 1;
    /**
     * False means national; the default until a traveller type is chosen.
     */
    boolean foreignTraveller = false;

    /**
     * nameMM has already been converted in onLocationsLoaded, so it is returned as stored.
     */
    private final String localizedLocationName(LocationRep location) {
        MainApplication application = ((MainApplication)this.getApplication());
        boolean burmeseLocale = application.isBurmeseLocale();
        return burmeseLocale ? location.nameMM : location.nameEN;
    }

    /**
     * With duplicate ids, the later location overwrites the earlier one in the map.
     */
    private Map<String, LocationRep> mapLocationsById
      (List<LocationRep> locations) {
        Map<String, LocationRep> locationId2LocationMap = new HashMap<>();
        for (LocationRep location : locations) {
            locationId2LocationMap.put(location.id, location);
        }
        return locationId2LocationMap;
    }

    /**
     * Offers the choices "1" to "9"; the callback turns the zero-based index back into a count, so
     * picking "3" (index 2) reports 3.
     */
    private void showSeatCountPicker(final SeatCountListener listener) {
        ChoiceDialog choiceDialog = new ChoiceDialog(this, "How many seats?");
        List seatCountList = new ArrayList<String>();
        seatCountList.add("1");
        seatCountList.add("2");
        seatCountList.add("3");
        seatCountList.add("4");
        seatCountList.add("5");
        seatCountList.add("6");
        seatCountList.add("7");
        seatCountList.add("8");
        seatCountList.add("9");

        // Copies the list into an array sized to match, as showChoices takes a String array.
        String[] seatCountArray = new String[seatCountList.size()];
        seatCountList.toArray(seatCountArray);

        choiceDialog.showChoices(seatCountArray,
          new ChoiceDialog.ChoiceCallback() {
            @Override
            public void onChoiceSelected(int index, String choice) {
              listener.onSeatCountSelected(index + 1);
            }
          });
    }

    /**
     * The foreigner label is added first on purpose, because the click handler treats index 0 as
     * foreign and any other index as national.
     */
    final void showTravellerTypePicker(final TravellerTypeListener listener) {
        final List<String> travellerTypeList = new ArrayList<String>();
        travellerTypeList.add
          (getResources().getString(R.string.label_traveller_foreigner));
        travellerTypeList.add
          (getResources().getString(R.string.label_traveller_national));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Traveller Type");
        ArrayAdapter<String> adapter =
          new ArrayAdapter
            (this,
              android.R.layout.select_dialog_item,
              android.R.id.text1,
              travellerTypeList.toArray(new String[0]));
        builder.setAdapter
          (adapter,
           new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This local shadows the activity field; only the listener receives the
                    // choice, and the field is not touched here.
                    boolean foreignTraveller = false;
                    if (which == 0) {
                        //Foreign Traveller
                        foreignTraveller = true;
                    } else {
                        //National Traveller
                    }
                    listener.onTravellerTypeSelected(foreignTraveller);
                }
           });
        // Cancel just closes the dialog; the listener is not called.
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * The name list is built in the same order as refinedLocations, so the clicked index maps
     * straight back to its LocationRep.
     */
    final void showLocationPicker
      (String label,
       final List<LocationRep> refinedLocations,
       final LocationPickListener listener)
    {
        final List<String> locationNameList = new ArrayList<String>();
        for (LocationRep location : refinedLocations) {
            locationNameList.add(localizedLocationName(location));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(label);
        ArrayAdapter<String> adapter =
          new ArrayAdapter<String>
            (this, android.R.layout.select_dialog_item,
             android.R.id.text1,
             locationNameList.toArray(new String[0]));
        builder.setAdapter
          (adapter,
           new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   LocationRep location = refinedLocations.get(which);
                   listener.onLocationPicked(location);
               }
           });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Needs at least two locations, because both the default and fallback paths read indexes 0 and
     * 1.
     */
    final void onLocationsLoaded(List<LocationRep> locations) {
        MainApplication application = (MainApplication)getApplication();
        for (LocationRep location : locations) {
            // Converts nameMM in place, so every later call to localizedLocationName sees the
            // converted text.
            location.nameMM = application.convertText(location.nameMM);
        }

        Map<String, LocationRep> locationId2LocationMap =
          mapLocationsById(locations);

        com.ixdadex.busapp.auth.LoggedInUser loggedInUser =
          application.getLastLoggedInUser();

        // The user's location becomes the source; the destination is the first location, or the
        // second when the first is the source. With [L1, L2, L3], user L1 gives destination L2 and
        // user L3 gives L1.
        if (loggedInUser.hasLocationId()) {
            String locationId = loggedInUser.getLocationId();
            sourceLocation = locationId2LocationMap.get(locationId);
            if(sourceLocation != null) {
                LocationRep defaultLocation = locations.get(0);
                if(defaultLocation.id.equals(sourceLocation.id)){
                    destinationLocation = locations.get(1);
                } else {
                    destinationLocation = defaultLocation;
                }
            }
        }

        // Fallback when the user has no location id or it matches no location: the first two
        // entries in server order.
        if(sourceLocation == null || destinationLocation == null) {
            sourceLocation = locations.get(0);
            destinationLocation = locations.get(1);
        }

        // Sorting runs after the defaults are chosen, so the defaults follow server order;
        // String.compareTo orders by UTF-16 code units, not by language collation.
        Collections.sort(locations, new Comparator<LocationRep>() {
            @Override
            public int compare(LocationRep location1, LocationRep location2) {
                String name1 = localizedLocationName(location1);
                String name2 = localizedLocationName(location2);
                return name1.compareTo(name2);
            }
        });

        // Replaces the progress layout, so every view lookup below must come after this call.
        setContentView(R.layout.activity_search_trip);
        Toolbar toolbar = (Toolbar)findViewById(R.id.app_bar);
        toolbar.setSubtitle
          (Html.fromHtml("<small>" + getString(R.string.app_name) +
                         "</small>"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView dateHeader = (TextView)findViewById(R.id.dateLabel);
        dateHeader.setTypeface(FontLoader.getTypeface(this, Typeface.BOLD));
        dateHeader.setText
          (getResources().getString(R.string.label_departing_date));
        TextView seatsHeader = (TextView)findViewById(R.id.seatsLabel);
        seatsHeader.setTypeface(FontLoader.getTypeface(this, Typeface.BOLD));
        seatsHeader.setText
          (getResources().getString(R.string.label_number_of_seats));
        TextView seatUnit = (TextView)findViewById(R.id.seatUnitLabel);
        seatUnit.setTypeface(FontLoader.getTypeface(this, Typeface.BOLD));
        seatUnit.setText(getResources().getString(R.string.label_seat_unit));

        View sourceBoard = findViewById(R.id.sourceBoard);
        View destinationBoard = findViewById(R.id.destinationBoard);

        TextView sourceTextView = (TextView)findViewById(R.id.sourceName);
        sourceTextView.setTypeface(FontLoader.getTypeface(this, Typeface.BOLD));
        TextView destinationTextView =
          (TextView)findViewById(R.id.destinationName);
        destinationTextView.setTypeface
          (FontLoader.getTypeface(this, Typeface.BOLD));

        sourceTextView.setText(localizedLocationName(sourceLocation));

        destinationTextView.setText
          (localizedLocationName(destinationLocation));

        // Only the Zawgyi locale changes the spacing; other locales keep the layout's values.
        boolean zawgyiLocale = application.isZawgyiLocale();
        if (zawgyiLocale) {
            // Only in the Zawgyi locale, the two location names get one extra pixel of line
            // spacing.
            sourceTextView.setLineSpacing(1, 1);
            destinationTextView.setLineSpacing(1, 1);
        }

        sourceBoard.setOnClickListener
          (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a source also resets the destination to the first location in the
                    // sorted list with a different id. With sorted [A, B, C], picking A gives B
                    // and picking B gives A.
                    showLocationPicker
                      ("From",
                       locations,
                       new LocationPickListener() {
                          @Override
                          public void onLocationPicked(LocationRep location) {
                              sourceLocation = location;
                              sourceTextView.setText
                                (localizedLocationName
                                  (sourceLocation));
                              LocationRep newDestination = null;
                              String sourceId = location.id;
                              for (LocationRep destination : locations) {
                                  String destinationId = destination.id;
                                  if (!(destinationId.equals(sourceId))) {
                                      newDestination = destination;
                                      destinationLocation = destination;
                                      break;
                                  }
                              }
                              destinationTextView.setText
                                (localizedLocationName(newDestination));
                          }
                        });
                }
           });

        // Changing the destination leaves the source as it is, so both may end up equal; the
        // search button catches that case.
        destinationBoard.setOnClickListener
          (new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   final LocationPickListener listener =
                     new LocationPickListener() {
                       @Override
                       public void onLocationPicked(LocationRep location) {
                           destinationLocation = location;
                           destinationTextView.setText
                             (localizedLocationName
                               (destinationLocation));
                       }
                     };

                   showLocationPicker
                     ("To",
                      locations,
                      listener);
               }
          });

        TextView monthDayTextView = (TextView) findViewById(R.id.dateMonthDay);
        TextView dayNameTextView = (TextView) findViewById(R.id.dateDayName);
        // Starts at the current date and time; the date picker listener replaces the whole
        // Calendar on each choice.
        travelDate = Calendar.getInstance();
        DatePickerHelper.setUpDatePicker
          (this, travelDate, monthDayTextView, dayNameTextView, null,
           new DatePickerHelper.DateChangeListener() {
                @Override
                public void onDaySelected(Calendar selectedDate) {
                    travelDate = selectedDate;
                }
           });

        TextView seatCountTextView = (TextView) findViewById(R.id.numberOfSeats);
        seatCountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The clicked view is the seat count TextView itself, so its text can be updated
                // from the callback.
                final TextView seatCountView = (TextView) v;

                showSeatCountPicker(new SeatCountListener() {
                    @Override
                    public void onSeatCountSelected(int seatCount) {
                        // The qualified this is needed because the parameter shadows the field.
                        // The label becomes text such as "3 Seat".
                        SearchTripActivity.this.seatCount = seatCount;
                        seatCountView.setText(seatCount + " Seat");
                    }
                });
            }
        });


        TextView travellerTypeView = (TextView) findViewById(R.id.travellerType);
        // Traveller type selection lives in a separate listener that is given this activity.
        travellerTypeView.setOnClickListener(new TravellerTypeClickListener(this));

        Button searchButton = (Button)findViewById(R.id.searchButton);
        searchButton.setTypeface(FontLoader.getTypeface(this, Typeface.BOLD));
        searchButton.setText(getResources().getString(R.string.label_search_now));
        searchButton.setOnClickListener
          (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compared with LocationRep.equals; both values come from the same list, so
                // picking the same entry twice yields the same object.
                if (sourceLocation.equals(destinationLocation)) {
                    Toast.makeText
                      (SearchTripActivity.this,
                      getResources().getString
                        (R.string.label_departure_arrival_same),
                      Toast.LENGTH_LONG).show();
                }
                else {
                    MainApplication application  =
                      ((MainApplication) getApplication());
                    // Selections are stored on MainApplication; TripResultsActivity gets the two
                    // names for its title as extras.
                    application.setSelectedSourceLocation(sourceLocation);
                    application.setSelectedDestinationLocation(destinationLocation);
                    application.setTravelDate(travelDate);
                    application.setNumberOfSeats(seatCount);
                    application.setTravellerType(foreignTraveller);

                    Intent tripResultsIntent = new Intent(SearchTripActivity.this, TripResultsActivity.class);
                    // Names are already localized, so the results title matches the language shown
                    // here.
                    tripResultsIntent.putExtra("INTENT_KEY_SOURCE_NAME", localizedLocationName(sourceLocation));
                    tripResultsIntent.putExtra("INTENT_KEY_DESTINATION_NAME", localizedLocationName(destinationLocation));
                    SearchTripActivity.this.startActivity(tripResultsIntent);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress layout stays up until onLocationsLoaded sets the real one; on failure it
        // stays.
        setContentView(R.layout.activity_progress);
        Toolbar toolbar = (Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        final MainApplication application = (MainApplication) getApplication();
        Call call = application.getInvoiceApi().getLocations();

        ApiCallTask<List<LocationRep>> task = new ApiCallTask<List<LocationRep>>(this, application, call);
        ApiCallback<List<LocationRep>> callback = new ApiCallback<List<LocationRep>>() {
            @Override
            public void onSuccess(List<LocationRep> locations) {
                onLocationsLoaded(locations);
            }

            @Override
            public void onFailure(Exception error) {
                // On failure a toast is shown and the stack trace printed; nothing retries, and
                // the screen keeps the progress layout.
                Toast.makeText
                  (SearchTripActivity.this,
                   getResources().getString
                     (R.string.label_no_trip_found_alert),
                   Toast.LENGTH_LONG).show();
                error.printStackTrace();
            }
        };
        task.setCallback(callback);
        task.execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_common, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        int id = item.getItemId();

        // Logout clears the token, opens LoginActivity and finishes this activity so back cannot
        // return to the search screen.
        if (id == R.id.action_logout) {
            MainApplication application = (MainApplication) getApplication();
            application.clearToken();

            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            consumed = true;
        } else if (id == R.id.action_change_password) {
            // function to change password
            startActivity(new Intent(this, ChangePasswordActivity.class));
            consumed = true;
        } else {
            // Items not handled here, including the up arrow, fall through to the default
            // handling.
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }
}
