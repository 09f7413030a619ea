/*
 * Wraps a Retrofit Call in an AsyncTask. doInBackground runs the call synchronously and keeps the
 * Response and any Exception in fields. onPostExecute then notifies the progress listener and
 * every callback that is set, on either the success or the error path. Three callback kinds can be
 * set at once. The Callback adapter is stored in the same field as a plain ApiCallback, so setting
 * one replaces the other. Setters must be called before execute, because results are delivered
 * only in onPostExecute.
 */
package com.ixdadex.busapp.api;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdadex.busapp.MainApplication;

import java.io.IOException;

import network.HttpResponse;
import okhttp3.Headers;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs one server call off the main thread and hands its result to the callbacks on the main
 * thread. A reply that is not a success becomes an Exception with the server's own message; a
 * network failure arrives as the IOException. It takes no parameters; they are Objects so that a
 * task held as a raw type can run too.
 */
public class ApiCallTask<T> extends AsyncTask<Object, Void, T> {

    public interface ProgressListener {
        void onStart();

        void onFinish();
    }

    /**
     * Its onError receives only the message string and does nothing unless overridden.
     */
    public abstract static class Callback<T> {
        public abstract void onSuccess(T value);

        protected void onError(String errorMessage) {
        }
    }

    private final Call<T> call;
    private ProgressListener progressListener;
    private ApiCallback<T> callback;
    private ResponseCallback<T> responseCallback;
    private com.ixdadex.busapp.task.ResponseCallback<T> headersCallback;
    private Response<T> response;
    /**
     * Set only in doInBackground; null after the call means success.
     */
    private Exception error;

    public ApiCallTask(Context context, MainApplication application, Call<T> call) {
        this.call = call;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setCallback(ApiCallback<T> callback) {
        this.callback = callback;
    }

    public void setCallback(final Callback<T> callback) {
        this.callback = new ApiCallback<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Exception error) {
                callback.onError(error.getMessage());
            }
        };
    }

    public void setCallback(ResponseCallback<T> responseCallback) {
        this.responseCallback = responseCallback;
    }

    public void setResponseCallback(com.ixdadex.busapp.task.ResponseCallback<T> headersCallback) {
        this.headersCallback = headersCallback;
    }

    /** The reply's headers, once the call has returned. */
    public Headers getHeaders() {
        // Null before the call returns, or after a network failure.
        return response == null ? null : response.headers();
    }

    @Override
    protected void onPreExecute() {
        if (progressListener != null) {
            progressListener.onStart();
        }
    }

    @Override
    protected T doInBackground(Object... params) {
        try {
            response = call.execute();
            if (response.isSuccessful()) {
                return response.body();
            }
            // string() reads the whole error body, and if it throws, the catch below records that
            // IOException instead. For example, a 404 with an empty body gives "Server error 404".
            String message = response.errorBody() == null ? "" : response.errorBody().string();
            error = new Exception(message.isEmpty() ? "Server error " + response.code() : message);
        } catch (IOException e) {
            // The IOException is kept unchanged, so receivers can test it with instanceof
            // IOException.
            error = e;
        }
        // Because null is also returned on failure, onPostExecute tests error rather than result;
        // a successful call may itself have a null body.
        return null;
    }

    @Override
    protected void onPostExecute(T result) {
        if (progressListener != null) {
            progressListener.onFinish();
        }
        if (error == null) {
            if (callback != null) {
                callback.onSuccess(result);
            }
            if (responseCallback != null) {
                // On the success path response is non-null, so its code and headers can be read
                // here.
                responseCallback.onResponse(result, new HttpResponse(response.code(), response.headers()));
            }
            if (headersCallback != null) {
                headersCallback.onSuccess(result, response.headers());
            }
        } else {
            if (callback != null) {
                callback.onError(error);
            }
            if (responseCallback != null) {
                responseCallback.onError(error);
            }
            if (headersCallback != null) {
                headersCallback.onError(error);
            }
        }
    }
}
