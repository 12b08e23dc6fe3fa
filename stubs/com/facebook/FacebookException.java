/* Stand-in for the Facebook SDK (served only as AARs): an SDK error. */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
