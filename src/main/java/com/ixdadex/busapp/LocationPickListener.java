/*
 * Callback that receives the LocationRep once a location is picked.
 */
package com.ixdadex.busapp;

import com.ixdadex.busapp.rest.models.LocationRep;

interface LocationPickListener {
    void onLocationPicked(LocationRep location);
}
