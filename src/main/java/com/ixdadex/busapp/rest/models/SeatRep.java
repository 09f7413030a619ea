/*
 * One grid cell; isSeat marks real seats, and id goes into BookingRequest.seatIdList.
 */
package com.ixdadex.busapp.rest.models;

public class SeatRep {
    public String id;
    public String seatNo;
    public int row;
    public int column;
    public boolean isSeat;
    public SeatStatusRep seatStatusType;
    public TravellerGroupType travellerGroupType;
}
