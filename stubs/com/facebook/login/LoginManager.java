/*
 * Stand-in for the Facebook SDK (served only as AARs): login starts the stand-in's login screen for
 * a result; its RESULT_OK answer with a user id and a token becomes the current access token, with
 * the asked permissions.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Token expiry here is fixed at 60 days from when the result arrives, and granted permissions are
 * the asked ones; the real SDK takes both from the login response.
 */
public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 64206;
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    private static final long TOKEN_LIFETIME = TimeUnit.DAYS.toMillis(60);

    private static LoginManager sInstance;

    private ArrayList<String> mAskedPermissions = new ArrayList<String>();

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (CallbackManagerImpl.isCancel(resultCode, data)) {
                    callback.onCancel();
                    return;
                }
                String token = data.getStringExtra(EXTRA_ACCESS_TOKEN);
                String userId = data.getStringExtra(EXTRA_USER_ID);
                if (token == null || userId == null) {
                    callback.onError(new FacebookException("The login screen returned no user id or token"));
                    return;
                }
                AccessToken accessToken = new AccessToken(token, userId, mAskedPermissions,
                        new Date(System.currentTimeMillis() + TOKEN_LIFETIME));
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        mAskedPermissions = new ArrayList<String>(permissions);
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, mAskedPermissions);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
