/* Stand-in for the Branch SDK (a deep-link and referral service, served only as an AAR): the share sheet's text. */
package io.branch.referral.util;

import android.content.Context;

import io.branch.referral.SharingHelper;

public class ShareSheetStyle {

    private final String mMessageTitle;
    private final String mMessageBody;
    private String mSharingTitle;

    public ShareSheetStyle(Context context, String messageTitle, String messageBody) {
        mMessageTitle = messageTitle;
        mMessageBody = messageBody;
    }

    /** The stand-in's chooser lists every app that takes the text, so options and width change nothing. */
    public ShareSheetStyle addPreferredSharingOption(SharingHelper.SHARE_WITH option) {
        return this;
    }

    public ShareSheetStyle setAsFullWidthStyle(boolean fullWidth) {
        return this;
    }

    public ShareSheetStyle setSharingTitle(String sharingTitle) {
        mSharingTitle = sharingTitle;
        return this;
    }

    public String getMessageTitle() {
        return mMessageTitle;
    }

    public String getMessageBody() {
        return mMessageBody;
    }

    public String getSharingTitle() {
        return mSharingTitle;
    }
}
