/*
 * An invoice over the listed bookings; paidDateInString is a Date, so Gson parses it with the
 * factory's date pattern, like invoiceDate.
 */
package com.ixdadex.busapp.rest.models;

import java.util.Date;
import java.util.List;

public class InvoiceRep {
    public String id;
    public String invoiceRefNumber;
    public String invoiceStatus;
    public Date invoiceDate;
    public Date paidDateInString;
    public String paymentReference;
    public List<String> bookingIdList;
    public List<InvoiceLineItemRep> invoiceItemRepList;
    public PaymentInfoRep paymentInfoRep;
}
