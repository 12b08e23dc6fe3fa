/*
 * Stand-in for AWS Mobile Analytics (an analytics service, not served as a jar): records events
 * with the global attributes and metrics, and on submit logs the recorded events and clears them.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EventClient {

    private static final String TAG = "MobileAnalytics";

    private final Map<String, String> mGlobalAttributes = new TreeMap<String, String>();
    private final Map<String, Double> mGlobalMetrics = new TreeMap<String, Double>();
    private final List<AnalyticsEvent> mRecorded = new ArrayList<AnalyticsEvent>();

    EventClient() {
    }

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        for (Map.Entry<String, String> attribute : mGlobalAttributes.entrySet()) {
            event.mAttributes.put(attribute.getKey(), attribute.getValue());
        }
        for (Map.Entry<String, Double> metric : mGlobalMetrics.entrySet()) {
            event.mMetrics.put(metric.getKey(), metric.getValue());
        }
        mRecorded.add(event);
        Log.d(TAG, "Recorded " + event);
    }

    public synchronized void addGlobalAttribute(String name, String value) {
        mGlobalAttributes.put(name, value);
        Log.d(TAG, "Global attribute " + name + " = " + value);
    }

    public synchronized void addGlobalMetric(String name, Double value) {
        mGlobalMetrics.put(name, value);
        Log.d(TAG, "Global metric " + name + " = " + value);
    }

    /**
     * Recorded events only go to the log and are dropped here; the real client sends them to the
     * Mobile Analytics service.
     */
    public synchronized void submitEvents() {
        for (AnalyticsEvent event : mRecorded) {
            Log.i(TAG, "Submitted " + event);
        }
        mRecorded.clear();
    }
}
