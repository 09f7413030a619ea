/*
 * Turns dates into short English labels and picks the departure icon by hour, all in the device's
 * default time zone and calendar.
 */
package com.ixdadex.busapp.util;

import android.content.Context;

import com.ixdadex.busapp.tatlann.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TripDateFormatter {

    /** "Today", "Tomorrow" or the weekday, such as "Friday". */
    public static String formatDayName(Context context, Date date) {
        // Days are compared by year and day of year, so the time of day is ignored.
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        if (sameDay(day, today)) {
            return "Today";
        }
        // Calendar.add carries into the next year, so the last day of a year still finds its
        // tomorrow.
        today.add(Calendar.DAY_OF_YEAR, 1);
        if (sameDay(day, today)) {
            return "Tomorrow";
        }
        // Any other day, past or later, gets its English weekday name.
        return new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date);
    }

    /** For example "Departs Fri, Mar 8". */
    public static String formatDepartureDay(Context context, Date date) {
        return "Departs " + new SimpleDateFormat("EEE, MMM d", Locale.ENGLISH).format(date);
    }

    /** Morning from 5:00, afternoon from 12:00, evening from 17:00, night from 20:00. */
    public static int getDepartureIconRes(Context context, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Hours use the 24-hour clock: 4:30 gives hour 4 and the night icon, 12:00 gives the
        // afternoon icon, and hours 20 to 23 and 0 to 4 are night.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= 5 && hour < 12) {
            return R.drawable.icon_departure_morning;
        } else if (hour >= 12 && hour < 17) {
            return R.drawable.icon_departure_afternoon;
        } else if (hour >= 17 && hour < 20) {
            return R.drawable.icon_departure_evening;
        }
        return R.drawable.icon_departure_night;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
