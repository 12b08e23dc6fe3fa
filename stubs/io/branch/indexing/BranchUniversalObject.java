/*
 * Stand-in for the Branch SDK (a deep-link and referral service, served only as an AAR): content to
 * share. Its links carry the canonical identifier, the link properties and the metadata, which
 * Branch.initSession reads back from an opened link.
 */
package io.branch.indexing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class BranchUniversalObject {

    private static final String LINK_DOMAIN = "bnc.lt";

    private String mCanonicalIdentifier;
    private String mTitle;
    private String mDescription;
    private final Map<String, String> mMetadata = new TreeMap<String, String>();

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        mCanonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        mTitle = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        mDescription = description;
        return this;
    }

    /** The stand-in's links carry no preview, so the image is not kept. */
    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        return this;
    }

    public BranchUniversalObject addContentMetadata(HashMap<String, String> metadata) {
        mMetadata.putAll(metadata);
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties, Branch.BranchLinkCreateListener listener) {
        listener.onLinkCreate(makeLink(linkProperties), null);
    }

    public void showShareSheet(Activity activity, LinkProperties linkProperties, ShareSheetStyle style,
                               Branch.BranchLinkShareListener listener) {
        String link = makeLink(linkProperties);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, style.getMessageTitle());
        send.putExtra(Intent.EXTRA_TEXT, style.getMessageTitle() + "\n" + style.getMessageBody() + "\n" + link);
        activity.startActivity(Intent.createChooser(send, style.getSharingTitle()));
        // Only the launch is reported here; onLinkShareResponse, onChannelSelected and
        // onShareLinkDialogDismissed are never called, while the real sheet reports them as the
        // user picks and shares.
        listener.onShareLinkDialogLaunched();
    }

    /**
     * Builds the link locally, with the identifier as the path and properties and metadata as
     * query parameters; the real SDK asks Branch's servers for a short link.
     */
    private String makeLink(LinkProperties linkProperties) {
        Uri.Builder builder = new Uri.Builder().scheme("https").authority(LINK_DOMAIN)
                .appendPath(mCanonicalIdentifier == null ? "" : mCanonicalIdentifier);
        if (linkProperties.getFeature() != null) {
            builder.appendQueryParameter("~feature", linkProperties.getFeature());
        }
        if (linkProperties.getChannel() != null) {
            builder.appendQueryParameter("~channel", linkProperties.getChannel());
        }
        for (Map.Entry<String, String> entry : mMetadata.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }
}
