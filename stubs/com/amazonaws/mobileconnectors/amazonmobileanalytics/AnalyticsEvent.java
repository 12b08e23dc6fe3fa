/* Stand-in for AWS Mobile Analytics (an analytics service, not served as a jar): one event. */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.Map;
import java.util.TreeMap;

public class AnalyticsEvent {

    private final String mEventType;
    final Map<String, String> mAttributes = new TreeMap<String, String>();
    final Map<String, Double> mMetrics = new TreeMap<String, Double>();

    AnalyticsEvent(String eventType) {
        mEventType = eventType;
    }

    public void addAttribute(String name, String value) {
        mAttributes.put(name, value);
    }

    public void addMetric(String name, Double value) {
        mMetrics.put(name, value);
    }

    @Override
    public String toString() {
        return mEventType + " attributes " + mAttributes + " metrics " + mMetrics;
    }
}
