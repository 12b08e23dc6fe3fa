/*
 * Checks AmazonCognitoImpl's Facebook sign-in and its dataset sync against LoopbackServer, which
 * holds a Graph user for TOKEN and the Cognito records. Each test begins with cleared credentials
 * and an empty call log, so a later awaitCall only sees callbacks from that test. signIn waits for
 * the authenticated status before reading the identity. The sync tests call static_queryDataset
 * before syncing or writing, and the conflict test shows a value changed on both sides being
 * reported, the sync failing, and static_resolveConflicts settling the value.
 */
package ie.velnozo.amazon;

import static ie.fenravio.shavesanta.TestSupport.awaitCall;
import static ie.fenravio.shavesanta.TestSupport.clearCalls;
import static ie.fenravio.shavesanta.TestSupport.context;
import static ie.fenravio.shavesanta.TestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import ie.velnozo.util.ConflictPayload;
import ie.velnozo.util.ConflictListContainer;

import loopback.LoopbackServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonCognitoTest {

    private static final String TOKEN = "cognito-user-token";

    @Before
    public void setUp() throws Exception {
        LoopbackServer.start();
        LoopbackServer.GRAPH.addUser(TOKEN, new JSONObject().put("id", "700").put("name", "Ruth"));
        launch();
        AmazonCognitoImpl.static_setPoolAndRegionId(AmazonBackendTest.POOL, "us-east-1");
        // Clearing credentials reports back asynchronously; waiting for its callback and then
        // clearing calls keeps that callback out of each test's own checks.
        AmazonCognitoImpl.static_clearCredentials();
        awaitCall("nativeOnCognitoCredentialsCleared");
        clearCalls();
    }

    @Test
    public void facebookLoginGivesTheSameIdentityForTheSameToken() {
        assertEquals(AmazonBackendTest.POOL, AmazonCognitoImpl.static_getPoolId());

        String identity = signIn(TOKEN);
        assertTrue(identity.startsWith("us-east-1:"));

        // Clearing credentials and signing in again with the same token must give back the same
        // identity.
        AmazonCognitoImpl.static_clearCredentials();
        awaitCall("nativeOnCognitoCredentialsCleared");
        clearCalls();
        assertEquals(identity, signIn(TOKEN));
    }

    @Test
    public void aRefusedLoginReportsNotAuthenticated() {
        // A token the Graph side doesn't know is refused, so the status callback reports false.
        AmazonCognitoImpl.static_completeFacebookLogin("not-a-facebook-token");

        assertEquals(false, awaitCall("nativeOnCognitoAuthenticationStatusChanged").args[0]);
    }

    @Test
    public void writeDatasetStoresValuesOnceTheDatasetWasRead() {
        AmazonCognitoImpl.static_writeDataset(container("coins", "5"));
        // Before a sync has read the dataset, the write doesn't take and the key reads back as an
        // empty string; after the sync the same write stores 7.
        assertEquals("", AmazonCognitoImpl.static_queryDataset().getValue("coins"));

        AmazonCognitoImpl.static_syncSaveFileRemotely();
        awaitCall("nativeOnSaveFileSynced");
        AmazonCognitoImpl.static_writeDataset(container("coins", "7"));

        assertEquals("7", AmazonCognitoImpl.static_queryDataset().getValue("coins"));
    }

    @Test
    public void syncOnLoginPutsTheSaveFileOnTheServer() {
        String identity = signIn(TOKEN);
        AmazonCognitoImpl.static_queryDataset();

        // Syncing on login sends the given values under the signed-in identity to the remote_save
        // dataset.
        AmazonCognitoImpl.static_syncSaveFileOnLogin(identity, container("level", "12"));

        DatasetContainer synced = (DatasetContainer) awaitCall("nativeOnSaveFileSynced").args[0];
        assertEquals("12", synced.getValue("level"));
        assertEquals("12", LoopbackServer.COGNITO.getRecordValue(AmazonBackendTest.POOL, identity, "remote_save", "level"));
    }

    @Test
    public void syncWithoutANetworkFails() {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the sync reports failure instead of contacting the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        AmazonCognitoImpl.static_syncSaveFileRemotely();

        awaitCall("nativeOnSaveFileSyncFailed");
    }

    @Test
    public void aValueChangedOnBothSidesIsAConflictToResolve() throws Exception {
        String identity = signIn(TOKEN);
        AmazonCognitoImpl.static_queryDataset();
        AmazonCognitoImpl.static_syncSaveFileOnLogin(identity, container("coins", "100"));
        awaitCall("nativeOnSaveFileSynced");
        // The server value changes to 250 while the local one changes to 120, so both sides differ
        // from the last synced 100.
        LoopbackServer.COGNITO.putRecord(AmazonBackendTest.POOL, identity, "remote_save", "coins", "250");
        AmazonCognitoImpl.static_writeDataset(container("coins", "120"));
        clearCalls();

        AmazonCognitoImpl.static_syncSaveFileRemotely();

        ConflictListContainer conflicts = (ConflictListContainer) awaitCall("nativeOnConflictToHandle").args[0];
        ConflictPayload conflict = conflicts.getConflicts()[0];
        assertEquals("coins", conflict.getKey());
        assertEquals("120", conflict.getLocalValue());
        assertEquals("250", conflict.getRemoteValue());
        assertNotEquals(0, conflict.getTimestampLocal());
        assertNotEquals(0, conflict.getTimestampRemote());
        // The sync still ends in failure after reporting the conflict.
        awaitCall("nativeOnSaveFileSyncFailed");

        // Keys and values are parallel arrays; the chosen value 300 becomes the local one.
        AmazonCognitoImpl.static_resolveConflicts(new String[] {"coins"}, new String[] {"300"});
        assertEquals("300", AmazonCognitoImpl.static_queryDataset().getValue("coins"));
    }

    @Test
    public void syncUsesTheNamedDataset() {
        String identity = signIn(TOKEN);
        AmazonCognitoImpl.static_setRemoteDatasetName("save_v2");
        try {
            AmazonCognitoImpl.static_queryDataset();
            AmazonCognitoImpl.static_syncSaveFileOnLogin(identity, container("hat", "red"));

            awaitCall("nativeOnSaveFileSynced");
            assertEquals("red", LoopbackServer.COGNITO.getRecordValue(AmazonBackendTest.POOL, identity, "save_v2", "hat"));
        } finally {
            // The dataset name is static state, so it is set back for the other tests even when an
            // assertion fails.
            AmazonCognitoImpl.static_setRemoteDatasetName("remote_save");
        }
    }

    /** Signs in with a Facebook token and returns the Cognito identity. */
    private static String signIn(String token) {
        AmazonCognitoImpl.static_completeFacebookLogin(token);
        assertEquals(true, awaitCall("nativeOnCognitoAuthenticationStatusChanged").args[0]);
        return AmazonCognitoImpl.static_getCognitoIdentity();
    }

    private static DatasetContainer container(String key, String value) {
        DatasetContainer container = new DatasetContainer();
        container.addStringValue(key, value);
        return container;
    }
}
