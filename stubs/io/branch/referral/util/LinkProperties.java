/* Stand-in for the Branch SDK (a deep-link and referral service, served only as an AAR): a link's properties. */
package io.branch.referral.util;

public class LinkProperties {

    private String mFeature;
    private String mChannel;

    public LinkProperties setFeature(String feature) {
        mFeature = feature;
        return this;
    }

    public String getFeature() {
        return mFeature;
    }

    public LinkProperties setChannel(String channel) {
        mChannel = channel;
        return this;
    }

    public String getChannel() {
        return mChannel;
    }
}
