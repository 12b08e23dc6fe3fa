/*
 * Runs the S3, SNS and DynamoDB bridges against LoopbackServer and checks the native callbacks
 * they make and the server state they leave behind. Each test starts the server, creates the save
 * table keyed by facebookId, launches the app and points Cognito at the pool, in that order. Calls
 * return at once and report later, so results are read with awaitCall or await, and settle() is
 * used before asserting that a callback never came. The container helper builds the
 * DynamoContainer that each DB call takes.
 */
package ie.velnozo.amazon;

import static ie.fenravio.shavesanta.TestSupport.await;
import static ie.fenravio.shavesanta.TestSupport.awaitCall;
import static ie.fenravio.shavesanta.TestSupport.call;
import static ie.fenravio.shavesanta.TestSupport.calls;
import static ie.fenravio.shavesanta.TestSupport.clearCalls;
import static ie.fenravio.shavesanta.TestSupport.launch;
import static ie.fenravio.shavesanta.TestSupport.logged;
import static ie.fenravio.shavesanta.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.KeysAndAttributes;

import ie.fenravio.shavesanta.TestSupport;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import loopback.LoopbackServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AmazonBackendTest {

    private static final String BUCKET = "shavesanta-config";
    /**
     * Package-visible so AmazonCognitoTest signs in against the same pool id.
     */
    static final String POOL = "us-east-1:00000000-0000-4000-8000-000000000001";
    private static final String TABLE = "ShaveSanta_SaveData";
    /**
     * Set on every container and echoed back as the first argument of onDynamoObjectReadComplete.
     */
    private static final int REQUEST_TYPE = 7;
    /**
     * 1700000000000 ms, which fetchConfigFile reports as 1700000000 whole seconds.
     */
    private static final Date MODIFIED = new Date(1700000000000L);

    @Before
    public void setUp() throws Exception {
        LoopbackServer.start();
        LoopbackServer.DYNAMODB.createTable(TABLE, "facebookId");
        launch();
        AmazonCognitoImpl.static_setPoolAndRegionId(POOL, "us-east-1");
    }

    @Test
    public void fetchConfigFileReportsTheJoinedLinesAndTheirTime() {
        LoopbackServer.S3.putObject(BUCKET, "config.json", "{\"a\":1,\n\"b\":2}\n", MODIFIED);

        // An empty since value gives nothing to compare the object's time against, so the object
        // is fetched.
        AmazonS3Impl.fetchConfigFile(BUCKET, "config.json", "");

        TestSupport.Call call = awaitCall("onConfigRetreived");
        assertEquals("1700000000", call.args[0]);
        // Line breaks are dropped when the lines are joined, so the two lines and the trailing
        // newline become one string.
        assertEquals("{\"a\":1,\"b\":2}", call.args[1]);
    }

    @Test
    public void fetchConfigFileSinceTheObjectsTimeReportsNothing() {
        LoopbackServer.S3.putObject(BUCKET, "unchanged.json", "{}", MODIFIED);

        // Passing the object's own time as the since value means it hasn't changed, so no callback
        // is made; settle() lets pending work finish before that is checked.
        AmazonS3Impl.fetchConfigFile(BUCKET, "unchanged.json", "1700000000");
        settle();

        assertNull(call("onConfigRetreived"));
    }

    @Test
    public void fetchConfigFileWithABadTimestampStillFetches() {
        LoopbackServer.S3.putObject(BUCKET, "other.json", "{}", MODIFIED);

        // A since value that isn't a number is not taken as a time, so the fetch goes ahead.
        AmazonS3Impl.fetchConfigFile(BUCKET, "other.json", "yesterday");

        assertEquals("{}", awaitCall("onConfigRetreived").args[1]);
    }

    @Test
    public void backendErrorsAreLoggedWithoutCallbacks() {
        // Three failures at once: a missing object, an unknown SNS endpoint and a table that
        // doesn't exist; each is only logged.
        AmazonS3Impl.fetchConfigFile(BUCKET, "missing.json", "");
        AmazonSNSImpl.sendPushNotification("arn:aws:sns:us-east-1:123456789012:endpoint/GCM/ShaveSanta/unknown", "hello");
        DynamoContainer container = container("player-9", "level=1");
        container.setTableName("NoSuchTable");
        AmazonDBImpl.static_SaveObject(container);

        await("the three errors", () -> logged("AmazonS3Impl", "instanceFetchConfigFile AmazonServiceException")
                && logged("AmazonSNSImpl", "exception: NotFound")
                && logged("AmazonDBImpl", "instanceSaveObject - exception: com.amazonaws.services.dynamodbv2.model.ResourceNotFoundException"));
        assertNull(call("onConfigRetreived"));
        assertNull(call("onDynamoObjectSaveComplete"));
    }

    @Test
    public void withoutANetworkS3AndSnsLogTheFailure() {
        ProxySelector network = ProxySelector.getDefault();
        // Every connection goes to a closed local port, as when the device has no network.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            AmazonS3Impl.fetchConfigFile(BUCKET, "config.json", "");
            AmazonSNSImpl.initSNSWithToken("device-token", "arn:aws:sns:us-east-1:123456789012:app/GCM/ShaveSanta");
            AmazonSNSImpl.sendPushNotification("arn:aws:sns:us-east-1:123456789012:endpoint/GCM/ShaveSanta/1", "hello");

            // SNS logs two failures, one for registering the token and one for publishing.
            await("the three failures", () -> logged("AmazonS3Impl", "instanceFetchConfigFile AmazonClientException")
                    && ShadowLog.getLogsForTag("AmazonSNSImpl").stream()
                            .filter(item -> item.msg.startsWith("exception: Unable to execute HTTP request")).count() == 2);
        } finally {
            // Restores the default selector so later tests in the same JVM reach the server again.
            ProxySelector.setDefault(network);
        }
    }

    @Test
    public void snsRegistersTheDeviceAndPublishesToIt() {
        String application = "arn:aws:sns:us-east-1:123456789012:app/GCM/ShaveSanta";
        AmazonSNSImpl.initSNSWithToken("device-token", application);
        // The endpoint ARN arrives through onRegistrationComplete and sits under the application's
        // path, with app replaced by endpoint.
        final String endpoint = (String) awaitCall("onRegistrationComplete").args[0];
        assertTrue(endpoint.startsWith("arn:aws:sns:us-east-1:123456789012:endpoint/GCM/ShaveSanta/"));

        AmazonSNSImpl.sendPushNotification(endpoint, "Santa is back");

        await("the pushed message", () -> LoopbackServer.SNS.getMessages(endpoint).contains("Santa is back"));
    }

    @Test
    public void saveObjectPutsTheItemOnTheServer() throws Exception {
        AmazonDBImpl.static_SaveObject(container("player-1", "level=3"));

        awaitCall("onDynamoObjectSaveComplete");
        // The item is read straight from the server to confirm the data was stored in the saveData
        // string attribute.
        JSONObject item = LoopbackServer.DYNAMODB.getItem(TABLE, "player-1");
        assertEquals("level=3", item.getJSONObject("saveData").getString("S"));
    }

    @Test
    public void readObjectReportsTheItemAndNothingForAMissingOne() throws Exception {
        putItem("player-2", "level=5");

        AmazonDBImpl.static_ReadObject(container("player-2", null));
        // Reading a missing key reports nothing, so after settling only the first read has a
        // callback.
        AmazonDBImpl.static_ReadObject(container("nobody", null));

        TestSupport.Call call = awaitCall("onDynamoObjectReadComplete");
        assertEquals(REQUEST_TYPE, call.args[0]);
        assertEquals("level=5", ((DynamoSaveData) call.args[1]).getSaveData());
        settle();
        assertEquals(1, calls("onDynamoObjectReadComplete").size());
    }

    @Test
    public void deleteObjectRemovesTheItem() throws Exception {
        putItem("player-3", "level=1");

        AmazonDBImpl.static_DeleteObject(container("player-3", null));

        awaitCall("onDynamoObjectDeleteComplete");
        assertNull(LoopbackServer.DYNAMODB.getItem(TABLE, "player-3"));
    }

    @Test
    public void batchReadPatchesAMissingKeyWithABlankItem() throws Exception {
        putItem("player-4", "level=9");
        // A batch read takes no hash key; the keys are added to the container instead.
        DynamoContainer container = container(null, null);
        container.addBatchKey("player-4");
        container.addBatchKey("nobody");

        AmazonDBImpl.static_BatchRead(container);

        // Results here follow the order the keys were added, and a key with no item still gets an
        // entry holding just its id and null data.
        DynamoSaveData[] items = (DynamoSaveData[]) awaitCall("onDynamoBatchObjectReadComplete").args[1];
        assertEquals(2, items.length);
        assertEquals("level=9", items[0].getSaveData());
        assertEquals("nobody", items[1].getFacebookId());
        assertNull(items[1].getSaveData());

        clearCalls();
        // A container with no keys still calls back, with an empty array; clearCalls above keeps
        // the first result from being picked up again.
        AmazonDBImpl.static_BatchRead(container(null, null));
        assertEquals(0, ((DynamoSaveData[]) awaitCall("onDynamoBatchObjectReadComplete").args[1]).length);
    }

    @Test
    public void batchRequestAsyncReturnsTheItemsOfItsTable() throws Exception {
        LoopbackServer.DYNAMODB.createTable("TemplateProject_FacebookIds", "facebookId");
        LoopbackServer.DYNAMODB.putItem("TemplateProject_FacebookIds", new JSONObject("{\"facebookId\":{\"S\":\"friend-1\"}}"));
        AmazonDBHelper helper = new AmazonDBHelper();
        // The helper has to be given a credentials provider before it sends requests; this test
        // reuses the Cognito one.
        helper.initialiseWithCredentialsProvider(AmazonCognitoImpl.getCredentialsProvider());
        Map<String, KeysAndAttributes> request = Collections.singletonMap("TemplateProject_FacebookIds",
                new KeysAndAttributes().withKeys(Collections.singletonMap("facebookId", new AttributeValue("friend-1"))));
        // AtomicReference makes the value set in the callback visible to the test thread that
        // waits for it.
        final AtomicReference<List<Map<String, AttributeValue>>> result = new AtomicReference<>();

        helper.batchRequestAsync(request, result::set);

        await("the batch result", () -> result.get() != null);
        assertEquals("friend-1", result.get().get(0).get("facebookId").getS());
    }

    /**
     * Builds a container for the save table with the shared request type; tests pass null for the
     * parts a call doesn't use.
     */
    private static DynamoContainer container(String hashKey, String data) {
        DynamoContainer container = new DynamoContainer();
        container.setTableName(TABLE);
        container.setHashKeyValue(hashKey);
        container.setData(data);
        container.setRequestType(REQUEST_TYPE);
        return container;
    }

    private static void putItem(String hashKey, String data) throws Exception {
        // Writes the item in DynamoDB's JSON form, each attribute wrapped in a type object with S
        // for string.
        LoopbackServer.DYNAMODB.putItem(TABLE, new JSONObject().put("facebookId", new JSONObject().put("S", hashKey))
                .put("saveData", new JSONObject().put("S", data)));
    }
}
