/*
 * Stand-in for the AWS sign-in glue code (generated per app, not in this repository): signs in by
 * handing a provider's token to the Cognito credentials provider, refreshing off the main thread,
 * and reporting the outcome to the results handler.
 */
package com.amazonaws.mobile.user;

import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;

import java.util.HashMap;
import java.util.Map;

public class IdentityManager {

    private static final String TAG = IdentityManager.class.getSimpleName();

    private final CognitoCachingCredentialsProvider mCredentialsProvider;
    private SignInResultsHandler mResultsHandler;

    public interface SignInResultsHandler {
        void onSuccess(IdentityProvider provider);

        void onCancel(IdentityProvider provider);

        void onError(IdentityProvider provider, Exception ex);
    }

    public IdentityManager(CognitoCachingCredentialsProvider credentialsProvider) {
        mCredentialsProvider = credentialsProvider;
    }

    public CognitoCachingCredentialsProvider getCredentialsProvider() {
        return mCredentialsProvider;
    }

    public void setResultsHandler(SignInResultsHandler resultsHandler) {
        mResultsHandler = resultsHandler;
    }

    public void loginWithProvider(final IdentityProvider provider) {
        Map<String, String> logins = new HashMap<String, String>(mCredentialsProvider.getLogins());
        logins.put(provider.getCognitoLoginKey(), provider.getToken());
        mCredentialsProvider.setLogins(logins);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mCredentialsProvider.refresh();
                } catch (Exception e) {
                    Log.e(TAG, "loginWithProvider - refresh failed: " + e);
                    if (mResultsHandler != null) {
                        mResultsHandler.onError(provider, e);
                    }
                    return;
                }
                if (mResultsHandler != null) {
                    mResultsHandler.onSuccess(provider);
                }
            }
        }).start();
    }

    public void signOut() {
        mCredentialsProvider.clear();
    }
}
