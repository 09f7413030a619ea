/*
 * With pageSize 20, page 1 holds invoices 20 to 39 of totalRowCount.
 */
package com.ixdadex.busapp.rest.models;

import java.util.List;

/**
 * Page number page (from 0) of an agent's invoices; totalRowCount counts all of them.
 */
public class InvoiceListRep {
    public List<InvoiceRep> invoiceRepList;
    public int page;
    public int totalRowCount;
}
