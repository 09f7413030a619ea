/*
 * A bus type's name and the size of its seat grid.
 */
package com.ixdadex.busapp.rest.models;

public class BusTypeRep {
    public String name;
    public int numOfRow;
    public int numOfColumn;
}
