package com.obvalin.retrofit2;

/**
 * A failed call: the server's status (or the HTTP code, or NETWORK_ERROR when nothing came back)
 * and the message to show.
 */
public class APIError<T> {

    public static final int NETWORK_ERROR = 0;

    private final int statusCode;
    private final String message;

    public APIError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
