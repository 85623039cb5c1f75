package com.facebook;

/**
 * Stand-in for Facebook's error type (a sign-in service that is not rebuilt).
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
