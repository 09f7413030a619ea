/*
 * Immutable value for one invoice detail row, with every amount already formatted as text so the
 * adapter can set it without converting. Headings and totals use the same shape with isLineItem
 * false.
 */
package com.ixdadex.busapp.widgets;

/**
 * One row of an invoice's details: a line item, or a heading or total when isLineItem is false.
 */
public class InvoiceLineItemRow {
    public final String description;
    public final String qty;
    public final String netAmount;
    public final String commission;
    public final String amount;
    /**
     * Decides whether tapping the row shows fullDescription.
     */
    public final boolean isLineItem;
    public final String fullDescription;

    public InvoiceLineItemRow(String description, String qty, String netAmount, String commission, String amount,
                              boolean isLineItem, String fullDescription) {
        this.description = description;
        this.qty = qty;
        this.netAmount = netAmount;
        this.commission = commission;
        this.amount = amount;
        this.isLineItem = isLineItem;
        this.fullDescription = fullDescription;
    }
}
