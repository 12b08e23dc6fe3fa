/*
 * Holds the string attributes plus the integer and double metrics for one event, which
 * AWSMobileAnalyticsImpl.static_LogEventWithParams copies onto an Amazon Mobile Analytics event.
 * The getters return the live maps, and adding an existing key replaces its earlier value.
 */
package ie.velnozo.amazon;

import java.util.HashMap;
import java.util.Map;

public class AWSMobileAnalyticsContainer {

    private Map<String, String> mAttributesMap = new HashMap<String, String>();
    private Map<String, Integer> mMetricsInt = new HashMap<String,Integer>();
    private Map<String, Double> mMetricsDouble = new HashMap<String,Double>();

    public AWSMobileAnalyticsContainer()
    {

    }

    public Map<String, String> getAttributesMap()
    {
        return mAttributesMap;
    }

    public Map<String, Integer> getIntegerMetricsMap()
    {
        return mMetricsInt;
    }

    public Map<String, Double> getDoubleMetricsMap()
    {
        return mMetricsDouble;
    }

    public void addAttribute(String key, String value)
    {
        mAttributesMap.put(key,value);
    }

    public void addMetricInt(String key, int value)
    {
        mMetricsInt.put(key,value);
    }

    public void addMetricDouble(String key, double value)
    {
        mMetricsDouble.put(key,value);
    }
}
