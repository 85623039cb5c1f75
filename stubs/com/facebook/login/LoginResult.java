package com.facebook.login;

/**
 * Stand-in for the result of a Facebook login (a sign-in service that is not rebuilt). Nobody can
 * sign in here, so no result is ever made.
 */
public class LoginResult {

    private LoginResult() {
    }
}
