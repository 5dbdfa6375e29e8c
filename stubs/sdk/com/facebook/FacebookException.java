// Stands in for the Facebook SDK's sign-in: the error a sign-in or a token refresh ends with.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
