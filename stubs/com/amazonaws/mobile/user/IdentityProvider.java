/* Stand-in for the AWS sign-in glue code (generated per app, not in this repository): a sign-in provider. */
package com.amazonaws.mobile.user;

public interface IdentityProvider {

    String getDisplayName();

    /** The key under which Cognito takes this provider's token. */
    String getCognitoLoginKey();

    String getToken();
}
