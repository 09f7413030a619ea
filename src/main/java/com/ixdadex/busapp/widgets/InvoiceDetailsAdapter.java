/*
 * Shows an invoice's detail rows in a RecyclerView, one inflated layout per row, with five text
 * cells filled straight from the row's preformatted strings. Only rows flagged as line items react
 * to a tap, which opens an alert holding the row's full description. The list is kept by
 * reference, so whoever changes it must also call a notify method on this adapter.
 */
package com.ixdadex.busapp.widgets;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdadex.busapp.MainApplication;
import com.ixdadex.busapp.tatlann.R;

import java.util.List;

/**
 * The rows of an invoice's details. Tapping a line item shows its full description.
 */
public class InvoiceDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final List<InvoiceLineItemRow> rows;

    public InvoiceDetailsAdapter(MainApplication application, Activity activity, List<InvoiceLineItemRow> rows) {
        this.activity = activity;
        this.rows = rows;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewHolder is abstract, hence the empty anonymous subclass. Inflating with attachToRoot
        // false lets the view take the parent's layout params while RecyclerView does the
        // attaching.
        return new RecyclerView.ViewHolder(activity.getLayoutInflater().inflate(R.layout.item_invoice_line, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final InvoiceLineItemRow row = rows.get(position);
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.line_description)).setText(row.description);
        ((TextView) view.findViewById(R.id.line_qty)).setText(row.qty);
        ((TextView) view.findViewById(R.id.line_net_amount)).setText(row.netAmount);
        ((TextView) view.findViewById(R.id.line_commission)).setText(row.commission);
        ((TextView) view.findViewById(R.id.line_amount)).setText(row.amount);
        // Holders are recycled, so headings and totals must set the listener to null. Otherwise a
        // view that last showed a line item would still open that item's description.
        view.setOnClickListener(!row.isLineItem ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogHelper.showAlert(activity, "Description", row.fullDescription);
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
