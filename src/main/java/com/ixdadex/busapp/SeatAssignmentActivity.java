/*
 * Loads the seat layout for one trip and lets the user pick seats, up to the ticket count, before
 * moving on to traveller details. onCreate shows a progress layout and requests the seats using
 * the trip id and ticket count from the intent. On success it hands the result to showSeatMap,
 * which swaps in the seat layout and builds a grid of buttons row by row. Each available seat gets
 * a SeatClickListener that shares the selected-view and seat-id sets, the limit, the counter label
 * and the continue button. The continue button forwards the collected ids to
 * TravellerInfoActivity.
 */
package com.ixdadex.busapp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdadex.busapp.api.ApiCallTask;
import com.ixdadex.busapp.api.ApiCallback;
import com.ixdadex.busapp.rest.models.BusRep;
import com.ixdadex.busapp.rest.models.SeatRep;
import com.ixdadex.busapp.rest.models.SeatStatusRep;
import com.ixdadex.busapp.rest.models.TravellerGroupType;
import com.ixdadex.busapp.tatlann.R;
import com.ixdadex.busapp.util.FontLoader;
import com.ixdadex.busapp.util.TripSummaryBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;

public class SeatAssignmentActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress layout stays up while the request runs; showSeatMap later replaces the
        // whole content view, so it has to look up the toolbar again.
        setContentView(R.layout.activity_progress);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        final String tripId = getIntent().getStringExtra("INTENT_TRIP_ID");
        // Defaults to one ticket when the extra is absent; the same number is sent to the server
        // and later caps the selection.
        final int numOfTicket = getIntent().getIntExtra("INTENT_NUMBER_OF_TICKETS", 1);

        final MainApplication application = (MainApplication) getApplication();
        Call<BusRep> call = application.getInvoiceApi().getSeats(tripId, numOfTicket);
        ApiCallTask<BusRep> task = new ApiCallTask<>(this, application, call);
        task.setCallback(new ApiCallback<BusRep>() {
            @Override
            public void onError(Exception e) {
                // An IOException marks a transport failure and gets a fixed message; any other
                // error shows its own message. Both paths close the screen, since there is no seat
                // map to show.
                if (e instanceof IOException){
                    Toast.makeText(SeatAssignmentActivity.this, "Sorry, network unavailable", Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(SeatAssignmentActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                finish();
            }

            @Override
            public void onSuccess(BusRep response) {
                showSeatMap(response, numOfTicket);
            }
        });
        task.execute();

    }

    /**
     * Rebuilds the screen from the server's seat list: seats are indexed by position, then the
     * table is drawn as numOfRow by numOfColumn cells, and every cell, even an aisle, adds one
     * view so the columns stay aligned.
     */
    final void showSeatMap(final BusRep bus, final int seatLimit) {

        setContentView(R.layout.activity_seat_assignment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);

        Spanned mySubtitle = Html.fromHtml("<small>" + getString(R.string.app_name) + "</small>");
        toolbar.setSubtitle(mySubtitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final MainApplication application = (MainApplication) getApplication();

        final TextView tripSummaryTextView = (TextView) findViewById(R.id.tripSummaryTextView);
        tripSummaryTextView.setTypeface(FontLoader.getTypeface(this, Typeface.NORMAL));
        // Uses the trip that the results screen stored on the application before starting this
        // activity.
        tripSummaryTextView.setText(TripSummaryBuilder.build(this, application.getBookableOption(), null));

        // Both sets are shared with every SeatClickListener created below, and the continue
        // handler reads seatIds at the moment it is tapped.
        final Set<View> selectedSeats = new HashSet<>();
        final Set<String> seatIds = new HashSet<>();

        SparseArray<SeatRep> seats = new SparseArray<>();
        // Starts at 4, so the row weight sum is at least 4 even if every seat column is smaller.
        int maxColumn = 4;

        for (SeatRep seat : bus.seatRepList) {
            // The key is row times 10 plus column, e.g. row 3, column 2 gives 32; keys stay
            // distinct only while columns are 1 to 9.
            seats.put((seat.row * 10) + seat.column, seat);
            maxColumn = seat.column > maxColumn ? seat.column : maxColumn;
        }

        final TextView seatSelectionInfoTextView = (TextView) findViewById(R.id.seat_selection_info);
        // The counter starts at zero of the limit, e.g. "Selected: 0/2" for two tickets.
        seatSelectionInfoTextView.setText("Selected: 0/" + seatLimit);

        final Button continueButton = (Button) findViewById(R.id.continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SeatAssignmentActivity.this, TravellerInfoActivity.class);
                intent.putExtra("INTENT_TRIP_ID", bus.id);
                // Seat IDs come from a HashSet, so their order in the list is not fixed.
                intent.putStringArrayListExtra("INTENT_KEY_SEAT_NUMBERS", new ArrayList<>(seatIds));
                startActivity(intent);
            }
        });
        // Starts disabled; within this method only the seat click listeners receive a reference to
        // it.
        continueButton.setEnabled(false);

        TableLayout seatLayout = (TableLayout) findViewById(R.id.seatsTableLayout);
        seatLayout.setStretchAllColumns(true);

        for (int r = 1; r <= bus.busTypeRep.numOfRow; r++) {
            TableRow tableRow = new TableRow(this);
            tableRow.setGravity(Gravity.CENTER);
            tableRow.setPadding(0, 10, 0, 10);

            TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            rowParams.topMargin = 0;
            rowParams.rightMargin = 30;
            rowParams.leftMargin = 30;
            tableRow.setLayoutParams(rowParams);
            // Each cell has weight 1, so a full row of maxColumn cells shares the width evenly.
            tableRow.setWeightSum(maxColumn);

            for (int c = 1; c <= bus.busTypeRep.numOfColumn; c++) {

                SeatRep seatRep = seats.get((r * 10) + c);

                // Non-seat cells become invisible, disabled buttons that still fill a weighted
                // slot, which keeps later columns lined up with the rows above and below.
                if (!seatRep.isSeat) {
                    Button seat = new Button(this);
                    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    seat.setLayoutParams(params);
                    seat.setText("");
                    seat.setBackgroundResource(R.drawable.shape_aisle);
                    seat.setEnabled(false);
                    seat.setVisibility(View.INVISIBLE);
                    tableRow.addView(seat);
                } else {
                    Button seat = new Button(this);
                    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    seat.setLayoutParams(params);
                    seat.setText(seatRep.seatNo);
                    seat.setTextSize(14);

                    if (seatRep.seatStatusType == SeatStatusRep.AVAILABLE) {
                        final String seatId = seatRep.id;
                        seat.setBackgroundResource(R.drawable.shape_seat);
                        seat.setOnClickListener(new SeatClickListener(this, selectedSeats, seat, seatIds, seatId,
                                seatLimit, seatSelectionInfoTextView, continueButton));
                    } else {
                        // A taken or pending seat with a traveller group shows a larger symbol
                        // instead of its number, chosen by female-only, male-only or any other
                        // group.
                        if (seatRep.travellerGroupType != null) {
                            seat.setTextSize(18);
                            if (seatRep.travellerGroupType == TravellerGroupType.FEMALE_ONLY) {
                                seat.setText("\uD83D\uDC69");
                            } else if (seatRep.travellerGroupType == TravellerGroupType.MALE_ONLY) {
                                seat.setText("\uD83D\uDC68");
                            } else {
                                seat.setText("\uD83D\uDC6A");
                            }
                        }
                        // Pending seats overwrite any group symbol with their own symbol and get a
                        // listener that does nothing, so tapping them has no effect; other
                        // unavailable seats only get the disabled background.
                        if (seatRep.seatStatusType == SeatStatusRep.PENDING) {
                            seat.setBackgroundResource(R.drawable.shape_seat_pending);
                            seat.setText("\uD83D\uDD58");
                            seat.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                        } else
                            seat.setBackgroundResource(R.drawable.shape_seat_disabled);
                    }
                    tableRow.addView(seat);
                }
            }
            seatLayout.addView(tableRow);
        }

        // An empty padded row after the last seat row adds space below the grid.
        TableRow tableRow = new TableRow(this);
        tableRow.setGravity(Gravity.CENTER);
        tableRow.setPadding(0, 40, 0, 40);
        seatLayout.addView(tableRow);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_common, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
