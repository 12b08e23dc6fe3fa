/*
 * Stand-in for Amazon DynamoDB (JSON 1.0 protocol), part of the loopback server: items kept per
 * table, keyed by the table's hash key. Tables are made through createTable, as in the real
 * service; a request for another table gets ResourceNotFoundException.
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamoDbService implements LoopbackServer.Service {

    private static final String CONTENT_TYPE = "application/x-amz-json-1.0";

    private final Map<String, String> mHashKeys = new HashMap<String, String>();
    private final Map<String, Map<String, JSONObject>> mTables = new HashMap<String, Map<String, JSONObject>>();

    public synchronized void createTable(String table, String hashKey) {
        mHashKeys.put(table, hashKey);
        mTables.put(table, new LinkedHashMap<String, JSONObject>());
    }

    /** Puts an item in DynamoDB's JSON form ({"name":{"S":"value"}, ...}). */
    public synchronized void putItem(String table, JSONObject item) throws Exception {
        mTables.get(table).put(keyOf(table, item), item);
    }

    /** An item in DynamoDB's JSON form ({"name":{"S":"value"}, ...}), or null. */
    public synchronized JSONObject getItem(String table, String hashKeyValue) {
        Map<String, JSONObject> items = mTables.get(table);
        return items == null ? null : items.get(hashKeyValue);
    }

    @Override
    public synchronized void handle(HttpExchange exchange, String body) throws Exception {
        String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        String operation = target == null ? "" : target.substring(target.indexOf('.') + 1);
        JSONObject request = new JSONObject(body);
        JSONObject response = new JSONObject();

        if (operation.equals("BatchGetItem")) {
            JSONObject requestItems = request.getJSONObject("RequestItems");
            JSONObject responses = new JSONObject();
            for (String table : LoopbackServer.names(requestItems)) {
                Map<String, JSONObject> items = items(exchange, table);
                if (items == null) {
                    return;
                }
                JSONArray keys = requestItems.getJSONObject(table).getJSONArray("Keys");
                JSONArray found = new JSONArray();
                for (int i = 0; i < keys.length(); i++) {
                    JSONObject item = items.get(keyOf(table, keys.getJSONObject(i)));
                    if (item != null) {
                        found.put(item);
                    }
                }
                responses.put(table, found);
            }
            // UnprocessedKeys is always empty here, while DynamoDB may hand back keys it did not
            // read.
            response.put("Responses", responses).put("UnprocessedKeys", new JSONObject());
            LoopbackServer.send(exchange, 200, CONTENT_TYPE, response.toString());
            return;
        }

        String table = request.getString("TableName");
        Map<String, JSONObject> items = items(exchange, table);
        if (items == null) {
            return;
        }
        if (operation.equals("PutItem")) {
            JSONObject item = request.getJSONObject("Item");
            items.put(keyOf(table, item), item);
        } else if (operation.equals("UpdateItem")) {
            String key = keyOf(table, request.getJSONObject("Key"));
            JSONObject item = items.containsKey(key) ? items.get(key) : new JSONObject(request.getJSONObject("Key").toString());
            JSONObject updates = request.optJSONObject("AttributeUpdates");
            if (updates != null) {
                for (String name : LoopbackServer.names(updates)) {
                    JSONObject update = updates.getJSONObject(name);
                    // Apart from DELETE, every action that carries a Value replaces the attribute,
                    // so ADD does not add to a number or set as in DynamoDB, and a DELETE of set
                    // elements drops the whole attribute.
                    if ("DELETE".equals(update.optString("Action")) || !update.has("Value")) {
                        item.remove(name);
                    } else {
                        item.put(name, update.getJSONObject("Value"));
                    }
                }
            }
            items.put(key, item);
            // Attributes comes back on every update here, whereas DynamoDB returns it only when
            // ReturnValues asks for it.
            response.put("Attributes", item);
        } else if (operation.equals("GetItem")) {
            JSONObject item = items.get(keyOf(table, request.getJSONObject("Key")));
            if (item != null) {
                response.put("Item", item);
            }
        } else if (operation.equals("DeleteItem")) {
            items.remove(keyOf(table, request.getJSONObject("Key")));
        } else {
            error(exchange, "UnknownOperationException", "Unknown operation: " + operation);
            return;
        }
        LoopbackServer.send(exchange, 200, CONTENT_TYPE, response.toString());
    }

    /** The table's items, or null after answering that the table does not exist. */
    private Map<String, JSONObject> items(HttpExchange exchange, String table) throws Exception {
        Map<String, JSONObject> items = mTables.get(table);
        if (items == null) {
            error(exchange, "ResourceNotFoundException", "Requested resource not found: Table: " + table + " not found");
        }
        return items;
    }

    /**
     * Items are keyed by the hash key value alone; a range key, which DynamoDB tables may also
     * have, plays no part here.
     */
    private String keyOf(String table, JSONObject item) throws Exception {
        JSONObject value = item.getJSONObject(mHashKeys.get(table));
        return value.getString(LoopbackServer.names(value).get(0));
    }

    private static void error(HttpExchange exchange, String type, String message) throws Exception {
        JSONObject error = new JSONObject().put("__type", "com.amazonaws.dynamodb.v20120810#" + type).put("message", message);
        LoopbackServer.send(exchange, 400, CONTENT_TYPE, error.toString());
    }
}
