/*
 * Immutable pair of a reply's status code and its okhttp3 Headers, both set at construction.
 */
package network;

import okhttp3.Headers;

/**
 * The status code and headers of a server's reply.
 */
public class HttpResponse {
    private final int code;
    private final Headers headers;

    public HttpResponse(int code, Headers headers) {
        this.code = code;
        this.headers = headers;
    }

    public int getCode() {
        return code;
    }

    public Headers getHeaders() {
        return headers;
    }
}
