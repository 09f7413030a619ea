/*
 * Fills booking rows for a paged list whose items may mix bookings with other entries. The adapter
 * keeps the app for locale checks and forwards load-more requests and row clicks to listeners that
 * the screen sets. setItems replaces the list for a fresh query, addItems appends the next page,
 * and both redraw the list.
 */
package com.ixdadex.busapp.widgets;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixdadex.busapp.MainApplication;
import com.ixdadex.busapp.rest.models.BookingInfoRep;
import com.ixdadex.busapp.rest.models.TicketRep;
import com.ixdadex.busapp.tatlann.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Booking rows: reference, route, departure, traveller, seats and amount.
 */
public class BookingListAdapter extends PagedListAdapter {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final MainApplication application;
    private View.OnClickListener onItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;

    public BookingListAdapter(MainApplication application, Activity activity, List<Object> items) {
        super(activity, items);
        this.application = application;
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setItems(List bookings) {
        items.clear();
        items.addAll(bookings);
        notifyDataSetChanged();
    }

    public void addItems(List bookings) {
        items.addAll(bookings);
        notifyDataSetChanged();
    }

    /** The bookings alone, without the loading or load-more row. */
    public int getDataItemCount() {
        int count = 0;
        for (Object item : items) {
            if (item instanceof BookingInfoRep) {
                count++;
            }
        }
        return count;
    }

    @Override
    int getDataLayout() {
        return R.layout.item_booking;
    }

    /**
     * With no listener set, reaching the end of the list does nothing.
     */
    @Override
    void onLoadMore() {
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    void bindData(View view, Object item) {
        // Every booking needs tripRep with its route and schedule, primaryTraveller and
        // totalAmount, since these are read without null checks. The amount always gets the fixed
        // suffix MMK, as in "15,000 MMK".
        BookingInfoRep booking = (BookingInfoRep) item;
        // In Burmese the Myanmar route name is converted for display; otherwise the English name
        // is shown.
        String route = application.isBurmeseLocale()
                ? application.convertText(booking.tripRep.routeRep.routeNameMM) : booking.tripRep.routeRep.routeNameEN;
        List<String> seats = new ArrayList<>();
        // A booking without tickets shows an empty seat field; seats print in ticket order, such
        // as "A1, A2".
        if (booking.ticketRepList != null) {
            for (TicketRep ticket : booking.ticketRepList) {
                seats.add(ticket.seatTemplate.seatNo);
            }
        }
        ((TextView) view.findViewById(R.id.row_reference)).setText(booking.bookingReferenceNumber);
        ((TextView) view.findViewById(R.id.row_route)).setText(route);
        ((TextView) view.findViewById(R.id.row_departure)).setText(new SimpleDateFormat("MMM dd, h:mm a", Locale.ENGLISH)
                .format(booking.tripRep.scheduleRep.subRouteDepartureDateTime));
        ((TextView) view.findViewById(R.id.row_traveller)).setText(booking.primaryTraveller.name);
        ((TextView) view.findViewById(R.id.row_seats)).setText(TextUtils.join(", ", seats));
        ((TextView) view.findViewById(R.id.row_amount)).setText(new DecimalFormat("###,###").format(booking.totalAmount.amount) + " MMK");
        // Set on every bind so a reused row view takes the current listener; a null listener
        // clears it.
        view.setOnClickListener(onItemClickListener);
    }
}
