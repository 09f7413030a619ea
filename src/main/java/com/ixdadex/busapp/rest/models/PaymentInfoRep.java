/*
 * How an invoice is paid, with its fee and net amount.
 */
package com.ixdadex.busapp.rest.models;

public class PaymentInfoRep {
    public PaymentType paymentType;
    public AmountRep paymentFee;
    public AmountRep netAmount;
}
