/*
 * Builds the payment API on the same client, headers, 401 handling and date format as the booking
 * server.
 */
package com.ixdadex.busapp.rest.api;

import com.ixdadex.busapp.SimpleApiCallback;

public class PaymentServiceFactory {
    public static PaymentApi create(String endPoint, SimpleApiCallback callback) {
        return InvoiceServiceFactory.retrofit(endPoint, callback).create(PaymentApi.class);
    }
}
