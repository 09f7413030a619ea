/*
 * Views format amount with "###,###", which shows it without decimals.
 */
package com.ixdadex.busapp.rest.models;

/**
 * A sum of money and its currency, such as 15000 MMK.
 */
public class AmountRep {
    public double amount;
    public String currency;
}
