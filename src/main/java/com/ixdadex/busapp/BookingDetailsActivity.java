/*
 * onCreate picks between the details layout and a fallback message layout from the stored
 * booking's status. The INTENT_KEY_SHOW_CONFIRMATION extra adds a confirmation footer and also
 * changes how Up behaves. showBookingDetails fills every field, including a QR code of the
 * reference number, and runs again when a refetch answers. printBookingDetails briefly changes
 * which parts are visible and draws the details wrapper into a bitmap. saveBitmapToFile writes
 * that bitmap under the cache's images folder, and a FileProvider URI for it goes to a chooser
 * before the views are restored.
 */
package com.ixdadex.busapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.ixdadex.busapp.qrcode.QrCodeGenerator;
import com.ixdadex.busapp.rest.models.BookingInfoRep;
import com.ixdadex.busapp.rest.models.BookingStatus;
import com.ixdadex.busapp.rest.models.TicketRep;
import com.ixdadex.busapp.tatlann.R;
import com.ixdadex.busapp.api.ApiCallTask;
import com.ixdadex.busapp.task.ResponseCallback;
import com.ixdadex.busapp.util.FontLoader;
import com.ixdadex.busapp.util.NameFormatter;
import com.ixdadex.busapp.widgets.AlertDialogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Headers;
import retrofit2.Call;

/**
 * Shows the booking held by MainApplication, and fetches it again while it is PROCESSING. It can
 * also share a snapshot of the details as an image.
 */
public class BookingDetailsActivity extends ActionBarActivity {

    /**
     * Each call writes a new PNG named by a random UUID, so repeated exports add files rather than
     * overwrite one. The method returns null after logging if the write throws an IOException. PNG
     * is lossless, so the quality value 100 has no effect.
     */
    private File saveBitmapToFile(Bitmap bitmap) {

        File savedImageFile = null;
        try {

            String fileName = UUID.randomUUID().toString() + ".png";
            File folder = new File(BookingDetailsActivity.this.getCacheDir(), "images");
            // mkdirs returns false when the folder already exists, and that result is ignored. A
            // folder that could not be made shows up as the stream's IOException below.
            folder.mkdirs();

            FileOutputStream fos = new FileOutputStream(folder + "/" + fileName);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // This is built from the same folder and name the stream wrote to, so the caller gets
            // the path of the file just written.
            savedImageFile = new File(folder, fileName);
        } catch (IOException e) {
            Log.e(getClass().getCanonicalName(), e.getMessage());
        }
        return savedImageFile;
    }

    /**
     * Burmese text passes through application.convertText when isBurmeseLocale is set. Dates use
     * English month names whatever the device locale. Expects tripRep with its schedule, check-in
     * time and gate field, the primary traveller and all three amount objects to be present, since
     * they are dereferenced without checks.
     */
    private void showBookingDetails(BookingInfoRep bookingInfoRep){
        MainApplication application = (MainApplication)getApplication();
        boolean isBurmeseLocale = application.isBurmeseLocale();

        DateFormat sdfDate = new SimpleDateFormat("MMM dd, h:mm a", Locale.ENGLISH);
        ImageView qrCodeImageView = (ImageView)findViewById(R.id.qrCodeImageView);

        Bitmap qrBitmap;
        try {
            // The QR code encodes only the booking reference, with size arguments 600 and 300. If
            // encoding fails, the image view keeps its previous content.
            qrBitmap = QrCodeGenerator.encodeAsBitmap(bookingInfoRep.bookingReferenceNumber, BarcodeFormat.QR_CODE, 600, 300);
            qrCodeImageView.setImageBitmap(qrBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        ((TextView)findViewById(R.id.bookingRefNumber)).setText("Booking Ref# " + bookingInfoRep.bookingReferenceNumber);
        ((TextView)findViewById(R.id.bookingStatus)).setText("" + bookingInfoRep.bookingStatus);
        ((TextView)findViewById(R.id.traveller)).setText(NameFormatter.formatName(bookingInfoRep.primaryTraveller.name));
        // The raw name also goes into a view with the Zawgyi typeface, beside the NameFormatter
        // version above.
        TextView travellerZawgyiView = (TextView)findViewById(R.id.travellerZawgyi);
        travellerZawgyiView.setTypeface(FontLoader.getZawgyiTypeface(this, Typeface.NORMAL));
        travellerZawgyiView.setText(bookingInfoRep.primaryTraveller.name);
        ((TextView)findViewById(R.id.contactNumber)).setText(bookingInfoRep.primaryTraveller.primaryPhone);

        //----------- Source - Destination show--------
        TextView bookingRouteView = (TextView)findViewById(R.id.bookingRoute);
        bookingRouteView.setTypeface(FontLoader.getTypeface(this, Typeface.NORMAL));
        if (bookingInfoRep.tripRep != null) {
            // The route view is filled only when the Burmese name exists, even in English display,
            // where routeNameEN is shown instead.
            if (bookingInfoRep.tripRep.routeRep.routeNameMM != null) {
                bookingRouteView.setText(isBurmeseLocale ? application.convertText(bookingInfoRep.tripRep.routeRep.routeNameMM) : bookingInfoRep.tripRep.routeRep.routeNameEN);
            }
        }

        TextView bookingSourceView = (TextView)findViewById(R.id.bookingSource);
        bookingSourceView.setTypeface(FontLoader.getTypeface(this, Typeface.NORMAL));
        // Source and destination stay blank when the sub-route or that end of it is missing.
        if (bookingInfoRep.subRouteRep != null && bookingInfoRep.subRouteRep.source != null) {
            bookingSourceView.setText(isBurmeseLocale ? application.convertText(bookingInfoRep.subRouteRep.source.nameMM) : bookingInfoRep.subRouteRep.source.nameEN);
        }

        TextView bookingDestinationView = (TextView)findViewById(R.id.bookingDestination);
        bookingDestinationView.setTypeface(FontLoader.getTypeface(this, Typeface.NORMAL));
        if (bookingInfoRep.subRouteRep != null && bookingInfoRep.subRouteRep.destination != null) {
            bookingDestinationView.setText(isBurmeseLocale ? application.convertText(bookingInfoRep.subRouteRep.destination.nameMM) : bookingInfoRep.subRouteRep.destination.nameEN);
        }

        //----------- Departure / Arrival time show--------
        TextView departureGate = (TextView)findViewById(R.id.departureGate);
        // Only the English gate name is ever shown.
        if (bookingInfoRep.tripRep.departureGate != null) {
            departureGate.setText(bookingInfoRep.tripRep.departureGate.nameEN);
        } else {
            departureGate.setText("Not available");
        }


        TextView departureTimeView = (TextView)findViewById(R.id.departureTime);
        departureTimeView.setTypeface(FontLoader.getTypeface(this, Typeface.NORMAL));

        // If departure time is same for main route and sub-route.
        if(bookingInfoRep.tripRep.scheduleRep.departureDateTime.equals(bookingInfoRep.tripRep.scheduleRep.subRouteDepartureDateTime)){
            // When both departures are the same instant, one time is shown with no place names.
            departureTimeView.setText(sdfDate.format(bookingInfoRep.tripRep.scheduleRep.subRouteDepartureDateTime.getTime()));

        } else {// if departure time is different for main route and sub-route.

            // When the departures differ, two lines are shown. The first is the boarding time with
            // the boarding place, and the second is the route's own departure with its origin.
            // This branch needs subRouteRep and its source to be present.
            String routeName = isBurmeseLocale ? application.convertText(bookingInfoRep.tripRep.routeRep.routeNameMM) : bookingInfoRep.tripRep.routeRep.routeNameEN;
            // The origin is the text before the first '-'. A route name with no '-' keeps its
            // whole text, so the origin is then the full route name.
            String originName = routeName.split("-")[0];
            String boardingName = isBurmeseLocale ? application.convertText(bookingInfoRep.subRouteRep.source.nameMM) : bookingInfoRep.subRouteRep.source.nameEN;

            // Remove all the spaces from the place name.
            originName = originName.trim().replace(" ", "");
            // replace drops inner spaces as well, so a route "North Town - South Town" gives the
            // origin label "NorthTown".
            boardingName = boardingName.trim().replace(" ", "");

            String subRouteDepartureFormat = sdfDate.format(bookingInfoRep.tripRep.scheduleRep.subRouteDepartureDateTime.getTime()) + " (" + boardingName + ")";
            String routeDepartureFormat = sdfDate.format(bookingInfoRep.tripRep.scheduleRep.departureDateTime.getTime()) + " (" + originName + ")";
            departureTimeView.setText(subRouteDepartureFormat + "\n" + routeDepartureFormat);
        }

        //----------- Check-in time / Arrival time show--------

        TextView checkInTimeView = (TextView)findViewById(R.id.checkInTime);
        checkInTimeView.setTypeface(FontLoader.getTypeface(this, Typeface.NORMAL));
        // The check-in time uses the same month-day-time pattern as departure and arrival.
        checkInTimeView.setText(sdfDate.format(bookingInfoRep.tripRep.checkInTime.getTime()));

        TextView arrivalTimeView = (TextView)findViewById(R.id.arrivalTime);
        arrivalTimeView.setTypeface(FontLoader.getTypeface(this, Typeface.NORMAL));
        arrivalTimeView.setText(sdfDate.format(bookingInfoRep.tripRep.scheduleRep.arrivalDateTime.getTime()));

        //----------- Amount --------
        DecimalFormat decimalFormat = new DecimalFormat("###,###");
        ((TextView)findViewById(R.id.totalAmount)).setText(decimalFormat.format(bookingInfoRep.totalAmount.amount) + " MMK");
        ((TextView)findViewById(R.id.netAmount)).setText(decimalFormat.format(bookingInfoRep.totalNetAmount.amount) + " MMK");
        ((TextView)findViewById(R.id.commissionAmount)).setText(decimalFormat.format(bookingInfoRep.totalAgentCommissionAmount.amount) + " MMK");

        ((TextView)findViewById(R.id.numberOfPassengers)).setText(bookingInfoRep.numberOfTicket + "");

        // The booking's own bus number wins. While it is null or empty, each ticket's busNo is
        // taken in turn. The result is the first non-empty ticket value, or the last ticket's
        // value if none is non-empty.
        String busNumber = bookingInfoRep.busNo;
        // Without a ticket list the seat view keeps its layout text, and busNumber stays the
        // booking's own value.
        if (bookingInfoRep.ticketRepList != null) {
            TextView seatsTextView = (TextView)findViewById(R.id.seatDescription);
            String seatNumbers = "";
            for (TicketRep ticketRep : bookingInfoRep.ticketRepList) {
                if (busNumber == null || busNumber.isEmpty()) {
                    busNumber = ticketRep.busNo;
                }
                // A newline goes before every seat except the first. Two tickets give "12 (type)"
                // and "13 (type)" on separate lines.
                if (!seatNumbers.isEmpty()) {
                    seatNumbers += "\n";
                }

                seatNumbers += ticketRep.seatTemplate.seatNo + " (" + ticketRep.seatTemplate.seatType + ")";
            }
            seatsTextView.setText(seatNumbers);
        }

        TextView specialRequestView = (TextView)findViewById(R.id.specialRequest);
        specialRequestView.setTypeface(FontLoader.getTypeface(this, Typeface.NORMAL));
        TextView specialRequestZawgyiView = (TextView)findViewById(R.id.specialRequestZawgyi);
        specialRequestZawgyiView.setTypeface(FontLoader.getZawgyiTypeface(this, Typeface.NORMAL));
        // Without a special request, the Zawgyi view is hidden and the normal view shows "Not
        // Available".
        if (bookingInfoRep.specialRequest != null) {
            specialRequestView.setText(NameFormatter.formatName(bookingInfoRep.specialRequest));
            specialRequestZawgyiView.setText(bookingInfoRep.specialRequest);
        } else {
            specialRequestView.setText("Not Available");
            specialRequestZawgyiView.setVisibility(View.GONE);
        }

        ((TextView)findViewById(R.id.busNo)).setText(busNumber);

        // The booked date shows only the day: month abbreviation, day and four-digit year.
        SimpleDateFormat sdfBookedDate = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
        TextView bookedDateTextView = (TextView)findViewById(R.id.bookedDateTextView);
        bookedDateTextView.setTypeface(FontLoader.getTypeface(this, Typeface.NORMAL));
        bookedDateTextView.setText(sdfBookedDate.format(bookingInfoRep.bookingDate));
    }

    /**
     * Both navigation helpers finish this screen after starting the next one, so Back from there
     * does not return here.
     */
    final void openMainMenu(){
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        startActivity(mainActivityIntent);
        this.finish();
    }

    final void openSearchTrip(){
        Intent searchTripIntent = new Intent(this, SearchTripActivity.class);
        startActivity(searchTripIntent);
        this.finish();
    }

    /**
     * The restore at the end sets fixed visibilities rather than the previous ones. After an
     * export, the status message is visible, the operator name is hidden and both amount rows are
     * shown, whatever they were before.
     */
    public void printBookingDetails(){

        TextView statusTextView = (TextView) findViewById(R.id.statusMessage);
        // The message layout shown for a booking that is not confirmed has no details to print.
        if (statusTextView == null) {
            return;
        }
        // The status message is hidden before drawing, so it does not appear in the image.
        statusTextView.setVisibility(View.GONE);

        TextView operatorNameView = (TextView) findViewById(R.id.operatorName);
        operatorNameView.setVisibility(View.VISIBLE);

        View serviceAmountWrapper = findViewById(R.id.serviceAmountWrapper);
        serviceAmountWrapper.setVisibility(View.GONE);

        View netAmountWrapper = findViewById(R.id.netAmountWrapper);
        netAmountWrapper.setVisibility(View.GONE);


        MainApplication application = (MainApplication) getApplication();
        BookingInfoRep bookingInfoRep = application.getBookingInfo();
        View view = findViewById(R.id.bookingDetailsWrapper);
        // The bitmap takes the wrapper's current laid-out size. createBitmap throws if the width
        // or height is zero, as it is before layout.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The visibility changes above are already set on the views when this draw runs.
        view.draw(canvas);
        File shareFile = saveBitmapToFile(bitmap);

        if (shareFile != null) {
            // The authority must match a FileProvider the app declares with a path that covers the
            // cache's images folder. Otherwise getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(BookingDetailsActivity.this, "com.ixdadex.busapp.tatlann.fileprovider", shareFile);
            if (uri != null) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                // The read grant lets the receiving app open the content URI. The MIME type comes
                // from the provider by file extension, which is image/png for these files.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, getContentResolver().getType(uri));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Choose an app"));
            }
        }

        // The screen goes back to its normal state once the chooser has been started.
        statusTextView.setVisibility(View.VISIBLE);
        operatorNameView.setVisibility(View.GONE);
        serviceAmountWrapper.setVisibility(View.VISIBLE);
        netAmountWrapper.setVisibility(View.VISIBLE);

    }

    /**
     * All setup runs inside one try, so an exception thrown here shows a "Booking Detail Error"
     * alert with its message instead of ending the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_booking_details);

            Toolbar toolbar;
            toolbar = (Toolbar) findViewById(R.id.app_bar);
            toolbar.setSubtitle(Html.fromHtml("<small>" + getString(R.string.app_name) + "</small>"));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);


            MainApplication application = (MainApplication) getApplication();

            BookingInfoRep bookingInfo = application.getBookingInfo();


            // The refetched booking is drawn but not stored back on the application, unlike in
            // BookingConfirmationActivity.
            if (BookingStatus.PROCESSING == bookingInfo.bookingStatus) {
                Call<BookingInfoRep> call = application.getInvoiceApi().getBooking(bookingInfo.id);
                ApiCallTask<BookingInfoRep> callTask = new ApiCallTask<BookingInfoRep>(BookingDetailsActivity.this, application, call);

                callTask.setResponseCallback(new ResponseCallback<BookingInfoRep>() {
                    @Override
                    public void onSuccess(BookingInfoRep bookingInfoRep, Headers headers) {

                        // A null body becomes a RuntimeException that carries the user-facing
                        // message.
                        if (bookingInfoRep == null) {
                            throw new RuntimeException("Confirmation data is not available now, please try again later.");
                        }

                        showBookingDetails(bookingInfoRep);
                        // Any status other than CONFIRMED after the refetch raises the alert,
                        // including one still PROCESSING. The details stay drawn either way.
                        if (bookingInfoRep.bookingStatus != BookingStatus.CONFIRMED) {
                            AlertDialogHelper.showAlert(BookingDetailsActivity.this, "Booking Error", "Failed to confirm booking, please contact us.");
                        }
                    }

                    @Override
                    public void onError(Exception exception) {

                    }
                });

                callTask.execute();
            }

            // With this extra set, a confirmation message and two buttons that leave this screen
            // appear. The same extra makes Up finish this screen instead of acting as Back.
            boolean confirmationRequired = this.getIntent().getBooleanExtra("INTENT_KEY_SHOW_CONFIRMATION", false);
            if (confirmationRequired) {
                TextView statusView = (TextView) findViewById(R.id.statusMessage);
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("The booking is confirmed.");

                View goMainMenuView = findViewById(R.id.go_main_menu);
                goMainMenuView.setVisibility(View.VISIBLE);

                Button goMainMenuBtn = (Button) findViewById(R.id.go_main_menu_btn);
                goMainMenuBtn.setTypeface(FontLoader.getTypeface(this, Typeface.NORMAL));
                goMainMenuBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMainMenu();
                    }
                });

                Button goSearchTripBtn = (Button) findViewById(R.id.go_another_trip_btn);
                goSearchTripBtn.setTypeface(FontLoader.getTypeface(this, Typeface.NORMAL));
                goSearchTripBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSearchTrip();
                    }
                });
            }

            // A CONFIRMED booking gets the details view, and so does a PROCESSING one, which the
            // refetch above draws again when its reply comes. Anything else swaps in the message
            // layout, which needs its toolbar set up again.
            if (bookingInfo != null && (bookingInfo.bookingStatus == BookingStatus.CONFIRMED
                    || bookingInfo.bookingStatus == BookingStatus.PROCESSING)) {
                showBookingDetails(bookingInfo);
            } else {
                // Replacing the content view discards the details views, including any set up by
                // the confirmation block above.
                setContentView(R.layout.activity_message);
                Toolbar toolbarForMessage = (Toolbar) findViewById(R.id.app_bar);
                setSupportActionBar(toolbarForMessage);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                TextView messageTextView = (TextView) findViewById(R.id.messageTextView);
                if (bookingInfo != null) {
                    messageTextView.setText(getResources().getString(R.string.label_booking_unconfirmed_warning) + " " + bookingInfo.bookingReferenceNumber);
                } else {
                    messageTextView.setText(getResources().getString(R.string.label_booking_unconfirmed_warning) + "N/A");
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            AlertDialogHelper.showAlert(this, "Booking Detail Error", e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_booking_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handled = false;

        int id = item.getItemId();

        // The settings item is claimed with no action.
        if (id == R.id.action_settings) {
            handled = true;
        } else if (id == R.id.action_print) {
            printBookingDetails();
            handled = true;
        } else if (id == android.R.id.home) {
            // Opened after a fresh booking, Up just finishes this screen. Otherwise it runs the
            // normal Back handling.
            boolean confirmationRequired = this.getIntent().getBooleanExtra("INTENT_KEY_SHOW_CONFIRMATION", false);
            if (confirmationRequired) {
                this.finish();
            } else {
                this.onBackPressed();
            }
            handled = true;
        }


        // Items not matched above, such as any the superclass handles, fall through to it.
        if (handled == false) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


}
