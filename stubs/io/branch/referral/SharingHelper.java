/* Stand-in for the Branch SDK (a deep-link and referral service, served only as an AAR): share targets. */
package io.branch.referral;

public class SharingHelper {

    public enum SHARE_WITH {
        FACEBOOK,
        EMAIL
    }
}
