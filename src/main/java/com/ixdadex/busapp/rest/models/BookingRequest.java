/*
 * seatIdList takes SeatRep ids from the trip's seat map; the server replies with the created
 * BookingInfoRep.
 */
package com.ixdadex.busapp.rest.models;

import java.util.List;

/**
 * A preliminary booking of the chosen seats of one trip for one traveller.
 */
public class BookingRequest {
    public String tripId;
    public List<String> seatIdList;
    public TravellerGroupType travellerGroupType;
    public String travellerName;
    public String phone;
    public String note;
}
