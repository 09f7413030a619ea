/*
 * Gson matches the server's status strings to these constant names exactly.
 */
package com.ixdadex.busapp.rest.models;

public enum BookingStatus {
    PROCESSING, CONFIRMED, CANCELLED
}
