/*
 * An immutable holder for one id string, set in the constructor and never changed.
 */
package com.ixdadex.busapp;

/**
 * The signed-in agent as the owner of outstanding bookings.
 */
public class Merchant {
    private final String oid;

    public Merchant(String oid) {
        this.oid = oid;
    }

    public String getOid() {
        return oid;
    }
}
