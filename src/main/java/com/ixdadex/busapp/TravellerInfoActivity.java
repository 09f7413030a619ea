/*
 * Collects the primary traveller's name, phone and notes plus a traveller group type for seats
 * chosen earlier, then passes them to the application object's preliminary booking call. onCreate
 * shows a trip summary built from the application's bookable option and the seat numbers in the
 * launching intent. Every text edit and every group-type pick runs one validation callback, which
 * decides whether the submit button is enabled. The group-type choices depend on the session
 * listener's group mode. Back and up navigation both go through a confirmation dialog before the
 * screen finishes.
 */
package com.ixdadex.busapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdadex.busapp.util.FontLoader;
import com.ixdadex.busapp.util.TripSummaryBuilder;
import com.ixdadex.busapp.rest.models.TravellerGroupType;
import com.ixdadex.busapp.tatlann.R;
import com.ixdadex.busapp.widgets.CustomFontTextView;

import java.util.ArrayList;
import java.util.List;

public class TravellerInfoActivity extends ActionBarActivity {

    /**
     * Stays null until a row is picked in the group-type dialog; the validation rule requires it
     * to be non-null, so submit cannot be enabled before a pick.
     */
    TravellerGroupType selectedGroupType = null;

    /**
     * Set to true by the validation callback on every field edit or group-type pick.
     */
    boolean isDirty = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traveller_info);

        Toolbar appBar = (Toolbar) findViewById(R.id.app_bar);
        appBar.setSubtitle(Html.fromHtml("<small>" + getString(R.string.app_name) + "</small>"));
        setSupportActionBar(appBar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Button submitReservation = (Button) findViewById(R.id.submitReservation);
        // Starts disabled because every field starts empty; only the validation callback turns it
        // back on.
        submitReservation.setEnabled(false);

        final MainApplication mainApplication = (MainApplication) getApplication();

        Intent startIntent = getIntent();
        // The same list feeds the summary text and is passed as-is to the booking call;
        // getStringArrayListExtra yields null when the intent has no such extra.
        final ArrayList<String> seatNumbers = startIntent.getStringArrayListExtra("INTENT_KEY_SEAT_NUMBERS");

        //redraw summary trip
        TextView tripSummaryTextView = (TextView) findViewById(R.id.tripSummaryTextView);
        tripSummaryTextView.setTypeface(FontLoader.getTypeface(this, Typeface.NORMAL));
        tripSummaryTextView.setText(TripSummaryBuilder.build(this, mainApplication.getBookableOption(), seatNumbers));

        final EditText primaryNameEditText = (EditText) findViewById(R.id.primaryTravellerNameEditText);
        primaryNameEditText.setTypeface(FontLoader.getTypeface(this, Typeface.NORMAL));
        final EditText phoneEditText = (EditText) findViewById(R.id.phoneEditText);
        phoneEditText.setTypeface(FontLoader.getTypeface(this, Typeface.NORMAL));
        final EditText noteEditText = (EditText) findViewById(R.id.noteEditText);
        noteEditText.setTypeface(FontLoader.getTypeface(this, Typeface.NORMAL));

        // Re-reads all three fields on each call rather than tracking the one that changed. For
        // example, name "Ann", phone "   ", notes "x" trims the phone to empty, so the button
        // stays disabled even with a group type chosen.
        final DataChangedListener dataChangedListener = new DataChangedListener() {
            @Override
            public void onDataChanged() {
                String travellerName = primaryNameEditText.getText().toString().trim();
                String phone = phoneEditText.getText().toString().trim();
                String notes = noteEditText.getText().toString().trim();
                submitReservation.setEnabled(!TextUtils.isEmpty(travellerName)
                        && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(notes) && selectedGroupType != null);
                isDirty = true;
            }
        };

        TextWatcher textChangeListener = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A single watcher instance is shared by all three fields, so an edit in any one
                // of them revalidates the whole form.
                dataChangedListener.onDataChanged();
            }
        };

        primaryNameEditText.addTextChangedListener(textChangeListener);
        phoneEditText.addTextChangedListener(textChangeListener);
        noteEditText.addTextChangedListener(textChangeListener);

        final CustomFontTextView travellerGroupTypeText = (CustomFontTextView) findViewById(R.id.travellerGroupType);

        findViewById(R.id.travellerGroupTypeBoard).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showGroupTypeDialog(getString(R.string.choose_traveller_group_type), new GroupTypeListener() {

                    @Override
                    public void onGroupTypeClick(TravellerGroupType groupType, String groupTypeText) {
                        // Shows the label the user tapped, stores the matching enum, then
                        // revalidates because the group type is part of the enable rule.
                        travellerGroupTypeText.setText(groupTypeText);
                        selectedGroupType = groupType;
                        dataChangedListener.onDataChanged();
                    }
                });
            }
        });

        submitReservation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled first so a repeated tap does not start a second booking call; a later
                // edit runs the validation callback and can enable it again.
                submitReservation.setEnabled(false);

                String primaryTravellerName = primaryNameEditText.getText().toString().trim();
                String primaryTravellerContact = phoneEditText.getText().toString().trim();
                String notes = noteEditText.getText().toString().trim();

                mainApplication.doPreliminaryBooking(seatNumbers,
                        selectedGroupType,
                        primaryTravellerName, primaryTravellerContact, notes);
            }
        });
    }

    final void showGroupTypeDialog(String title, final GroupTypeListener listener) {
        MainApplication mainApplication = (MainApplication) getApplication();
        int groupMode = mainApplication.getSessionListener().getTravellerGroupMode();

        // The label list and the enum list are built in parallel and must keep the same length and
        // order, because the dialog's row index is looked up in both. Mode 1 gives two rows, where
        // the male label maps to MALE_ONLY and the female label to FEMALE_ONLY. Any other mode
        // adds a third row mapped to MIXED.
        final List<String> groupTypeStrings = new ArrayList<String>();
        if (groupMode == 1) {
            groupTypeStrings.add(getString(R.string.label_male));
            groupTypeStrings.add(getString(R.string.label_female));
        } else {
            groupTypeStrings.add(getString(R.string.label_male_only));
            groupTypeStrings.add(getString(R.string.label_female_only));
            groupTypeStrings.add(getString(R.string.label_coed));
        }

        final List<TravellerGroupType> groupTypes = new ArrayList<TravellerGroupType>();
        if (groupMode == 1) {
            groupTypes.add(TravellerGroupType.MALE_ONLY);
            groupTypes.add(TravellerGroupType.FEMALE_ONLY);
        } else {
            groupTypes.add(TravellerGroupType.MALE_ONLY);
            groupTypes.add(TravellerGroupType.FEMALE_ONLY);
            groupTypes.add(TravellerGroupType.MIXED);
        }

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle(title);

        // getView is overridden so every row gets 22dip text, a minimum height of 60 pixels and
        // the app's normal typeface, matching the form fields.
        final ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.select_dialog_item,
                android.R.id.text1, groupTypeStrings.toArray(new String[]{})) {
            public View getView(int position, View convertView, ViewGroup parent) {
                // Use super class to create the View
                View v = super.getView(position, convertView, parent);

                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                tv.setMinHeight(60);

                tv.setTypeface(FontLoader.getTypeface(TravellerInfoActivity.this, Typeface.NORMAL));

                return v;
            }
        };

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row index; in mode 1, tapping the second row yields
                        // FEMALE_ONLY with the female label text.
                        TravellerGroupType groupType = groupTypes.get(which);
                        String groupTypeText = groupTypeStrings.get(which);
                        listener.onGroupTypeClick(groupType, groupTypeText);
                    }
                });
        // A null listener means Cancel only closes the dialog, so the earlier selection and the
        // submit button's state are left as they were.
        builderSingle.setNegativeButton("Cancel", null);
        builderSingle.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_common, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here, by routing it to the same confirmation as the back
        // key; every other item goes to the superclass.
        boolean handled = true;

        int id = item.getItemId();
        if (id == android.R.id.home) {
            confirmDismiss();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen directly; it closes only
        // through the dialog's yes button.
        confirmDismiss();
    }

    private void confirmDismiss() {
        new AlertDialog.Builder(this)
                .setTitle("Dismiss the current selection?")
                .setMessage("Your current selection will be dismissed.")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // finish runs only after a yes; a no or dismissing the dialog keeps the
                        // entered data on screen.
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }
}
