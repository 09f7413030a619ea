/*
 * Payment token reply; Gson fills the private field.
 */
package com.ixdadex.busapp.rest.models;

public class TokenRep {
    private String token;

    public String getToken() {
        return token;
    }
}
