/*
 * Receives a request's parsed result with its reply headers, or the failure.
 */
package com.ixdadex.busapp.task;

import okhttp3.Headers;

public interface ResponseCallback<T> {
    void onSuccess(T result, Headers headers);

    void onError(Exception exception);
}
