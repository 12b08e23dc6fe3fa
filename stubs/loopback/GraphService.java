/*
 * Stand-in for Facebook's Graph API (graph.facebook.com), part of the loopback server: users put in
 * with their access tokens, their friends and their app requests. It answers /me, /me/friends,
 * /me/apprequests, GET and DELETE of a request, and /<id>/picture as a PNG of the asked size in one
 * colour made from the id. A missing or unknown token gets Graph's OAuthException answer.
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class GraphService implements LoopbackServer.Service {

    private final Map<String, String> mTokens = new HashMap<String, String>();
    private final Map<String, JSONObject> mUsers = new HashMap<String, JSONObject>();
    private final Map<String, Set<String>> mFriends = new HashMap<String, Set<String>>();
    private final Map<String, JSONObject> mRequests = new LinkedHashMap<String, JSONObject>();

    /** Adds a user (a JSON object with at least "id") who signs in with the token. */
    public synchronized void addUser(String accessToken, JSONObject user) throws Exception {
        mUsers.put(user.getString("id"), user);
        mTokens.put(accessToken, user.getString("id"));
    }

    public synchronized void addFriends(String userId, String friendId) {
        friends(userId).add(friendId);
        friends(friendId).add(userId);
    }

    /** Adds an app request (a JSON object with "id" and "to":{"id":...}). */
    public synchronized void addRequest(JSONObject request) throws Exception {
        mRequests.put(request.getString("id"), request);
    }

    public synchronized boolean hasRequest(String requestId) {
        return mRequests.containsKey(requestId);
    }

    synchronized String userIdForToken(String accessToken) {
        return mTokens.get(accessToken);
    }

    @Override
    public synchronized void handle(HttpExchange exchange, String body) throws Exception {
        Map<String, String> parameters = LoopbackServer.parameters(exchange.getRequestURI().getRawQuery());
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");

        // The image itself is answered, whereas Graph by default answers a redirect to it; width
        // and height must both be given here or parsing fails.
        if (path.length == 2 && path[1].equals("picture")) {
            int width = Integer.parseInt(parameters.get("width"));
            int height = Integer.parseInt(parameters.get("height"));
            LoopbackServer.send(exchange, 200, "image/png", png(width, height, path[0].hashCode() & 0xffffff));
            return;
        }
        // Only the access_token query parameter is read; Graph also takes the token from an
        // Authorization header.
        String me = mTokens.get(parameters.get("access_token"));
        if (me == null) {
            error(exchange, 400, "Invalid OAuth access token.", "OAuthException", 190);
            return;
        }

        JSONObject response;
        // A leading API version segment in the path is not stripped here, though Graph accepts
        // one, so such a request reaches the final error.
        if (path[0].equals("me") && path.length == 1) {
            JSONObject user = mUsers.get(me);
            response = new JSONObject().put("id", me);
            String fields = parameters.containsKey("fields") ? parameters.get("fields") : "id,name";
            for (String field : fields.split(",")) {
                if (user.has(field)) {
                    response.put(field, user.get(field));
                }
            }
        } else if (path[0].equals("me") && path[1].equals("friends")) {
            JSONArray data = new JSONArray();
            // Every added friend is listed in one answer, with none of the paging members Graph
            // sends.
            for (String friend : friends(me)) {
                data.put(new JSONObject().put("id", friend).put("name", mUsers.get(friend).optString("name")));
            }
            response = new JSONObject().put("data", data);
        } else if (path[0].equals("me") && path[1].equals("apprequests")) {
            JSONArray data = new JSONArray();
            for (JSONObject request : mRequests.values()) {
                if (me.equals(request.getJSONObject("to").getString("id"))) {
                    data.put(request);
                }
            }
            response = new JSONObject().put("data", data);
        } else if (mRequests.containsKey(path[0])) {
            response = mRequests.get(path[0]);
            if (exchange.getRequestMethod().equals("DELETE")) {
                mRequests.remove(path[0]);
                response = new JSONObject().put("success", true);
            }
        } else {
            error(exchange, 404, "Unsupported request: object " + path[0] + " does not exist", "GraphMethodException", 100);
            return;
        }
        LoopbackServer.send(exchange, 200, "application/json", response.toString());
    }

    private Set<String> friends(String userId) {
        Set<String> friends = mFriends.get(userId);
        if (friends == null) {
            friends = new LinkedHashSet<String>();
            mFriends.put(userId, friends);
        }
        return friends;
    }

    private static void error(HttpExchange exchange, int status, String message, String type, int code) throws Exception {
        JSONObject error = new JSONObject().put("message", message).put("type", type).put("code", code);
        LoopbackServer.send(exchange, status, "application/json", new JSONObject().put("error", error).toString());
    }

    /** A width x height PNG, every pixel the one RGB colour. */
    private static byte[] png(int width, int height, int rgb) throws Exception {
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, rgb);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
