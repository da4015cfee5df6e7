package com.landicorp.android.eptapi.exception;

/**
 * Thrown when the device does not take a request.
 */
public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }
}
