/*
 * The booked part of a route, from source to destination.
 */
package com.ixdadex.busapp.rest.models;

public class SubRouteRep {
    public LocationRep source;
    public LocationRep destination;
}
