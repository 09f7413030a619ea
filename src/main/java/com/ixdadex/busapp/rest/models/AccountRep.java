/*
 * Reply to a password change; Gson fills the private fields, read through getters.
 */
package com.ixdadex.busapp.rest.models;

public class AccountRep {
    private boolean result;
    private String password;

    public boolean isResult() {
        return result;
    }

    public String getPassword() {
        return password;
    }
}
