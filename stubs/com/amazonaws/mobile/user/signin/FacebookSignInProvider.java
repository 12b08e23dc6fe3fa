/* Stand-in for the AWS sign-in glue code (generated per app, not in this repository): Facebook's token for Cognito. */
package com.amazonaws.mobile.user.signin;

import android.content.Context;

import com.amazonaws.mobile.user.IdentityProvider;

public class FacebookSignInProvider implements IdentityProvider {

    private String mAccessToken;

    public FacebookSignInProvider(Context context) {
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    @Override
    public String getDisplayName() {
        return "Facebook";
    }

    @Override
    public String getCognitoLoginKey() {
        return "graph.facebook.com";
    }

    @Override
    public String getToken() {
        return mAccessToken;
    }
}
