/*
 * Builds one OkHttp client with a header interceptor and a Gson converter with a fixed date
 * format, and wraps both in a Retrofit instance for the given base URL. PaymentServiceFactory
 * reuses the same builder. The SimpleApiCallback is asked for the operator id and token on every
 * request, so a new token takes effect without rebuilding the service.
 */
package com.ixdadex.busapp.rest.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixdadex.busapp.SimpleApiCallback;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the booking server's API. Each request carries the token and the operator id; a 401 reply
 * means the token is no longer valid and ends the session on the main thread.
 */
public class InvoiceServiceFactory {
    /**
     * Gson parses and writes every Date field in this pattern, which has no zone offset.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String HEADER_TOKEN = "Token";
    public static final String HEADER_OPERATOR_ID = "Operatorid";

    public static InvoiceApi create(String endPoint, SimpleApiCallback callback) {
        return retrofit(endPoint, callback).create(InvoiceApi.class);
    }

    static Retrofit retrofit(String endPoint, final SimpleApiCallback callback) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder request = chain.request().newBuilder()
                        .header(HEADER_OPERATOR_ID, callback.getOperatorId());
                // Before sign-in there is no token, and the request goes out without that header.
                if (callback.getToken() != null) {
                    request.header(HEADER_TOKEN, callback.getToken());
                }
                Response response = chain.proceed(request.build());
                if (response.code() == 401) {
                    // The interceptor runs on OkHttp's thread, so the session end is posted to the
                    // main looper; the 401 reply is still returned to the caller.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.sessionExpired();
                        }
                    });
                }
                return response;
            }
        }).build();
        Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
        return new Retrofit.Builder().baseUrl(endPoint).client(client)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
    }
}
