/*
 * A seat's state in the seat map reply.
 */
package com.ixdadex.busapp.rest.models;

public enum SeatStatusRep {
    AVAILABLE, PENDING, TAKEN
}
