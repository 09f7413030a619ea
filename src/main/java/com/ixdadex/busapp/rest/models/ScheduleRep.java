/*
 * Views and the export show subRouteDepartureDateTime rather than departureDateTime.
 */
package com.ixdadex.busapp.rest.models;

import java.util.Date;

public class ScheduleRep {
    public Date departureDateTime;
    public Date subRouteDepartureDateTime;
    public Date arrivalDateTime;
}
