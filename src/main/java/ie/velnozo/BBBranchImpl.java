/*
 * Wraps Branch deep-linking and referral rewards behind static calls that forward to one shared
 * instance created when the class loads. A caller first passes an Activity to
 * initialisewithActivity, then a BBBranchUniversalObjectDetails to setupBranch. setupBranch builds
 * the content object and starts an asynchronous short-link request, and getBranchLink later
 * returns its result. showBranchDialog depends on both steps, since it uses the stored Activity
 * and the content object. Reward checks and redemptions go straight to the Branch singleton and
 * report only through log output.
 */
package ie.velnozo;

import android.app.Activity;
import android.util.Log;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

import java.util.HashMap;

public class BBBranchImpl {

    private static final String TAG = BBBranchImpl.class.getSimpleName();

    /**
     * Latest link from instanceCreateBranchLink; null until the first callback has run.
     */
    private String mBranchLink;
    /**
     * Set by setActivity and used for link generation, the share sheet and runOnUiThread, so it
     * must be set before setupBranch or showBranchDialog.
     */
    private Activity mActivity;

    /**
     * Null until instanceSetupBranch runs, and instanceShowBranchDialog dereferences it.
     */
    private BranchUniversalObject mBranchUniversalObj = null;
    /**
     * The single shared instance that every static method forwards to; any other instance made
     * with the public constructor is never seen by the static calls.
     */
    private static BBBranchImpl sharedBranchImpl = new BBBranchImpl();


    ////////////////////////////////////////////////////////////////////////////
    // Public interface
    ////////////////////////////////////////////////////////////////////////////

    public static void initialisewithActivity(Activity activity) {
        sharedBranchImpl.setActivity(activity);
    }

    public BBBranchImpl() {

    }

    /**
     * Replaces the Activity for later calls; a link request already started keeps the Activity it
     * was given.
     */
    public  void setActivity(Activity activity) {
        mActivity = activity;
    }


    public static void initBranch() {
        Log.d(TAG, "done");
    }

    public static void simpleBranchMethod() {
        Log.d(TAG, "simpleBranchMethod");
        Log.d(TAG, "done");
    }

    public static int getRandomUUIDTest() {
        return 6;
    }

    public static void setupBranch(BBBranchUniversalObjectDetails config) {
        sharedBranchImpl.instanceSetupBranch(config);
    }

    public static void showBranchDialog() {
        sharedBranchImpl.instanceShowBranchDialog();
    }

    /**
     * Returns the cached link, which may be null or from an earlier setup while a request from
     * setupBranch is still pending.
     */
    public static String getBranchLink() {
        return sharedBranchImpl.instanceGetBranchLink();
    }

    public static void checkRewardCredits() {
        sharedBranchImpl.instanceCheckRewardCredits();
    }

    /**
     * Loads rewards and logs the balance of the named bucket; nothing is returned to the caller.
     */
    public static void checkRewardCreditsFromBucket(String bucketName) {
        sharedBranchImpl.instanceCheckRewardCreditsFromBucket(bucketName);
    }

    public static void userCompletedAction(String actionName) {
        sharedBranchImpl.instanceUserCompletedAction(actionName);
    }

    public static void userRedeemedCredits(int numCreditsRedeemed) {
        sharedBranchImpl.instanceUserRedeemedCredits(numCreditsRedeemed);
    }

    public static void userRedeemedCreditsFromBucket(int numCreditsRedeemed, String bucketName) {
        sharedBranchImpl.instanceUserRedeemedCreditsFromBucket(numCreditsRedeemed, bucketName);
    }

    /**
     * Returns a new, empty map on every call.
     */
    public static HashMap<String, String> getBranchParameters() {
        return sharedBranchImpl.instanceGetBranchParameters();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Private interface
    ////////////////////////////////////////////////////////////////////////////

    private void instanceSetupBranch(BBBranchUniversalObjectDetails config) {

        Log.d(TAG, "BBBranchImpl - instanceSetupBranch");

        // Each setup builds a fresh content object, so earlier fields and metadata are replaced
        // rather than merged. The identifier, title, description and image URL are read from
        // config once, here.
        mBranchUniversalObj = new BranchUniversalObject();
        mBranchUniversalObj.setCanonicalIdentifier(config.getCannonicalIdentifier());
        mBranchUniversalObj.setTitle(config.getTitle());
        mBranchUniversalObj.setContentDescription(config.getContentDescription());
        mBranchUniversalObj.setContentImageUrl(config.getImageUrl());
        mBranchUniversalObj.addContentMetadata(config.getMetaData());

        // Setup Branch Logging
        Branch.enableLogging();
        // The returned instance is discarded; the call is made before the link request below.
        Branch.getInstance();

        // Started last, once the content object is complete.
        instanceCreateBranchLink();
    }

    /**
     * The link arrives asynchronously. mBranchLink keeps its previous value until the callback
     * fires, and a failed link leaves it null.
     */
    private void instanceCreateBranchLink() {
        final LinkProperties linkProperties = new LinkProperties();
        linkProperties.setFeature("sharing");
        linkProperties.setChannel("facebook");

        // Runs on the calling thread, unlike instanceShowBranchDialog, which goes through
        // runOnUiThread.
        mBranchUniversalObj.generateShortUrl(mActivity, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                mBranchLink = error == null ? url : null;
            }
        });
    }


    private void instanceShowBranchDialog() {

        // The share sheet is UI, so it is built inside runOnUiThread even when this is called from
        // another thread.
        mActivity.runOnUiThread(new Runnable(){
            public void run(){
                final LinkProperties linkProperties = new LinkProperties();
                linkProperties.setFeature("sharing");

                //Use mBranchUniversalObj attributes as the custom sharing text
                ShareSheetStyle ss = new ShareSheetStyle(mActivity, mBranchUniversalObj.getTitle(), mBranchUniversalObj.getDescription())
                        .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                        .addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
                        .setAsFullWidthStyle(true)
                        .setSharingTitle("Share With");
                // All four listener callbacks only log; the shared link and the chosen channel are
                // not stored.
                mBranchUniversalObj.showShareSheet(mActivity, linkProperties, ss, new Branch.BranchLinkShareListener() {
                    @Override
                    public void onShareLinkDialogLaunched() {
                        Log.d(TAG, "onShareLinkDialogLaunched");
                    }

                    @Override
                    public void onShareLinkDialogDismissed() {
                        Log.d(TAG, "onShareLinkDialogDismissed");
                    }

                    @Override
                    public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError branchError) {
                        Log.d(TAG, "onLinkShareResponse");
                    }

                    @Override
                    public void onChannelSelected(String channelName) {
                        Log.d(TAG, "onChannelSelected");
                    }
                });

            }
        });
    }


    private String instanceGetBranchLink() {
        return mBranchLink;
    }

    /**
     * Refreshes reward data and, on success, reads the default credit balance only to log it;
     * errors are ignored.
     */
    private void instanceCheckRewardCredits(){
        getBranchInstance().loadRewards(new Branch.BranchReferralStateChangedListener(){
            @Override
            public void onStateChanged(boolean changed, BranchError error) {
                Log.d(TAG, "instanceCheckRewardCredits - onStateChanged");
                if (error == null) {
                    int credits = Branch.getInstance().getCredits();
                    Log.d(TAG, "instanceCheckRewardCredits - Credits = " + credits);
                }
            }
        });
    }

    private void instanceCheckRewardCreditsFromBucket(final String bucketName){
        getBranchInstance().loadRewards(new Branch.BranchReferralStateChangedListener(){
            @Override
            public void onStateChanged(boolean changed, BranchError error) {
                Log.d(TAG, "instanceCheckRewardCredits - onStateChanged");
                if (error == null) {
                    // Reads the balance of the bucket the caller named, which was captured as
                    // final for this listener.
                    int credits = Branch.getInstance().getCreditsForBucket(bucketName);
                    Log.d(TAG, "instanceCheckRewardCredits - Credits = " + credits);
                }
            }
        });
    }

    /**
     * Reports a named user action to Branch with no callback, so the outcome is not observed.
     */
    private void instanceUserCompletedAction(final String actionName) {
        getBranchInstance().userCompletedAction(actionName);
    }

    /**
     * Redeems from the default balance. The listener checks only changed, not error: it logs
     * SUCCESS when Branch reports a state change and FAILED otherwise.
     */
    private void instanceUserRedeemedCredits(final int numCreditsRedeemed) {
        Branch.getInstance().redeemRewards(numCreditsRedeemed, new Branch.BranchReferralStateChangedListener() {
            @Override
            public void onStateChanged(boolean changed, BranchError error) {
                if (changed) {
                    Log.d(TAG, "instanceUserRedeemedCredits - SUCCESS (" + numCreditsRedeemed +" Credits Redeemed)");
                } else {
                    Log.d(TAG, "instanceUserRedeemedCredits - FAILED");
                }
            }
        });
    }

    private void instanceUserRedeemedCreditsFromBucket(final int numCreditsRedeemed, final String bucketName) {
        // Same as instanceUserRedeemedCredits but against the named bucket; this SDK overload
        // takes the bucket before the count.
        Branch.getInstance().redeemRewards(bucketName, numCreditsRedeemed, new Branch.BranchReferralStateChangedListener() {
            @Override
            public void onStateChanged(boolean changed, BranchError error) {
                if (changed) {
                    Log.d(TAG, "instanceUserRedeemedCreditsFromBucket - SUCCESS ("
                            + numCreditsRedeemed + " Credits Redeemed from Bucket: " + bucketName + ")");
                } else {
                    Log.d(TAG, "instanceUserRedeemedCreditsFromBucket - FAILED");
                }
            }
        });
    }

    private HashMap<String, String> instanceGetBranchParameters() {
        HashMap<String, String> parameters = new HashMap<>();

        return parameters;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Helper methods
    ////////////////////////////////////////////////////////////////////////////

    private Branch getBranchInstance() {
        // Fetches the Branch singleton; some methods here call Branch.getInstance directly
        // instead.
        return Branch.getInstance();
    }
}
