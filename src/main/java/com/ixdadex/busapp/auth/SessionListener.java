/*
 * Holds the session's trip search choices in plain fields and handles session expiry.
 * onSessionExpired clears the stored token through MainApplication and starts LoginActivity from
 * the application context, which is why FLAG_ACTIVITY_NEW_TASK is required. CLEAR_TASK empties the
 * task so that back cannot return to signed-in screens.
 */
package com.ixdadex.busapp.auth;

import android.content.Intent;

import com.ixdadex.busapp.LoginActivity;
import com.ixdadex.busapp.MainApplication;

import java.util.Date;

/**
 * The signed-in session: what the trip search chose, and the way out when the server says the
 * token is no longer valid.
 */
public class SessionListener {
    public static final String ROUTE_TYPE_FOREIGNER = "FOREIGNER";
    public static final String ROUTE_TYPE_NATIONAL = "NATIONAL";

    private final MainApplication application;
    private String sourceId;
    private String destinationId;
    /**
     * Null until set.
     */
    private Date departureDate;
    /**
     * Zero until set; no range check is made.
     */
    private int ticketCount;
    /**
     * Starts as national. setForeignTraveller is the only way to change it, mapping true to
     * FOREIGNER and false to NATIONAL.
     */
    private String routeType = ROUTE_TYPE_NATIONAL;
    /** 1 offers only male and female groups; any other mode adds mixed. */
    private int travellerGroupMode;

    public SessionListener(MainApplication application) {
        this.application = application;
    }

    public void onSessionExpired() {
        // The token is cleared before the login screen is launched.
        application.clearToken();
        Intent intent = new Intent(application, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        application.startActivity(intent);
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public Date getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(Date departureDate) {
        this.departureDate = departureDate;
    }

    public int getTicketCount() {
        return ticketCount;
    }

    public void setTicketCount(int ticketCount) {
        this.ticketCount = ticketCount;
    }

    public String getRouteType() {
        return routeType;
    }

    public void setForeignTraveller(boolean foreignTraveller) {
        this.routeType = foreignTraveller ? ROUTE_TYPE_FOREIGNER : ROUTE_TYPE_NATIONAL;
    }

    public int getTravellerGroupMode() {
        return travellerGroupMode;
    }
}
