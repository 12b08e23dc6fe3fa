/* Stand-in for AWS Mobile Analytics (an analytics service, not served as a jar): a failed start. */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class InitializationException extends Exception {

    public InitializationException(String message) {
        super(message);
    }
}
