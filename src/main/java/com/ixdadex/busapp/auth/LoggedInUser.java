/*
 * An immutable record of the signed-in user's four strings, all set once in the constructor.
 */
package com.ixdadex.busapp.auth;

import android.text.TextUtils;

/**
 * The signed-in agent as the server names it: the user id is the agent's id.
 */
public class LoggedInUser {
    private final String userId;
    private final String username;
    private final String password;
    private final String locationId;

    public LoggedInUser(String userId, String username, String password, String locationId) {
        this.userId = userId;
        this.username = username;
        this.password = password;
        this.locationId = locationId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returns userId, so the agent id and the user id are always the same value.
     */
    public String getAgentId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getLocationId() {
        return locationId;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either counts as having no location.
     */
    public boolean hasLocationId() {
        return !TextUtils.isEmpty(locationId);
    }
}
