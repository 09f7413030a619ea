/*
 * Who may sit together, sent with a booking and given for each seat.
 */
package com.ixdadex.busapp.rest.models;

public enum TravellerGroupType {
    MALE_ONLY, FEMALE_ONLY, MIXED
}
