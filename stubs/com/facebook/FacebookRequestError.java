/* Stand-in for the Facebook SDK (served only as AARs): a Graph error answer. */
package com.facebook;

import org.json.JSONObject;

public final class FacebookRequestError {

    private final int mStatusCode;
    private final int mErrorCode;
    private final String mErrorType;
    private final String mErrorMessage;

    /**
     * Unlike the SDK, this stub drops the error's sub-code and user-facing messages.
     */
    FacebookRequestError(int statusCode, JSONObject error) {
        mStatusCode = statusCode;
        mErrorCode = error.optInt("code", -1);
        mErrorType = error.optString("type", null);
        mErrorMessage = error.optString("message", null);
    }

    @Override
    public String toString() {
        return "{HttpStatus: " + mStatusCode + ", errorCode: " + mErrorCode + ", errorType: " + mErrorType
                + ", errorMessage: " + mErrorMessage + "}";
    }
}
