/* Stand-in for the Facebook SDK (served only as AARs): starts the invite screen for a result. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogBase<AppInviteDialog.Result> {

    public static final String ACTION_APP_INVITE = "com.facebook.APP_INVITE";
    public static final int REQUEST_CODE = 64207;

    public static final class Result {
    }

    /**
     * The activity is ignored here, unlike the real dialog, which keeps it to launch from.
     */
    public AppInviteDialog(Activity activity) {
        super(REQUEST_CODE);
    }

    public static boolean canShow() {
        return true;
    }

    @Override
    protected Result createResult() {
        return new Result();
    }

    public void show(Activity activity, AppInviteContent content) {
        Intent intent = new Intent(ACTION_APP_INVITE);
        intent.putExtra("applink_url", content.getApplinkUrl());
        intent.putExtra("preview_image_url", content.getPreviewImageUrl());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
