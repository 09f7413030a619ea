/*
 * For example, a 50,000 deposit plus a 100,000 limit minus 30,000 used leaves 120,000 available.
 */
package com.ixdadex.busapp.rest.models;

/**
 * An agent's account: available credit is deposit + credit limit - used.
 */
public class CreditSummaryRep {
    public AmountRep depositAmount;
    public AmountRep creditLimit;
    public AmountRep usedAmount;
}
