/*
 * Each seat's row and column fall within busTypeRep's numOfRow by numOfColumn grid.
 */
package com.ixdadex.busapp.rest.models;

import java.util.List;

/**
 * The seat map of one trip: every cell of its rows and columns, seat or not.
 */
public class BusRep {
    public String id;
    public BusTypeRep busTypeRep;
    public List<SeatRep> seatRepList;
}
