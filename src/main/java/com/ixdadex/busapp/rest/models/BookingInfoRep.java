/*
 * One booking as the server returns it. The list adapter and the spreadsheet read its route,
 * sub-route departure, primary traveller, ticket seat numbers and totalAmount, and they need the
 * trip, traveller and amount to be non-null.
 */
package com.ixdadex.busapp.rest.models;

import java.util.Date;
import java.util.List;

public class BookingInfoRep {
    public String id;
    public String bookingReferenceNumber;
    public BookingStatus bookingStatus;
    public Date bookingDate;
    public TravellerRep primaryTraveller;
    public TripRep tripRep;
    public SubRouteRep subRouteRep;
    public int numberOfTicket;
    public String busNo;
    public List<TicketRep> ticketRepList;
    public String specialRequest;
    public AmountRep totalAmount;
    public AmountRep totalNetAmount;
    public AmountRep totalAgentCommissionAmount;
}
