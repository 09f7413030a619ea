/*
 * A public interface; implementers supply both strings and handle expiry themselves.
 */
package com.ixdadex.busapp;

/**
 * What each request to the servers needs from the application, and where an expired session goes.
 */
public interface SimpleApiCallback {
    String getOperatorId();

    String getToken();

    void sessionExpired();
}
