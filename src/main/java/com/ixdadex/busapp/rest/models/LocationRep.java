/*
 * A stop with its English and Myanmar names; the trip search sends its id.
 */
package com.ixdadex.busapp.rest.models;

public class LocationRep {
    public String id;
    public String nameEN;
    public String nameMM;
}
