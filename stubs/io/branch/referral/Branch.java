/*
 * Stand-in for the Branch SDK (a deep-link and referral service, served only as an AAR): sessions
 * report the opened link's query parameters, and the referral credits ledger is kept per bucket in
 * the app's SharedPreferences file "branch".
 */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

    private static final String TAG = "Branch";
    private static final String PREFERENCES = "branch";
    private static final String DEFAULT_BUCKET = "default";

    private static Branch sInstance;
    private static boolean sLogging = false;

    private final Context mContext;
    private final SharedPreferences mLedger;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    public interface BranchLinkShareListener {
        void onShareLinkDialogLaunched();

        void onShareLinkDialogDismissed();

        void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error);

        void onChannelSelected(String channelName);
    }

    public interface BranchReferralStateChangedListener {
        void onStateChanged(boolean changed, BranchError error);
    }

    private Branch(Context context) {
        mContext = context;
        mLedger = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The instance for this application; a new application (a new process) gets a new one. */
    public static synchronized Branch getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new Branch(context.getApplicationContext());
        }
        return sInstance;
    }

    public static synchronized Branch getInstance() {
        return sInstance;
    }

    public static void enableLogging() {
        sLogging = true;
    }

    /**
     * Referring parameters come straight from the opened link's query parameters here, with no
     * server call, and the activity is ignored.
     */
    public void initSession(BranchReferralInitListener listener, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        if (data != null && data.isHierarchical()) {
            try {
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
            } catch (JSONException e) {
                listener.onInitFinished(params, new BranchError(e.getMessage()));
                return;
            }
        }
        listener.onInitFinished(params, null);
    }

    /**
     * Reports a change without fetching anything, since credits here live only in the local
     * ledger; the real SDK loads them from Branch's servers.
     */
    public void loadRewards(BranchReferralStateChangedListener listener) {
        listener.onStateChanged(true, null);
    }

    public int getCredits() {
        return getCreditsForBucket(DEFAULT_BUCKET);
    }

    public synchronized int getCreditsForBucket(String bucket) {
        return mLedger.getInt(bucket, 0);
    }

    public void redeemRewards(int count) {
        redeemRewards(DEFAULT_BUCKET, count, null);
    }

    public void redeemRewards(int count, BranchReferralStateChangedListener listener) {
        redeemRewards(DEFAULT_BUCKET, count, listener);
    }

    public void redeemRewards(String bucket, int count, BranchReferralStateChangedListener listener) {
        boolean changed = false;
        synchronized (this) {
            int credits = getCreditsForBucket(bucket);
            if (count > 0 && credits >= count) {
                mLedger.edit().putInt(bucket, credits - count).commit();
                changed = true;
            }
        }
        log("redeemRewards " + bucket + " " + count + (changed ? " redeemed" : " not redeemed"));
        if (listener != null) {
            listener.onStateChanged(changed, null);
        }
    }

    /**
     * Only counts the action in the local ledger, so nothing here adds credits; the real SDK
     * reports it to Branch's servers, where rules may award them.
     */
    public void userCompletedAction(String action) {
        synchronized (this) {
            String key = "action:" + action;
            mLedger.edit().putInt(key, mLedger.getInt(key, 0) + 1).commit();
        }
        Log.i(TAG, "userCompletedAction " + action);
    }

    private static void log(String message) {
        if (sLogging) {
            Log.d(TAG, message);
        }
    }
}
