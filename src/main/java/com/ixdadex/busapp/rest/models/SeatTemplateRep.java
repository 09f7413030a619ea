/*
 * The seat number shown in booking rows, with its type.
 */
package com.ixdadex.busapp.rest.models;

public class SeatTemplateRep {
    public String seatNo;
    public String seatType;
}
