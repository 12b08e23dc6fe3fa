/* Stand-in for the Facebook SDK (served only as AARs): starts the invite screen for a result. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    public static final String ACTION_APP_INVITE = "com.facebook.APP_INVITE";
    public static final int REQUEST_CODE = 64207;

    public static final class Result {
    }

    public AppInviteDialog(Activity activity) {
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        CallbackManagerImpl.registerDialogCallback(callbackManager, REQUEST_CODE, callback,
                new CallbackManagerImpl.ResultFactory<Result>() {
                    @Override
                    public Result create() {
                        return new Result();
                    }
                });
    }

    public void show(Activity activity, AppInviteContent content) {
        Intent intent = new Intent(ACTION_APP_INVITE);
        intent.putExtra("applink_url", content.getApplinkUrl());
        intent.putExtra("preview_image_url", content.getPreviewImageUrl());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
