/*
 * Connects native Cocos2d-x game code to Amazon Cognito sign-in and Cognito Sync for one remote
 * save dataset. The native side calls the public static_ methods, and each of them delegates to a
 * single shared instance that holds the sync manager, the dataset name and the sync and read
 * flags. Results go back to native code through JNI methods, and every one of those calls is
 * posted to the Cocos2d-x GL thread. A typical sequence is: set the pool and region (which builds
 * the mobile client and sync manager), finish a Facebook login, write the save container, then
 * synchronize. Conflicts are parked in fields until the native side answers through
 * static_resolveConflicts, and clearing credentials resets all of this state.
 */
package ie.velnozo.amazon;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.user.IdentityManager;
import com.amazonaws.mobile.user.IdentityProvider;
import com.amazonaws.mobile.user.signin.FacebookSignInProvider;
import com.amazonaws.mobile.user.signin.SignInManager;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;
import com.amazonaws.regions.Regions;

import ie.velnozo.util.ConflictListContainer;
import ie.velnozo.util.ConflictPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The singleton is created eagerly when the class initialises, so that moment already posts a
 * nativeSetSyncingEnabled(false) call to the GL thread through the constructor.
 */
public class AmazonCognitoImpl
{
    //Debug Tag for Log Output
    protected static final String TAG = AmazonCognitoImpl.class.getSimpleName();

    //Singleton
    private static AmazonCognitoImpl sharedInstance = new AmazonCognitoImpl();
    /**
     * Used only when the sync manager is built; the region id passed to static_setPoolAndRegionId
     * goes to AWSMobileClient and does not change this value.
     */
    private static final Regions sRegion = Regions.US_EAST_1;

    /**
     * getDefaultDataset reopens the dataset by this name on every call, so a rename through
     * static_setRemoteDatasetName takes effect on the next open.
     */
    private String mDataSetName = "remote_save";
    /**
     * Written by CognitoSyncCallback.onConflict and consumed by instance_resolveConflicts, which
     * sets both fields back to null after resolving; a second conflict report before resolution
     * overwrites them.
     */
    public Dataset mConflictedDataset = null;
    public List<SyncConflict> mCurrentSyncConflicts = null;
    private CognitoSyncManager mSyncManager = null;
    /**
     * Acts as a guard: instance_synchronizeDataset runs only while this is true and clears it
     * until a sync callback or its own catch sets it again; instance_writeDataset also refuses to
     * write while it is false.
     */
    private boolean mSyncingEnabled = false;
    private boolean mInitialised = false;
    private boolean mMergeInProgress = false;
    /**
     * Set once getDefaultDataset has opened a dataset with credentials present;
     * instance_writeDataset skips all writes until then, and clearing credentials sets it back to
     * false.
     */
    private boolean mHasReadYet = false;

    //Handles status notifications for Authentication Completion or Cancel
    private class SignInResultsHandler implements IdentityManager.SignInResultsHandler
    {
        /**
         * Disposes the sign-in manager, then tells native code that syncing is enabled and that
         * the user is authenticated, in that order on the GL thread.
         */
        @Override
        public void onSuccess(IdentityProvider provider) {
            try
            {
                Log.d(TAG, String.format("User sign-in with %s succeeded", provider.getDisplayName()));

                // The sign-in manager is no longer needed once signed in.
                SignInManager.dispose();
                // This is the static variant, so only the native side is told; the Java-side
                // mSyncingEnabled flag is left as it was.
                setSyncingEnabled(true);
                onCognitoAuthenticationStatusChanged(true);
            }
            catch (Exception e)
            {
                Log.d(TAG, "SignInResultsHandler::onSuccess, exception - " + e.toString());
            }
        }

        @Override
        public void onCancel(IdentityProvider provider) {
            try {
                Log.d(TAG, String.format("User sign-in with %s canceled.", provider.getDisplayName()));

                // Cancel and error both report syncing disabled and not authenticated to native
                // code; neither one touches mSyncingEnabled.
                setSyncingEnabled(false);
                onCognitoAuthenticationStatusChanged(false);
            } catch (Exception e) {
                Log.d(TAG, "SignInResultsHandler::onCancel, exception - " + e.toString());
            }
        }

        @Override
        public void onError(IdentityProvider provider, Exception ex) {
            try {
                // Logged at error level with the exception attached so the stack trace is kept.
                Log.e(TAG, String.format("User Sign-in failed for %s : %s", provider.getDisplayName(), ex.getMessage()), ex);

                setSyncingEnabled(false);
                onCognitoAuthenticationStatusChanged(false);
            } catch (Exception e) {
                Log.d(TAG, "SignInResultsHandler::onError, exception - " + e.toString());
            }
        }
    }

    //Handles Remote Dataset Synchronisation Notifications.
    private class CognitoSyncCallback implements Dataset.SyncCallback
    {
        /**
         * Reports the local dataset's full contents after the sync rather than newRecords, then
         * re-enables syncing, which releases the guard cleared in instance_synchronizeDataset.
         */
        @Override
        public void onSuccess(Dataset dataset, List<Record> newRecords)
        {
            try
            {
                Log.i(TAG, "CognitoSyncCallback::onSuccess");

                //Get Local Data
                Dataset localDataset = getDefaultDataset();
                HashMap<String, String> contents = (HashMap<String, String>) localDataset.getAll();

                //Wrap Dataset to Container
                DatasetContainer container = new DatasetContainer();
                container.setContentsMap(contents);

                // Logs the dataset handed to the callback, which can differ from the one reopened
                // by getDefaultDataset above.
                Log.i(TAG, "Synced data remote: " + ((HashMap<String, String>)dataset.getAll()).toString());

                //Enable Syncing Again
                instance_setSyncingEnabled(true);

                //Native Callback - Save File Synced
                onSaveFileSynced(container);
            }
            catch (Exception e)
            {
                Log.d(TAG, "CognitoSyncCallback::onSuccess, exception - " + e.toString());
            }
        }

        /**
         * Re-enables syncing so a later sync can start, then tells native code that the sync
         * failed.
         */
        @Override
        public void onFailure(DataStorageException dse)
        {
            try
            {
                Log.i(TAG, "failure: ", dse);
                instance_setSyncingEnabled(true);
                onSaveFileSyncFailed();
            }
            catch (Exception e)
            {
                Log.d(TAG, "CognitoSyncCallback::onFailure, exception - " + e.toString());
            }
        }

        /**
         * Builds one payload per conflict with the key, both values and both modification times,
         * then hands the batch to native code. It returns true even when an exception was caught
         * while building the payloads.
         */
        @Override
        public boolean onConflict(final Dataset dataset, List<SyncConflict> conflicts)
        {
            try
            {
                Log.i(TAG, "conflict: " + conflicts);

                //Conflict struct to return in the Jni Native Call
                ConflictListContainer conflictsContainer = new ConflictListContainer();

                for (SyncConflict syncConflict : conflicts)
                {
                    Log.i(TAG, String.format("remote: %s; local: %s",
                            syncConflict.getRemoteRecord(),
                            syncConflict.getLocalRecord()));

                    // Both records are read from each conflict; a conflict without a local or
                    // remote record throws here and ends the loop through the catch below.
                    Record localRecord = syncConflict.getLocalRecord();
                    Record remoteRecord = syncConflict.getRemoteRecord();

                    // Timestamps in seconds
                    int timestampLocal = (int) (localRecord.getDeviceLastModifiedDate().getTime() / 1000);
                    int timestampRemote = (int) (remoteRecord.getDeviceLastModifiedDate().getTime() / 1000);

                    // The key comes from the local record, and instance_resolveConflicts matches
                    // the ids sent back against this same local key.
                    ConflictPayload payload = new ConflictPayload(false, timestampLocal, timestampRemote, localRecord.getKey(),
                            localRecord.getValue(), remoteRecord.getValue());

                    conflictsContainer.addConflict(payload);
                }

                // Keep the conflicts until the native side resolves them.
                sharedInstance.mConflictedDataset = dataset;
                sharedInstance.mCurrentSyncConflicts = conflicts;
                onConflictToHandle(conflictsContainer);
            }
            catch (Exception e)
            {
                Log.d(TAG, "CognitoSyncCallback::onConflict, exception - " + e.toString());
            }

            return true;
        }

        @Override
        public boolean onDatasetDeleted(Dataset dataset, String datasetName)
        {
            // Log the deleted dataset.
            Log.i(TAG, "delete: " + datasetName);
            // Returns true without changing any local data; the deletion is only logged.
            return true;
        }

        // Automatically merge datasets, keeping the lexicographically
        // greater value on conflicts.
        @Override
        public boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames)
        {
            // Replays every record of each merged dataset into the local one, then deletes the
            // merged dataset remotely. A key missing locally is copied; otherwise the
            // lexicographically greater string wins.
            Log.i(TAG, "merge: " + dataset.getDatasetMetadata()
                    .getDatasetName());

            Dataset localDataset = getDefaultDataset();
            for (int i = 0; i < datasetNames.size(); i++)
            {
                String mergedDatasetName = datasetNames.get(i);
                Log.i(TAG, "merging dataset: " + mergedDatasetName);
                // Uses the enclosing instance's sync manager, so this assumes it was built before
                // the sync that triggered the merge.
                Dataset mergedDataset = mSyncManager.openOrCreateDataset(mergedDatasetName);

                // Replay all of the records into the local dataset, with some
                // custom merge logic.
                HashMap<String, String> mergedContents = (HashMap<String, String>) mergedDataset.getAll();
                for (Map.Entry<String, String> record : mergedContents.entrySet())
                {
                    String key = record.getKey();

                    //Merged Value
                    String mergedValue = record.getValue();

                    String localValue = localDataset.get(key);
                    // A null from the local dataset means the key is absent, so the merged value
                    // is copied over unchanged.
                    if (localValue == null)
                    {
                        localDataset.put(key, mergedValue);
                        Log.i(TAG, "putting value: " + mergedValue);
                    }
                    else
                    {
                        // On conflicts, take the lexicographically greater value.
                        String resolvedValue = localValue.compareTo(mergedValue) >= 0 ? localValue : mergedValue;

                        Log.i(TAG, "local value: " + localValue + ", mergedValue: " + mergedValue + ", resolvedValue: " + resolvedValue);
                        // String comparison is not numeric: local "10" against merged "9" gives a
                        // negative compareTo because '1' sorts before '9', so "9" is stored.
                        localDataset.put(key, resolvedValue);

                    }
                }

                // Delete the old dataset. This only marks the dataset for
                // deletion. The records contained will actually be deleted after
                // you call synchronize() and the synchronize() is successful.
                mergedDataset.delete();

                // Use the synchronize method to propagate the deletion.
                mergedDataset.synchronize(new Dataset.SyncCallback()
                {

                    // Once the deletion has propagated, the default dataset is synced again
                    // through the singleton; that sync runs only if mSyncingEnabled is true at
                    // that moment.
                    @Override
                    public void onSuccess(Dataset dataset, List<Record> updatedRecords)
                    {
                        Log.i("Merge", "merged dataset deleted");

                        static_synchronizeDataset();
                    }

                    // None of the remaining callbacks are expected during the deletion sync, so
                    // each one logs an error and returns false.
                    @Override
                    public boolean onConflict(Dataset dataset, List<SyncConflict> conflicts)
                    {
                        Log.e("Merge", "Unhandled onConflict");

                        return false;
                    }

                    @Override
                    public boolean onDatasetDeleted(Dataset dataset, String datasetName)
                    {
                        Log.e("Merge", "Unhandled onDatasetDeleted");

                        return false;
                    }

                    @Override
                    public boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames)
                    {
                        // Log unhandled merge - we don't expect this
                        Log.e("Merge", "Unhandled onDatasetMerged");

                        return false;
                    }

                    @Override
                    public void onFailure(DataStorageException dse)
                    {
                        // A failed deletion sync is only logged; native code is not notified and
                        // the default dataset is not synced again.
                        dse.printStackTrace();
                        Log.e("Merge", "Exception");
                    }

                });
            }

            return true;
        }
    }

    /**
     * Each of these helpers wraps a JNI call in a Runnable for the GL thread, so native callbacks
     * never run on the AWS callback or UI thread that triggered them.
     */
    private static void onCognitoAuthenticationStatusChanged(final boolean authenticated) {
        // Make sure we're running on the Cocos2dx GL Thread //
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AmazonCognitoImpl.nativeOnCognitoAuthenticationStatusChanged(authenticated);
            }
        });
    }

    /**
     * Only informs native code; instance_setSyncingEnabled is the method that also updates the
     * Java flag.
     */
    private static void setSyncingEnabled(final boolean enabled)
    {
        // Make sure we're running on the Cocos2dx GL Thread //
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AmazonCognitoImpl.nativeSetSyncingEnabled(enabled);
            }
        });
    }

    private static void onCognitoCredentialsCleared() {
        // Make sure we're running on the Cocos2dx GL Thread //
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AmazonCognitoImpl.nativeOnCognitoCredentialsCleared();
            }
        });
    }

    /**
     * The container object is captured by the Runnable and read by native code later, when the GL
     * thread runs it.
     */
    private static void onSaveFileSynced(final DatasetContainer container) {
        // Make sure we're running on the Cocos2dx GL Thread //
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AmazonCognitoImpl.nativeOnSaveFileSynced(container);
            }
        });
    }

    private static void onSaveFileSyncFailed() {
        // Make sure we're running on the Cocos2dx GL Thread //
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AmazonCognitoImpl.nativeOnSaveFileSyncFailed();
            }
        });
    }

    /**
     * The conflict batch reaches native code asynchronously; the matching dataset and conflict
     * list are already stored on the singleton before this is called.
     */
    private static void onConflictToHandle(final ConflictListContainer conflictsContainer) {
        // Make sure we're running on the Cocos2dx GL Thread //
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AmazonCognitoImpl.nativeOnConflictToHandle(conflictsContainer);
            }
        });
    }

    // Private Constructor to avoid instantiation //
    private AmazonCognitoImpl() {
        // Starts with syncing disabled on both the Java and the native side.
        instance_setSyncingEnabled(false);
    }

    /**
     * Keeps the Java flag and the native flag in step. The Java flag changes immediately, while
     * the native one changes once the GL thread runs the posted call.
     */
    private void instance_setSyncingEnabled(boolean enabled)
    {
        mSyncingEnabled = enabled;

        setSyncingEnabled(mSyncingEnabled);
    }

    /**
     * Builds the sync manager lazily, then opens the dataset only if a credentials provider
     * exists. It returns null when there is no manager or no provider, or when an exception is
     * thrown.
     */
    private Dataset getDefaultDataset()
    {
        Dataset dataset = null;

        try
        {
            if (mSyncManager == null)
            {
                instance_initialiseSyncManager();
            }

            if (mSyncManager != null)
            {
                CognitoCachingCredentialsProvider cacheProvider = getCredentialsProvider();
                if (cacheProvider != null)
                {
                    // Opens the dataset named by static_setRemoteDatasetName, "remote_save" until
                    // one is set.
                    dataset = mSyncManager.openOrCreateDataset(mDataSetName);
                    mHasReadYet = true;
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "getDefaultDataset, exception: " + e.toString());
        }

        return dataset;
    }

    private void instance_setRemoteDatasetName(String datasetName)
    {
        mDataSetName = datasetName;
    }

    /**
     * Writes the container into the local dataset only; nothing is sent until a synchronize. When
     * syncing is disabled or no dataset has been opened yet, the call does nothing.
     */
    private void instance_writeDataset(DatasetContainer datasetContainer)
    {
        try
        {
            // On the login path mSyncingEnabled has just been set, but on a first login
            // mHasReadYet is still false, so this write is skipped unless some earlier call opened
            // the dataset.
            if (mSyncingEnabled == true && mHasReadYet == true)
            {
                //Get Local Data
                Dataset dataset = getDefaultDataset();

                Map<String, String> hashMap = datasetContainer.getContentsMap();

                // Write all of the container's records into the dataset.
                for (Map.Entry<String, String> entry : hashMap.entrySet())
                {
                    String key = entry.getKey();
                    Object value = entry.getValue();

                    // A non-String value throws, and the catch below ends the loop; entries
                    // already put stay in the dataset.
                    if (!(value instanceof String)) {
                        throw new IllegalStateException("Expecting String as entry value");
                    }
                    String valueStr = (String) value;

                    dataset.put(key, valueStr);
                }


                Log.d(TAG, "instance_writeDataset, contents: " + dataset.getAll().toString());
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "instance_writeDataset, exception: " + e.toString());
        }
    }

    /**
     * recordIds and resolvedConflicts are parallel arrays, with the count taken from
     * resolvedConflicts. Example: pending keys "a" and "b" with recordIds ["b"] and values ["x"]
     * give one record, b resolved to "x"; ids with no matching conflict are skipped.
     */
    private void instance_resolveConflicts(String[] recordIds, String[] resolvedConflicts)
    {
        try
        {
            List<Record> resolvedRecords = new ArrayList<Record>();

            int numberOfConflicts = resolvedConflicts.length;

            for (int i = 0; i < numberOfConflicts; i++)
            {
                Log.d(TAG, "Resolving Conflict with Id: " + recordIds[i]);

                // This is a linear search over the pending conflicts for each id; the break stops
                // at the first local key that matches.
                for (int j = 0; j < mCurrentSyncConflicts.size(); j++)
                {
                    SyncConflict syncConflict = mCurrentSyncConflicts.get(j);

                    String recordID = syncConflict.getLocalRecord().getKey();

                    if (recordID.equals(recordIds[i]) == true)
                    {
                        String resolvedValue = resolvedConflicts[i];
                        Log.d(TAG, "found matching id: " + recordID + ", resolved value is: " + resolvedValue);

                        resolvedRecords.add(syncConflict.resolveWithValue(resolvedValue));

                        break;
                    }
                }
            }

            Log.d(TAG, "Resolved All");

            // Afterwards both fields are cleared, so a call with no new conflicts throws on the
            // null list and is only logged.
            mConflictedDataset.resolve(resolvedRecords);
            //cleanup
            mConflictedDataset = null;
            mCurrentSyncConflicts = null;
        }
        catch (Exception e)
        {
            Log.e(TAG, "instance_writeDataset, exception: " + e.toString());
        }
    }

    /**
     * Never returns null: when no dataset can be opened or the read throws, the caller gets an
     * empty container.
     */
    private DatasetContainer instance_queryDataset()
    {
        DatasetContainer container = new DatasetContainer();

        try
        {
            Dataset dataset = getDefaultDataset();
            if (dataset != null)
            {
                HashMap<String, String> contents = (HashMap<String, String>) dataset.getAll();

                if (contents != null)
                {
                    container.setContentsMap(contents);
                }
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "instance_queryDataset, exception - " + e.toString());
        }

        return container;
    }

    /**
     * Initialises the default mobile client if needed and attaches SignInResultsHandler, which is
     * how login results reach native code. mInitialised is set only if every step succeeds.
     */
    private void instance_initialiseMobileclient()
    {
        try
        {
            // Obtain the application context
            Context applicationContext = Cocos2dxHelper.getContext();

            AWSMobileClient.initializeMobileClientIfNecessary(applicationContext);

            AWSMobileClient awsMobileClient = getDefaultMobileClient();

            IdentityManager identityManager = awsMobileClient.getIdentityManager();
            identityManager.setResultsHandler(new SignInResultsHandler());

            mInitialised = true;
        }
        catch (Exception e)
        {
            Log.d(TAG, "Exception - " + e.toString());
        }
    }

    /**
     * Builds the sync manager at most once while it stays non-null. If construction throws, the
     * field stays null and getDefaultDataset tries again on its next call.
     */
    private void instance_initialiseSyncManager()
    {
        if (mSyncManager == null)
        {
            try
            {
                //Obtain the application context //
                Context applicationContext = Cocos2dxHelper.getContext();

                mSyncManager = new CognitoSyncManager(
                        applicationContext,
                        sRegion,
                        getCredentialsProvider());
            }
            catch (Exception e)
            {
                Log.d(TAG, "instance_initialiseSyncManager, exception - " + e.toString());
            }
        }
    }

    /**
     * Clears the guard before starting so a second call cannot start another sync through this
     * path. The guard is restored by the sync callback, or by the catch below when opening or
     * reading the dataset fails.
     */
    private void instance_synchronizeDataset()
    {
        try
        {
            if (mSyncingEnabled == true)
            {
                instance_setSyncingEnabled(false);

                // If no dataset can be opened, the exception is caught below and the sync fails.
                Dataset dataSet = getDefaultDataset();



                // When getDefaultDataset returned null, this line throws and the catch re-enables
                // syncing and reports the failure.
                HashMap<String, String> contents = (HashMap<String, String>) dataSet.getAll();

                Log.d(TAG, "instance_synchronizeDataset, contents before syncing: " + contents.toString());

                dataSet.synchronize(new CognitoSyncCallback());
            }
        }
        catch (Exception e)
        {
            // Restores the guard and notifies native code, so a failed start does not leave
            // syncing disabled.
            Log.d(TAG, "instance_synchronizeDataset, exception - " + e.toString());
            instance_setSyncingEnabled(true);
            onSaveFileSyncFailed();
        }
    }

    /**
     * Sets the guard to true first, so this starts a sync even when the guard is currently off.
     */
    private void instance_syncSaveFileRemotely()
    {
        try
        {
            instance_setSyncingEnabled(true);
            instance_synchronizeDataset();
        }
        catch (Exception e)
        {
            Log.d(TAG, "instance_synchronizeDataset, exception - " + e.toString());
        }
    }

    /**
     * The order matters: syncing is enabled before writing, because instance_writeDataset checks
     * the flag, and the local write happens before the dataset is synchronized.
     */
    private void instance_syncSaveFileOnLogin(String lastSyncedCognitoID, DatasetContainer datasetContainer)
    {
        try
        {
            instance_setSyncingEnabled(true);
            instance_initialiseSyncManager();
            instance_writeDataset(datasetContainer);
            instance_synchronizeDataset();
        }
        catch (Exception e)
        {
            Log.d(TAG, "instance_syncSaveFileOnLogin, exception - " + e.toString());
        }
    }


    /**
     * Signs out, drops the default mobile client so the next getDefaultMobileClient rebuilds it,
     * notifies native code, and resets the sync state. The next sync manager is therefore built
     * with fresh credentials, while mDataSetName is kept.
     */
    private void instance_clearCredentials() {
        try {
            AWSMobileClient awsMobileClient = getDefaultMobileClient();

            IdentityManager identityManager = awsMobileClient.getIdentityManager();
            if (identityManager != null)
            {
                identityManager.signOut();
            }

            AWSMobileClient.setDefaultMobileClient(null);

            onCognitoCredentialsCleared();

            mSyncManager = null;
            mSyncingEnabled = false;
            mInitialised = false;

            mMergeInProgress = false;
            mHasReadYet = false;
        } catch (Exception e) {
            Log.d(TAG, "static_clearCredentials, exception - " + e.toString());
        }
    }
    //
    // STATIC Methods
    //
    public static CognitoCachingCredentialsProvider getCredentialsProvider()
    {
        // Calling getDefaultMobileClient may initialise the client as a side effect. Without a
        // client or an identity manager this returns null, and callers treat that as not signed
        // in.
        try
        {
            AWSMobileClient awsMobileClient = getDefaultMobileClient();
            IdentityManager identityManager = awsMobileClient.getIdentityManager();
            if (identityManager != null)
            {
                return identityManager.getCredentialsProvider();
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "getCredentialsProvider, exception - " + e.toString());
        }

        return null;
    }

    /**
     * Creates the default client on demand. When initialisation does not produce one, the second
     * lookup returns null; an exception also yields null.
     */
    public static AWSMobileClient getDefaultMobileClient() {
        AWSMobileClient awsMobileClient = null;

        try {
            awsMobileClient = AWSMobileClient.defaultMobileClient();
            if (awsMobileClient == null) {
                sharedInstance.instance_initialiseMobileclient();
            }
            awsMobileClient = AWSMobileClient.defaultMobileClient();
        } catch (Exception e) {
            Log.d(TAG, "getCredentialsProvider, exception - " + e.toString());
            awsMobileClient = null;
        }

        return awsMobileClient;
    }

    //Token Returned by Native Facebook SDK.
    public static void static_completeFacebookLogin(String facebookToken) {
        // The token is wrapped in a Facebook sign-in provider and passed to the identity manager;
        // the outcome arrives through the SignInResultsHandler attached in
        // instance_initialiseMobileclient.
        try {
            Log.d(TAG, "static_completeFacebookLogin");

            FacebookSignInProvider facebookSignInProvider = new FacebookSignInProvider(Cocos2dxHelper.getContext());

            facebookSignInProvider.setAccessToken(facebookToken);

            AWSMobileClient awsMobileClient = getDefaultMobileClient();
            IdentityManager identityManager = awsMobileClient.getIdentityManager();
            identityManager.loginWithProvider(facebookSignInProvider);
        } catch (Exception e) {
            Log.d(TAG, "static_completeFacebookLogin, exception - " + e.toString());
        }
    }

    //This is called when we log out of Facebook, or when the credentials
    //need to be cleared in order to sign back in with a new identity.
    public static void static_clearCredentials()
    {
        // Goes through the shared instance so that its sync state is reset along with the
        // credentials.
        Log.d(TAG, "static_clearCredentials");

        sharedInstance.instance_clearCredentials();
    }

    //Get the Main Identity Pool Id string
    public static String static_getPoolId() {
        // The call makes sure the default client is initialised before the pool id is read.
        AWSMobileClient awsMobileClient = getDefaultMobileClient();
        String identityPool = AWSMobileClient.getIdentityPoolId();

        return identityPool;
    }

    //Get the Main Cognito Identity
    public static String static_getCognitoIdentity()
    {
        // Callers get an empty string when no credentials provider exists or the lookup throws.
        String identityId = "";

        try {
            CognitoCachingCredentialsProvider cachedProvider = getCredentialsProvider();

            if (cachedProvider != null) {
                identityId = cachedProvider.getIdentityId();

                Log.d(TAG, "static_getCognitoIdentity - identityId = " + identityId);

            } else {
                Log.d(TAG, "static_getCognitoIdentity - credentialsProvider is NULL");
            }
        } catch (Exception e) {
            Log.d(TAG, "static_getCognitoIdentity, exception - " + e.toString());
        }

        return identityId;
    }

    /**
     * The pool and region are stored first, so the mobile client and sync manager are built after
     * these values are in place.
     */
    public static void static_setPoolAndRegionId(String poolId, String regionId) {
        try {
            Log.d(TAG, "static_setPoolAndRegionId - " + poolId + ", " + regionId);

            AWSMobileClient.setIdentityPoolId(poolId);
            AWSMobileClient.setRegionId(regionId);

            static_initialiseMobileClient();
            static_initialiseSyncManager();
        } catch (Exception e) {
            Log.d(TAG, "static_setPoolAndRegionId, exception - " + e.toString());
        }
    }

    public static void static_syncSaveFileOnLogin(String lastSyncedCognitoID, DatasetContainer datasetContainer)
    {
        Log.d(TAG, "static_syncSaveFileOnLogin - " + lastSyncedCognitoID);

        sharedInstance.instance_syncSaveFileOnLogin(lastSyncedCognitoID, datasetContainer);
    }

    public static void static_syncSaveFileRemotely()
    {
        Log.d(TAG, "static_syncSaveFileRemotely");

        sharedInstance.instance_syncSaveFileRemotely();
    }

    public static void static_synchronizeDataset()
    {
        Log.d(TAG, "static_synchronizeDataset");

        sharedInstance.instance_synchronizeDataset();
    }

    public static void static_initialiseMobileClient()
    {
        sharedInstance.instance_initialiseMobileclient();
    }

    public static void static_initialiseSyncManager()
    {
        sharedInstance.instance_initialiseSyncManager();
    }

    public static void static_setRoleArnValues(String authRoleArn, String unauthRoleArn) {

        // Only logs its arguments; the values are not stored.
        Log.d(TAG, "static_setRoleArnValues - " + authRoleArn + ", " + unauthRoleArn);

    }

    //
    // Cocos2dx Java Methods
    //
    public static void static_setRemoteDatasetName(String name)
    {
        // Conflicts that are already pending keep referring to the dataset they came from, even
        // after a rename.
        sharedInstance.instance_setRemoteDatasetName(name);
    }

    public static void static_writeDataset(DatasetContainer datasetContainer)
    {
        sharedInstance.instance_writeDataset(datasetContainer);
    }

    /**
     * Expects the ids and values in the same order as the native side built them from the payloads
     * sent by onConflict.
     */
    public static void static_resolveConflicts(String[] recordIds, String[] resolvedConflicts)
    {
        sharedInstance.instance_resolveConflicts(recordIds, resolvedConflicts);
    }

    public static DatasetContainer static_queryDataset()
    {
        return sharedInstance.instance_queryDataset();
    }

    //
    // JNI Native Methods
    //
    public static native void nativeOnCognitoAuthenticationStatusChanged(boolean authenticated);

    /**
     * These JNI methods are called only from the GL-thread helpers above.
     */
    public static native void nativeSetSyncingEnabled(boolean enabled);

    public static native void nativeOnCognitoCredentialsCleared();

    public static native void nativeOnSaveFileSynced(DatasetContainer datasetContainer);

    public static native void nativeOnSaveFileSyncFailed();

    public static native void nativeOnConflictToHandle(ConflictListContainer conflictListContainer);

    public static native void onsave();



}
