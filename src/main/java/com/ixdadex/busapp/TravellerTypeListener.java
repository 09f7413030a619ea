/*
 * Callback given true for a foreign traveller and false otherwise.
 */
package com.ixdadex.busapp;

interface TravellerTypeListener {
    void onTravellerTypeSelected(boolean foreignTraveller);
}
