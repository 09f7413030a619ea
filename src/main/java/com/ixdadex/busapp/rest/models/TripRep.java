/*
 * A trip's route, schedule, stops, gate and check-in time.
 */
package com.ixdadex.busapp.rest.models;

import java.util.Date;

public class TripRep {
    public String id;
    public RouteRep routeRep;
    public ScheduleRep scheduleRep;
    public LocationRep source;
    public LocationRep destination;
    public LocationRep departureGate;
    public Date checkInTime;
}
