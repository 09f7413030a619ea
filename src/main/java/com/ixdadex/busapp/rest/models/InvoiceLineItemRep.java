/*
 * One invoice line: its description, item count, and gross and net amounts.
 */
package com.ixdadex.busapp.rest.models;

public class InvoiceLineItemRep {
    public String itemDescription;
    public int numberOfItem;
    public AmountRep amount;
    public AmountRep netAmount;
}
