/*
 * Views show routeNameMM, converted, in Burmese and routeNameEN otherwise; the summary prints
 * totalprice and the sub-route departure.
 */
package com.ixdadex.busapp.rest.models;

/**
 * One bookable trip for the searched part of a route, with its prices for the asked seat count.
 */
public class BookableOptionRep {
    public String id;
    public ScheduleRep scheduleRep;
    public String busType;
    public String busTypeMM;
    public String busNo;
    public String routeNameEN;
    public String routeNameMM;
    public LocationRep source;
    public LocationRep destination;
    public AmountRep unitprice;
    public AmountRep totalprice;
    /**
     * The seat count the prices were asked for.
     */
    public int numberOfTicket;
}
