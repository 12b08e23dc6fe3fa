/* Stand-in for the Branch SDK (a deep-link and referral service, served only as an AAR): an error. */
package io.branch.referral;

public class BranchError {

    private final String mMessage;

    public BranchError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
