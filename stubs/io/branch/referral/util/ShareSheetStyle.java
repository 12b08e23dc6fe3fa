/* Stand-in for the Branch SDK (a deep-link and referral service, served only as an AAR): the share sheet's text. */
package io.branch.referral.util;

import android.content.Context;

import io.branch.referral.SharingHelper;

import java.util.ArrayList;
import java.util.List;

public class ShareSheetStyle {

    private final String mMessageTitle;
    private final String mMessageBody;
    private final List<SharingHelper.SHARE_WITH> mPreferredOptions = new ArrayList<SharingHelper.SHARE_WITH>();
    private boolean mFullWidth;
    private String mSharingTitle;

    public ShareSheetStyle(Context context, String messageTitle, String messageBody) {
        mMessageTitle = messageTitle;
        mMessageBody = messageBody;
    }

    public ShareSheetStyle addPreferredSharingOption(SharingHelper.SHARE_WITH option) {
        mPreferredOptions.add(option);
        return this;
    }

    public ShareSheetStyle setAsFullWidthStyle(boolean fullWidth) {
        mFullWidth = fullWidth;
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
