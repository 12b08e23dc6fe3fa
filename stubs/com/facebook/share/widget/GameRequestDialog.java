/* Stand-in for the Facebook SDK (served only as AARs): starts the game request screen for a result. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog extends FacebookDialogBase<GameRequestDialog.Result> {

    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";
    public static final int REQUEST_CODE = 64208;

    /**
     * Empty here, while the real result carries the request id and its recipients.
     */
    public static final class Result {
    }

    public GameRequestDialog(Activity activity) {
        super(REQUEST_CODE);
    }

    @Override
    protected Result createResult() {
        return new Result();
    }

    public void show(Activity activity, GameRequestContent content) {
        Intent intent = new Intent(ACTION_GAME_REQUEST);
        intent.putExtra("title", content.getTitle());
        intent.putExtra("data", content.getData());
        intent.putExtra("to", content.getTo());
        intent.putExtra("message", content.getMessage());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
