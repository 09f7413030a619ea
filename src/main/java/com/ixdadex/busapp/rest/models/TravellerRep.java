/*
 * The traveller's name and phone, shown in rows and in the export.
 */
package com.ixdadex.busapp.rest.models;

public class TravellerRep {
    public String name;
    public String primaryPhone;
}
