/*
 * Stand-in for Amazon Cognito Identity (JSON 1.1) and Cognito Sync (REST JSON), part of the
 * loopback server. Identity: one identity per pool and signed-in user (a Facebook token must belong
 * to a Graph user of GraphService), a new one for each sign-in without logins, and credentials
 * that expire an hour ahead. Sync: datasets per pool, identity and name, each with records and a
 * sync count; a record patch with an older sync count than the record's is refused as a conflict.
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class CognitoService implements LoopbackServer.Service {

    private static final String FACEBOOK = "graph.facebook.com";

    private static final class Dataset {
        long mSyncCount = 0;
        final Map<String, JSONObject> mRecords = new LinkedHashMap<String, JSONObject>();
    }

    private final GraphService mGraph;
    /** The pool of each identity given out. */
    private final Map<String, String> mIdentityPools = new HashMap<String, String>();
    /** Identity of each signed-in user, by pool and the logins' users. */
    private final Map<String, String> mLinkedIdentities = new HashMap<String, String>();
    private final Map<String, Dataset> mDatasets = new HashMap<String, Dataset>();

    CognitoService(GraphService graph) {
        mGraph = graph;
    }

    /** Changes a record as another device would: the dataset's sync count goes up by one. */
    public synchronized void putRecord(String identityPoolId, String identityId, String dataset, String key, String value)
            throws Exception {
        Dataset data = dataset(identityPoolId + "/" + identityId + "/" + dataset);
        data.mSyncCount++;
        double now = System.currentTimeMillis() / 1000.0;
        data.mRecords.put(key, new JSONObject().put("Key", key).put("Value", value).put("SyncCount", data.mSyncCount)
                .put("LastModifiedDate", now).put("DeviceLastModifiedDate", now).put("LastModifiedBy", "other-device"));
    }

    /** A record's value on the server, or null. */
    public synchronized String getRecordValue(String identityPoolId, String identityId, String dataset, String key) {
        Dataset data = mDatasets.get(identityPoolId + "/" + identityId + "/" + dataset);
        JSONObject record = data == null ? null : data.mRecords.get(key);
        return record == null ? null : record.optString("Value", null);
    }

    @Override
    public synchronized void handle(HttpExchange exchange, String body) throws Exception {
        // No request is checked for an AWS signature here, while real Cognito Sync calls must be
        // signed with the identity's credentials.
        String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        if (target != null) {
            identity(exchange, target.substring(target.indexOf('.') + 1), new JSONObject(body));
        } else {
            sync(exchange, body);
        }
    }

    private void identity(HttpExchange exchange, String operation, JSONObject request) throws Exception {
        JSONObject logins = request.optJSONObject("Logins");
        String users = logins == null ? "" : users(logins);
        if (users == null) {
            error(exchange, "NotAuthorizedException", "Invalid login token.");
            return;
        }
        String identityId;
        if (operation.equals("GetId")) {
            String pool = request.getString("IdentityPoolId");
            identityId = users.isEmpty() ? newIdentity(pool) : mLinkedIdentities.get(pool + users);
            if (identityId == null) {
                identityId = newIdentity(pool);
                mLinkedIdentities.put(pool + users, identityId);
            }
            LoopbackServer.send(exchange, 200, "application/x-amz-json-1.1", new JSONObject().put("IdentityId", identityId).toString());
        } else if (operation.equals("GetCredentialsForIdentity")) {
            identityId = request.getString("IdentityId");
            if (!mIdentityPools.containsKey(identityId)) {
                error(exchange, "ResourceNotFoundException", "Identity '" + identityId + "' not found.");
                return;
            }
            if (!users.isEmpty()) {
                String key = mIdentityPools.get(identityId) + users;
                if (mLinkedIdentities.containsKey(key)) {
                    identityId = mLinkedIdentities.get(key);
                } else {
                    mLinkedIdentities.put(key, identityId);
                }
            }
            JSONObject credentials = new JSONObject().put("AccessKeyId", "ASIA" + UUID.randomUUID().toString().substring(0, 8))
                    .put("SecretKey", UUID.randomUUID().toString()).put("SessionToken", UUID.randomUUID().toString())
                    .put("Expiration", System.currentTimeMillis() / 1000 + 3600);
            LoopbackServer.send(exchange, 200, "application/x-amz-json-1.1",
                    new JSONObject().put("IdentityId", identityId).put("Credentials", credentials).toString());
        } else {
            error(exchange, "UnknownOperationException", operation);
        }
    }

    private String newIdentity(String pool) {
        // Any pool id is accepted here, and its part before the colon prefixes the new identity;
        // real Cognito answers ResourceNotFoundException for a pool that does not exist.
        String identityId = pool.substring(0, pool.indexOf(':')) + ":" + UUID.randomUUID();
        mIdentityPools.put(identityId, pool);
        return identityId;
    }

    /** The signed-in users named by the logins, or null when a token is not valid. */
    private String users(JSONObject logins) throws Exception {
        Map<String, String> users = new TreeMap<String, String>();
        for (String provider : LoopbackServer.names(logins)) {
            String token = logins.getString(provider);
            String user = provider.equals(FACEBOOK) ? mGraph.userIdForToken(token) : token;
            if (user == null) {
                return null;
            }
            users.put(provider, user);
        }
        return users.isEmpty() ? "" : users.toString();
    }

    private void sync(HttpExchange exchange, String body) throws Exception {
        // /identitypools/{pool}/identities/{identity}/datasets/{dataset}[/records]
        String[] path = exchange.getRequestURI().getPath().split("/");
        Dataset dataset = dataset(path[2] + "/" + path[4] + "/" + path[6]);
        JSONArray records = new JSONArray();

        if (exchange.getRequestMethod().equals("GET")) {
            long lastSyncCount = Long.parseLong(LoopbackServer.parameters(exchange.getRequestURI().getRawQuery())
                    .getOrDefault("lastSyncCount", "0"));
            // All newer records come back in one answer; real ListRecords pages them with
            // MaxResults and NextToken.
            for (JSONObject record : dataset.mRecords.values()) {
                if (record.getLong("SyncCount") > lastSyncCount) {
                    records.put(record);
                }
            }
            // No deletion or merge is ever reported here: DatasetDeletedAfterRequestedSyncCount is
            // always false and MergedDatasetNames is always empty.
            JSONObject response = new JSONObject().put("Records", records).put("Count", records.length())
                    .put("DatasetSyncCount", dataset.mSyncCount).put("DatasetExists", dataset.mSyncCount > 0)
                    .put("DatasetDeletedAfterRequestedSyncCount", false).put("MergedDatasetNames", new JSONArray())
                    .put("SyncSessionToken", UUID.randomUUID().toString());
            LoopbackServer.send(exchange, 200, "application/json", response.toString());
            return;
        }

        // The SyncSessionToken from the listing is not checked here, while real UpdateRecords
        // requires it.
        JSONArray patches = new JSONObject(body).getJSONArray("RecordPatches");
        for (int i = 0; i < patches.length(); i++) {
            JSONObject patch = patches.getJSONObject(i);
            JSONObject record = dataset.mRecords.get(patch.getString("Key"));
            if (record != null && patch.getLong("SyncCount") < record.getLong("SyncCount")) {
                error(exchange, "ResourceConflictException", "Current SyncCount for: " + patch.getString("Key")
                        + " is: " + record.getLong("SyncCount") + " not: " + patch.getLong("SyncCount"));
                return;
            }
        }
        dataset.mSyncCount++;
        double now = System.currentTimeMillis() / 1000.0;
        for (int i = 0; i < patches.length(); i++) {
            JSONObject patch = patches.getJSONObject(i);
            JSONObject record = new JSONObject().put("Key", patch.getString("Key")).put("SyncCount", dataset.mSyncCount)
                    .put("LastModifiedDate", now).put("DeviceLastModifiedDate", patch.optDouble("DeviceLastModifiedDate", now))
                    .put("LastModifiedBy", "device");
            if (patch.getString("Op").equalsIgnoreCase("replace")) {
                record.put("Value", patch.getString("Value"));
            }
            dataset.mRecords.put(patch.getString("Key"), record);
            records.put(record);
        }
        LoopbackServer.send(exchange, 200, "application/json", new JSONObject().put("Records", records).toString());
    }

    private Dataset dataset(String name) {
        Dataset dataset = mDatasets.get(name);
        if (dataset == null) {
            dataset = new Dataset();
            mDatasets.put(name, dataset);
        }
        return dataset;
    }

    private static void error(HttpExchange exchange, String type, String message) throws Exception {
        LoopbackServer.send(exchange, 400, "application/x-amz-json-1.1",
                new JSONObject().put("__type", type).put("message", message).toString());
    }
}
