/*
 * Stand-in for the Facebook SDK (served only as AARs): a Graph API call over HTTPS to
 * graph.facebook.com/<path>?<parameters>&access_token=<token>. executeAsync runs it on a worker
 * thread and calls back on the main thread; executeAndWait runs it and calls back on the calling
 * thread.
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class GraphRequest {

    private static final String GRAPH_HOST = "graph.facebook.com";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final String mHttpMethod;
    private final Callback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, String httpMethod, Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        mHttpMethod = httpMethod;
        mCallback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, "GET", callback);
    }

    public static GraphRequest newDeleteObjectRequest(AccessToken accessToken, String id, Callback callback) {
        return new GraphRequest(accessToken, id, "DELETE", callback);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", "GET", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", "GET", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject object = response.getJSONObject();
                callback.onCompleted(object == null ? null : object.optJSONArray("data"), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public String getGraphPath() {
        return mGraphPath;
    }

    public void executeAsync() {
        // Each call starts its own thread, where the SDK runs requests on its shared executor; as
        // in the SDK, the callback still runs on the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = executeConnection();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback(response);
                    }
                });
            }
        }).start();
    }

    public static GraphResponse executeAndWait(GraphRequest request) {
        GraphResponse response = request.executeConnection();
        request.callback(response);
        return response;
    }

    void callback(GraphResponse response) {
        if (mCallback != null) {
            mCallback.onCompleted(response);
        }
    }

    GraphResponse executeConnection() {
        // The path follows the host directly, with no API-version segment such as the SDK normally
        // puts in front of it.
        Uri.Builder uri = new Uri.Builder().scheme("https").authority(GRAPH_HOST).encodedPath("/" + mGraphPath);
        for (String key : mParameters.keySet()) {
            uri.appendQueryParameter(key, String.valueOf(mParameters.get(key)));
        }
        if (mAccessToken != null) {
            uri.appendQueryParameter("access_token", mAccessToken.getToken());
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            connection.setRequestMethod(mHttpMethod);
            int status = connection.getResponseCode();
            InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            JSONObject json = new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            body.close();
            if (json.has("error")) {
                return new GraphResponse(null, new FacebookRequestError(status, json.getJSONObject("error")));
            }
            return new GraphResponse(json, null);
        } catch (Exception e) {
            JSONObject error = new JSONObject();
            try {
                error.put("message", e.toString());
            } catch (Exception ignored) {
            }
            return new GraphResponse(null, new FacebookRequestError(-1, error));
        }
    }
}
