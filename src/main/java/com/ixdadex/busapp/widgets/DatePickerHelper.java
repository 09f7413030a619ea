/*
 * Binds two text views to a caller-owned Calendar. setUpDatePicker shows its date at once and
 * makes both views open a picker. Each picked date is written into that same Calendar, shown again
 * and passed to the listener.
 */
package com.ixdadex.busapp.widgets;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ixdadex.busapp.util.TripDateFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows a date as month and day ("Mar 8") and day name ("Tomorrow"); a tap on either opens a date
 * picker, whose date is shown and handed to the listener.
 */
public class DatePickerHelper {

    public interface DateChangeListener {
        void onDaySelected(Calendar calendar);
    }

    /** The warning view, which may be null, is the caller's to fill. */
    public static void setUpDatePicker(final Activity activity, final Calendar calendar, final TextView monthDayView,
                                       final TextView dayNameView, TextView warningView,
                                       final DateChangeListener listener) {
        showDate(activity, calendar, monthDayView, dayNameView);
        View.OnClickListener openPicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Months are zero-based in both Calendar and DatePickerDialog, so they pass
                // through unchanged, and the picker opens on the calendar's current date.
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The Calendar is changed in place, so the caller's object and the one
                        // handed to the listener are the same; set keeps the hour and minute
                        // fields.
                        calendar.set(year, month, dayOfMonth);
                        showDate(activity, calendar, monthDayView, dayNameView);
                        listener.onDaySelected(calendar);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        };
        // Both views share one listener, so either one opens the same picker.
        monthDayView.setOnClickListener(openPicker);
        dayNameView.setOnClickListener(openPicker);
    }

    private static void showDate(Activity activity, Calendar calendar, TextView monthDayView, TextView dayNameView) {
        monthDayView.setText(new SimpleDateFormat("MMM d", Locale.ENGLISH).format(calendar.getTime()));
        dayNameView.setText(TripDateFormatter.formatDayName(activity, calendar.getTime()));
    }
}
