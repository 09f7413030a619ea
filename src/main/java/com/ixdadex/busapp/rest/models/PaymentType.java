/*
 * Gson maps server strings to these constants by their exact names.
 */
package com.ixdadex.busapp.rest.models;

/**
 * ACCOUNT: charged to the agent's account; CB_DD: paid by bank debit through the payment server.
 */
public enum PaymentType {
    ACCOUNT, CB_DD
}
