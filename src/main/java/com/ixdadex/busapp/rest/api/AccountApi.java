/*
 * Retrofit declaration of the password change, which posts the request as a JSON body and reads
 * back an AccountRep.
 */
package com.ixdadex.busapp.rest.api;

import com.ixdadex.busapp.rest.models.AccountRep;
import com.ixdadex.busapp.rest.models.ChangePasswordRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AccountApi {
    @POST("account/password")
    Call<AccountRep> changePassword(@Body ChangePasswordRequest request);
}
