/*
 * If an implementer overrides both methods, onFailure runs only when the overriding onError calls
 * it.
 */
package com.ixdadex.busapp.api;

/**
 * The outcome of an ApiCallTask. A screen overrides onError or onFailure; onError hands on to
 * onFailure.
 */
public interface ApiCallback<T> {
    void onSuccess(T result);

    default void onError(Exception error) {
        onFailure(error);
    }

    default void onFailure(Exception error) {
    }
}
