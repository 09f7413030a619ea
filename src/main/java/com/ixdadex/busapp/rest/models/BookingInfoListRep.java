/*
 * totalRowCount, not the list size, tells how many rows there are beyond this page; for example,
 * 45 matches with pageSize 20 need three pages.
 */
package com.ixdadex.busapp.rest.models;

import java.util.List;

/**
 * One page of bookings; totalRowCount counts all that match. Outstanding lists also carry the ids
 * and total amount of every matching booking and the agent's account.
 */
public class BookingInfoListRep {
    public List<BookingInfoRep> bookingInfoRepList;
    public int totalRowCount;
    public List<String> bookingInfoIdList;
    public double totalAmount;
    public CreditSummaryRep depositAccountRep;
}
