/* Stand-in for the Facebook SDK (served only as AARs): runs its requests, then their callbacks and its own. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GraphRequestBatch {

    public interface Callback {
        void onBatchCompleted(GraphRequestBatch batch);
    }

    private final List<GraphRequest> mRequests;
    private final List<Callback> mCallbacks = new ArrayList<Callback>();

    public GraphRequestBatch(Collection<GraphRequest> requests) {
        mRequests = new ArrayList<GraphRequest>(requests);
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public int size() {
        return mRequests.size();
    }

    public GraphRequest get(int index) {
        return mRequests.get(index);
    }

    public void executeAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<GraphResponse> responses = new ArrayList<GraphResponse>();
                // Requests go out one after another as separate HTTP calls, where the SDK sends a
                // batch as one call; no callback runs until all of them have returned.
                for (GraphRequest request : mRequests) {
                    responses.add(request.executeConnection());
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < mRequests.size(); i++) {
                            mRequests.get(i).callback(responses.get(i));
                        }
                        for (Callback callback : mCallbacks) {
                            callback.onBatchCompleted(GraphRequestBatch.this);
                        }
                    }
                });
            }
        }).start();
    }
}
