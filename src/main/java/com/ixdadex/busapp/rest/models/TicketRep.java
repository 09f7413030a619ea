/*
 * A ticket; its seatTemplate.seatNo fills the seat list of the booking row.
 */
package com.ixdadex.busapp.rest.models;

public class TicketRep {
    public String busNo;
    public SeatTemplateRep seatTemplate;
}
