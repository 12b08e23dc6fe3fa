/*
 * Stand-in for the Facebook SDK (served only as AARs): what the dialogs share. A dialog's screen
 * result, by its request code, reaches the registered callback as a cancel or as a result.
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public abstract class FacebookDialogBase<RESULT> {

    private final int mRequestCode;

    protected FacebookDialogBase(int requestCode) {
        mRequestCode = requestCode;
    }

    protected abstract RESULT createResult();

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(mRequestCode, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (CallbackManagerImpl.isCancel(resultCode, data)) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(createResult());
                }
            }
        });
    }
}
