/*
 * Retrofit declaration of the payment server's token call, which sends the invoice id as a form
 * field and reads back a TokenRep.
 */
package com.ixdadex.busapp.rest.api;

import com.ixdadex.busapp.rest.models.TokenRep;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The payment server: a token for an invoice opens its review page.
 */
public interface PaymentApi {
    @FormUrlEncoded
    @POST("token")
    Call<TokenRep> getPaymentToken(@Field("invoiceId") String invoiceId);
}
