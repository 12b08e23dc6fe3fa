/*
 * Static Android helpers for a Cocos2d-x game that look up the device country and identifiers and
 * drive a Branch referral flow: a fixed share link, reward credits and a share sheet. The Branch
 * methods need sActivity to be set first. Each one posts its work to the UI thread and returns a
 * fixed int at once, and the results arrive later through listeners. Link and credit results go to
 * native code through Cocos2dxHelper.runOnGLThread, so the native side gets them on the GL thread
 * rather than on the UI or network thread.
 */
package ie.velnozo;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

import java.util.Locale;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;

public class BBAppConfigurationImpl {

    protected static final String TAG = BBAppConfigurationImpl.class.getSimpleName();

    /**
     * Must be assigned before initBranch, checkReferralCredits or onShareButtonPressed, since each
     * of them calls runOnUiThread on it.
     */
    public static Activity sActivity;
    /**
     * One shared content object: initBranch fills it, and onShareButtonPressed reads its title and
     * description for the share sheet text.
     */
    public static BranchUniversalObject sBranchUniversalObj = new BranchUniversalObject();
    /**
     * Holds the last short link that was created without error; it is written only in the link
     * callback and stays unchanged when creation fails.
     */
    private static String sBranchLink;


    /**
     * Returns the upper-cased country code, preferring the SIM's ISO country and falling back to
     * the default locale when there is no context or the SIM gives an empty string. For example, a
     * SIM reporting "ie" yields "IE", and an empty SIM code with an en_GB locale yields "GB".
     */
    public static String getCountry() {
        String countryCode = new String();
        Context context = Cocos2dxHelper.getContext();

        if (context != null) {
            // Try and get countryCode from Telephony Device
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = tm.getSimCountryIso();
        }
        Log.i(TAG, "TelephonyManager - countryCode = "  + countryCode);

        // If countryCode is still an empty string fall back to using the Locale to get it.
        if (countryCode.length() == 0) {
            // The locale's two-letter code, the same form the SIM gives.
            countryCode = Locale.getDefault().getCountry();
        }

        Log.i(TAG, "countryCode = " + countryCode);

        return countryCode.toUpperCase();
    }

    /**
     * Returns the upper-cased advertising ID, or a fresh random UUID when the lookup throws, so in
     * the fallback case each call gives a different value. The advertising-ID lookup blocks and is
     * refused on the main thread, and that refusal lands in the same fallback.
     */
    public static String getUUID() {
        Context context = Cocos2dxHelper.getContext();
        AdvertisingIdClient.Info adInfo = null;
        try {
             adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {}

        String deviceUUID;
        if (adInfo != null) {
            Log.i(TAG, "Using AdvertisingIdClient");
            deviceUUID = adInfo.getId().toUpperCase();
        }
        else {
            Log.i(TAG, "Using randomUUID");
            deviceUUID = UUID.randomUUID().toString().toUpperCase();
        }

        return deviceUUID;
    }

    /**
     * Gives a new random version-4 UUID in upper-case hex, in the 8-4-4-4-12 form, on every call.
     */
    public static String getRandomUUID() {
        return UUID.randomUUID().toString().toUpperCase();
    }

    public static void getCreditAmount() {

    }

    /**
     * Returns whatever Installation.id gives for the Cocos2d-x context.
     */
    public static String getInstallId() {
        Context context = Cocos2dxHelper.getContext();
        String id = Installation.id(context);

        return id;
    }

    public static void getRandomUUIDTest() {
    }

    /**
     * Fills sBranchUniversalObj with fixed share content, then asks Branch for a short link on the
     * UI thread and returns before the link exists. The link reaches native code later through
     * onLinkCreated. A second call overwrites the same fields and requests another link.
     */
    public static int initBranch() {

        sBranchUniversalObj
                .setCanonicalIdentifier("ShaveSanta")
                .setTitle("Shave Santa!")
                .setContentDescription("Be warned! Santa is not always so jolly, especially when being shaved!\nCheck out the Shave Santa app!")
                .setContentImageUrl("https://s3.amazonaws.com/stackmobbb/sans_icon_1024_android.png");

        // Setup Branch Logging and get Instance
        Branch.enableLogging();
        Branch branch = Branch.getInstance();

        // generateShortUrl is started from the UI thread, so the returned 6 says nothing about
        // whether a link was made.
        sActivity.runOnUiThread(new Runnable(){
            public void run(){
                // Create link for the Universal Object
                final LinkProperties linkProperties = new LinkProperties();
                linkProperties.setFeature("sharing");
                linkProperties.setChannel("facebook");

                sBranchUniversalObj.generateShortUrl(Cocos2dxHelper.getContext(), linkProperties, new Branch.BranchLinkCreateListener() {
                    @Override
                    public void onLinkCreate(String url, BranchError error) {
                        // A failed link is neither stored nor forwarded.
                        if (error != null) {
                            return;
                        }
                        sBranchLink = url;

                        // The native callback is posted to the Cocos2d-x GL thread so game code
                        // gets the link on its own thread; the Runnable reads sBranchLink when it
                        // runs.
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                onLinkCreated(sBranchLink);
                            }
                        });

                        Log.d(TAG, url);
                        Log.d(TAG, "Completed");
                    }
                });
            }
        });



        return 6;
    }

    /**
     * Asks Branch to refresh reward balances on the UI thread. On success the current credit count
     * is handed to onCreditsReceived, and on error nothing is reported back. The returned 1 is
     * fixed and does not reflect the outcome.
     */
    public static int checkReferralCredits() {

        // Check Credits
        sActivity.runOnUiThread(new Runnable(){
            public void run(){
                final LinkProperties linkProperties = new LinkProperties();
                linkProperties.setFeature("sharing");

                Branch.getInstance().loadRewards(new Branch.BranchReferralStateChangedListener() {
                    @Override
                    public void onStateChanged(boolean changed, BranchError error) {
                        Log.d(TAG, "instanceCheckRewardCredits - onStateChanged");
                        if (error == null) {
                            // Declared final so the GL-thread Runnable below can capture it.
                            final int credits = Branch.getInstance().getCredits();
                            Log.d(TAG, "instanceCheckRewardCredits - Credits = " + credits);

                            // Posted to the GL thread, as onLinkCreated is.
                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    onCreditsReceived(credits);
                                }
                            });

                        }
                    }
                });
            }
        });

        return 1;
    }

    /**
     * Opens Branch's share sheet on the UI thread, using whatever title and description initBranch
     * last put on sBranchUniversalObj. The listener callbacks only log, and the returned 0 is
     * fixed.
     */
    public static int onShareButtonPressed() {
        sActivity.runOnUiThread(new Runnable(){
            public void run(){

                final LinkProperties linkProperties = new LinkProperties();
                linkProperties.setFeature("sharing");

                //Use sBranchUniversalObj attributes as the custom sharing text
                ShareSheetStyle ss = new ShareSheetStyle(sActivity, sBranchUniversalObj.getTitle(), sBranchUniversalObj.getDescription())
                        .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                        .addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
                        .setAsFullWidthStyle(true)
                        .setSharingTitle("Share With");
                sBranchUniversalObj.showShareSheet(sActivity, linkProperties, ss, new Branch.BranchLinkShareListener() {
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
        return 0;
    }

    /**
     * Redeems the given number of credits on the calling thread with no listener, so success or
     * failure is never reported; the 0 return is fixed.
     */
    public static int userRedeemedCredits(int numCreditsRedeemed) {
        Log.d(TAG, "test");
        Branch.getInstance().redeemRewards(numCreditsRedeemed);

        return 0;
    }

    /**
     * Declared native, so their bodies are bound through JNI; this class calls both only from
     * Runnables posted to the GL thread.
     */
    public static native void onCreditsReceived(int numCredits);
    public static native void onLinkCreated(String linkUrl);
}
