/*
 * Builds the text line by line from the option and the app's locale, using the sub-route departure
 * time and the option's total price and currency.
 */
package com.ixdadex.busapp.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixdadex.busapp.MainApplication;
import com.ixdadex.busapp.rest.models.BookableOptionRep;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * A few lines on the chosen trip: route, departure, bus type, the seats when given, total price.
 */
public class TripSummaryBuilder {

    public static String build(Context context, BookableOptionRep option, List<String> seatNumbers) {
        MainApplication application = (MainApplication) context.getApplicationContext();
        String route = application.isBurmeseLocale() ? application.convertText(option.routeNameMM) : option.routeNameEN;
        StringBuilder sb = new StringBuilder();
        sb.append(route).append("\n");
        sb.append(new SimpleDateFormat("MMM dd, h:mm a", Locale.ENGLISH).format(option.scheduleRep.subRouteDepartureDateTime)).append("\n");
        sb.append(option.busType).append("\n");
        // A null list leaves the seats line out, while an empty list still prints "Seats: ".
        if (seatNumbers != null) {
            sb.append("Seats: ").append(TextUtils.join(", ", seatNumbers)).append("\n");
        }
        // The pattern drops decimals and rounds half to even: 15000.0 prints 15,000 and 1234.5
        // prints 1,234.
        sb.append("Total: ").append(new DecimalFormat("###,###").format(option.totalprice.amount))
                .append(" ").append(option.totalprice.currency);
        return sb.toString();
    }
}
