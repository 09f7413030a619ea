/*
 * An enum with exactly two constants, read together with a date in DateSelection.
 */
package com.ixdadex.busapp;

/**
 * Which date of a booking an outstanding-bookings query matches.
 */
enum DateBasis {
    BOOKING_DATE, DEPARTURE_DATE
}
