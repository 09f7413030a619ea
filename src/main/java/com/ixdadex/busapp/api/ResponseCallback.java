/*
 * Callback that also receives the HTTP status and headers on success.
 */
package com.ixdadex.busapp.api;

import network.HttpResponse;

public interface ResponseCallback<T> {
    void onResponse(T result, HttpResponse response);

    void onError(Exception error);
}
