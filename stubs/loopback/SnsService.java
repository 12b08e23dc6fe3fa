/*
 * Stand-in for Amazon SNS (Query protocol), part of the loopback server: platform endpoints made
 * from an application ARN and a device token (the same pair gives the same endpoint), and the
 * messages published to each endpoint.
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SnsService implements LoopbackServer.Service {

    private static final String NAMESPACE = " xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\"";

    private final Map<String, List<String>> mMessages = new HashMap<String, List<String>>();

    /** The messages published to an endpoint, oldest first; empty for an unknown endpoint. */
    public synchronized List<String> getMessages(String endpointArn) {
        List<String> messages = mMessages.get(endpointArn);
        return messages == null ? new ArrayList<String>() : new ArrayList<String>(messages);
    }

    @Override
    public synchronized void handle(HttpExchange exchange, String body) throws Exception {
        Map<String, String> request = LoopbackServer.parameters(body);
        String action = request.get("Action");
        String requestId = UUID.randomUUID().toString();

        if ("CreatePlatformEndpoint".equals(action)) {
            String applicationArn = request.get("PlatformApplicationArn");
            String endpointArn = applicationArn.replace(":app/", ":endpoint/") + "/"
                    + UUID.nameUUIDFromBytes((applicationArn + "\n" + request.get("Token")).getBytes(StandardCharsets.UTF_8));
            // Attributes and CustomUserData in the request are ignored, and an existing endpoint
            // is handed back whatever they hold.
            if (!mMessages.containsKey(endpointArn)) {
                mMessages.put(endpointArn, new ArrayList<String>());
            }
            respond(exchange, action, "<EndpointArn>" + xml(endpointArn) + "</EndpointArn>", requestId);
        } else if ("Publish".equals(action) && mMessages.containsKey(request.get("TargetArn"))) {
            mMessages.get(request.get("TargetArn")).add(request.get("Message"));
            respond(exchange, action, "<MessageId>" + requestId + "</MessageId>", requestId);
        } else {
            String code = "Publish".equals(action) ? "NotFound" : "InvalidAction";
            // Both error codes go out with status 404 here, while AWS answers InvalidAction with
            // 400.
            LoopbackServer.send(exchange, 404, "text/xml", "<ErrorResponse" + NAMESPACE + "><Error><Type>Sender</Type><Code>" + code
                    + "</Code><Message>" + code + ": " + xml(String.valueOf(request.get("TargetArn"))) + "</Message></Error><RequestId>"
                    + requestId + "</RequestId></ErrorResponse>");
        }
    }

    private static void respond(HttpExchange exchange, String action, String result, String requestId) throws Exception {
        LoopbackServer.send(exchange, 200, "text/xml", "<" + action + "Response" + NAMESPACE + "><" + action + "Result>" + result
                + "</" + action + "Result><ResponseMetadata><RequestId>" + requestId + "</RequestId></ResponseMetadata></"
                + action + "Response>");
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
