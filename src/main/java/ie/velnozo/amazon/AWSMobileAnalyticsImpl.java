/*
 * Bridges game calls to Amazon Mobile Analytics. static_Initialise has to run first to create the
 * manager kept in sAnalyticsInstance. The logging and global-setting methods each start a new
 * thread that reads that field. Any exception there, including a null manager before
 * initialisation, is caught and logged, and the call is dropped. The shared instance's pause and
 * resume handlers pause and resume the SDK session and submit queued events, and do nothing before
 * initialisation. The session start and end methods do nothing.
 */
package ie.velnozo.amazon;

import android.util.Log;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;

import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AWSMobileAnalyticsImpl
{
    // tag for logging
    protected static final String TAG = AWSMobileAnalyticsImpl.class.getSimpleName();

    // instance of Amazon Mobile Analytics SDK's main class
    private static MobileAnalyticsManager sAnalyticsInstance;

    /**
     * Created eagerly, and with a private constructor getSharedInstance is the only way to reach
     * it.
     */
    private static AWSMobileAnalyticsImpl sharedInstance = new AWSMobileAnalyticsImpl();


    private AWSMobileAnalyticsImpl()
    {
        // do nothing in the constructor;
    }

    public static AWSMobileAnalyticsImpl getSharedInstance()
    {
        return sharedInstance;
    }

    public void onApplicationPaused()
    {
        try
        {
            Log.d(TAG, "AWSMobileAnalyticsImpl - onApplicationPaused");
            // Null until static_Initialise succeeds, so pausing before then does nothing.
            if(sAnalyticsInstance != null)
            {
                // pause active session
                sAnalyticsInstance.getSessionClient().pauseSession();

                // submit any pending events
                sAnalyticsInstance.getEventClient().submitEvents();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "onApplicationPaused, exception", e);
        }
    }

    public void onApplicationResumed()
    {
        try
        {
            Log.d(TAG, "AWSMobileAnalyticsImpl - onApplicationResumed");
            // Same guard as in onApplicationPaused.
            if(sAnalyticsInstance != null)
            {
                // resume the session
                sAnalyticsInstance.getSessionClient().resumeSession();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "onApplicationResumed, exception", e);
        }
    }

    public static void static_Initialise(String appId, String pool)
    {
        Log.d(TAG, "AWSMobileAnalyticsImpl - static_Initialise");
        try
        {
            // Initialize dispatch of events to Amazon Mobile Analytics
            // using the app ID and identity pool ID provided.
            sAnalyticsInstance = MobileAnalyticsManager.getOrCreateInstance(
                    Cocos2dxHelper.getContext(),
                    appId,
                    pool);
                      Log.d(TAG, "MobileAnalyticsManager initialised");
        }
        catch (InitializationException ex)
        {
            // On failure the field keeps its earlier value, null on the first attempt, so later
            // calls fail inside their threads and are logged there.
            Log.e(TAG, "Failed to initialize Amazon Mobile Analytics", ex);
        }
    }


    public static void static_StartSession()
    {
        // do nothing
    }

    public static void static_EndSession()
    {
        // do nothing
    }

    // called to log a custom event
    public static void static_LogEvent(final String eventName)
    {
        // A new thread per call lets the caller return at once. Events from separate calls are
        // therefore recorded in no fixed order.
        new Thread(new Runnable() {
            public void run() {
                try
                {
                    Log.d(TAG, "AWSMobileAnalyticsImpl - static_LogEvent eventName = " + eventName );

                    // Throws if initialisation has not succeeded; the catch below logs it and the
                    // event is lost.
                    EventClient eventClient = sAnalyticsInstance.getEventClient();
                    AnalyticsEvent event = eventClient.createEvent(eventName);
                    eventClient.recordEvent(event);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "static_LogEvent, exception", e);
                }
            }
        }).start();
    }

    public static void static_LogEventWithParams(final String eventName, final AWSMobileAnalyticsContainer container)
    {
        // The container is read on the worker thread, not at call time, so changes the caller
        // makes to its maps afterwards may or may not be included.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Log.d(TAG, "AWSMobileAnalyticsImpl - static_LogEvent eventName = " + eventName + " AWSMobileAnalyticsContainer =  " +
                            container.getAttributesMap().toString() + ", " + container.getIntegerMetricsMap().toString() + ", " + container.getDoubleMetricsMap().toString());

                    EventClient eventClient = sAnalyticsInstance.getEventClient();
                    AnalyticsEvent event = eventClient.createEvent(eventName);

                    //Attributes
                    Iterator it = container.getAttributesMap().entrySet().iterator();
                    // Raw iterator, so each entry is cast back to its typed form.
                    while (it.hasNext()) {
                        Map.Entry<String, String> pair = (Map.Entry) it.next();
                        event.addAttribute(pair.getKey(), pair.getValue());
                    }

                    //Metrics
                    it = container.getIntegerMetricsMap().entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Integer> pair = (Map.Entry) it.next();
                        // addMetric takes a double, so integer metrics are widened: 3 becomes 3.0.
                        event.addMetric(pair.getKey(), (double) pair.getValue().intValue());
                    }

                    it = container.getDoubleMetricsMap().entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Double> pair = (Map.Entry) it.next();
                        event.addMetric(pair.getKey(), pair.getValue());
                    }

                    eventClient.recordEvent(event);
                } catch (Exception e) {
                    Log.e(TAG, "static_LogEventWithParams, exception", e);
                }
            }
        }).start();
    }

    public static void static_SetGlobalAttribute(final String key, final String value)
    {
        // Runs on its own thread, so an event logged just after this call may be recorded before
        // the attribute is set.
        new Thread(new Runnable() {
        public void run() {
                    try
                    {
                        Log.d(TAG, "AWSMobileAnalyticsImpl - static_SetGlobalAttribute key = " + key + " value = " + value);
                        EventClient eventClient = sAnalyticsInstance.getEventClient();
                        eventClient.addGlobalAttribute(key, value);
                    }
                catch (Exception e)
                {
                    Log.e(TAG, "static_SetGlobalAttribute, exception", e);
                }
            }
        }).start();
    }

    public static void static_SetGlobalMetricWithInteger(final String key, final int value)
    {
        new Thread(new Runnable() {
            public void run() {
                try
                {
                    Log.d(TAG, "AWSMobileAnalyticsImpl - static_SetGlobalMetricWithInteger key = " + key + " value = " + value);
                    EventClient eventClient = sAnalyticsInstance.getEventClient();
                    // The int is boxed as a Double, so 5 is sent as 5.0.
                    eventClient.addGlobalMetric(key, new Double(value));
                }
                catch (Exception e)
                {
                    Log.e(TAG, "static_SetGlobalMetricWithInteger, exception", e);
                }
            }
        }).start();
    }
}
