/*
 * Feeds invoice pages into the paged list and draws each invoice row. Pages arrive through
 * addInvoices; a tap on the load-more row reaches onLoadMore, which passes nextPage to the
 * registered listener, and that listener's reply comes back through addInvoices. The invoice a row
 * shows is handed to the details screen through the application object, not through the intent.
 */
package com.ixdadex.busapp.widgets;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixdadex.busapp.InvoiceDetailsActivity;
import com.ixdadex.busapp.MainApplication;
import com.ixdadex.busapp.rest.models.InvoiceListRep;
import com.ixdadex.busapp.rest.models.InvoiceRep;
import com.ixdadex.busapp.tatlann.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Invoice rows: number, date, status and amount. Page 0 replaces the list, later pages append; a
 * load-more row stays while the server has more. Tapping an invoice opens its details.
 */
public class InvoicesAdapter extends PagedListAdapter {

    public interface PaginationListener {
        void loadMore(int pageNo);
    }

    private final MainApplication application;
    private PaginationListener paginationListener;
    /**
     * Set from the last page received; stays 0 until the first page arrives.
     */
    private int nextPage;

    public InvoicesAdapter(MainApplication application, Activity activity, List<Object> items) {
        super(activity, items);
        this.application = application;
    }

    /**
     * Empties the list, trailer rows included, for example before a new filter is loaded.
     */
    public void init() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setPaginationListener(PaginationListener paginationListener) {
        this.paginationListener = paginationListener;
    }

    /**
     * Both trailer rows are removed before appending, so a page lands after the existing data and
     * not after a spinner. For example, with a total of 7 and pages of 5: page 0 leaves 5 rows
     * plus load-more. Page 1 adds 2, making 7, so no load-more row is added back.
     */
    public void addInvoices(InvoiceListRep page) {
        if (page.page == 0) {
            items.clear();
        }
        items.remove(LOADING);
        items.remove(LOAD_MORE);
        items.addAll(page.invoiceRepList);
        nextPage = page.page + 1;
        // Both trailers were just removed, so items.size() counts data rows only at this point.
        if (items.size() < page.totalRowCount) {
            items.add(LOAD_MORE);
        }
        notifyDataSetChanged();
    }

    @Override
    int getDataLayout() {
        return R.layout.item_invoice;
    }

    @Override
    void onLoadMore() {
        if (paginationListener != null) {
            paginationListener.loadMore(nextPage);
        }
    }

    @Override
    void bindData(View view, Object item) {
        final InvoiceRep invoice = (InvoiceRep) item;
        ((TextView) view.findViewById(R.id.invoice_row_number)).setText(invoice.invoiceRefNumber);
        ((TextView) view.findViewById(R.id.invoice_row_date)).setText(new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(invoice.invoiceDate));
        ((TextView) view.findViewById(R.id.invoice_row_status)).setText(invoice.invoiceStatus);
        ((TextView) view.findViewById(R.id.invoice_row_amount)).setText(new DecimalFormat("###,###").format(invoice.paymentInfoRep.netAmount.amount) + " MMK");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details screen reads the invoice from the application, so it has to be set
                // before the activity starts.
                application.setInvoice(invoice);
                activity.startActivity(new Intent(activity, InvoiceDetailsActivity.class));
            }
        });
    }
}
