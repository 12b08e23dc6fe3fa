/*
 * Static bridge that passes game events to the GameAnalytics SDK.
 * initialiseWithCurrencyAndItemTypes registers currencies, item types and the build, then starts
 * the SDK with the game and secret keys on the shared GameActivity. Each log method maps one call
 * onto one SDK event: progression calls pair a Start, Complete or Fail status with three
 * progression names, and resource calls mark a flow as Source or Sink. Every call except
 * logBusinessEvent writes its arguments to logcat first, and the session methods do nothing.
 */
package ie.velnozo;

import android.util.Log;

import com.gameanalytics.sdk.GAProgressionStatus;
import com.gameanalytics.sdk.GAResourceFlowType;
import com.gameanalytics.sdk.GameAnalytics;

import org.cocos2dx.lib.GameActivity;

// Wrapper for GameAnalyics
public class BBGameAnalyticsImpl
{
    protected static final String TAG = BBGameAnalyticsImpl.class.getSimpleName();
    
    /**
     * Created when the class loads and used only to reach the private initialise method.
     */
    static BBGameAnalyticsImpl sharedGameAnalyticsImpl = new BBGameAnalyticsImpl();
    
    public static void initialiseWithCurrencyAndItemTypes(String gameKey, String secretKey, String buildKey, String[] currencyArray, String[] attributeTypeArray)
    {
        Log.d(TAG, "BBGameAnalyticsImpl - initialiseWithCurrencyAndItemTypes");
        
        // These configuration calls run before initialise at the end of this method, so the SDK
        // already has them when it starts. Resource events below should name currencies and item
        // types from these arrays.
        GameAnalytics.configureAvailableResourceCurrencies(currencyArray);
        GameAnalytics.configureAvailableResourceItemTypes(attributeTypeArray);
        GameAnalytics.configureBuild(buildKey);
        
        sharedGameAnalyticsImpl.initialise(gameKey, secretKey);
    }
    
    private void initialise(String gameKey, String secretKey)
    {
        // Verbose SDK logging is switched on for every build, not only debug ones.
        GameAnalytics.setEnabledVerboseLog(true);
        
        // Uses GameActivity.sharedInstance() as the context, so this has to be called once the
        // game activity exists.
        GameAnalytics.initializeWithGameKey(GameActivity.sharedInstance(), gameKey, secretKey);
    }
    
    public static void logBusinessEvent(String currencyString, int amount, String itemType, String itemId, String cartType)
    {
        // Amount goes to the SDK as a whole int, and unlike the other calls nothing is logged
        // here.
        GameAnalytics.addBusinessEventWithCurrency(currencyString, amount, itemType, itemId, cartType);
    }

    public static void logEvent(String eventId)
    {
        Log.d(TAG, "BBGameAnalyticsImpl - logEvent: " + eventId);
        GameAnalytics.addDesignEventWithEventId(eventId);
    }
    
    public static void startSession()
    {
        /* Intentionally empty. */
    }
    
    public static void endSession()
    {
        /* Intentionally empty. */
    }
    public static void logProgressionEventStart(String progression01, String progression02, String progression03)
    {
        Log.d(TAG, "BBGameAnalyticsImpl - logProgressionEventStart " + progression01 + "," + progression02 + "," + progression03 );

        // Start carries no score, while Complete and Fail below pass the score as an extra
        // argument.
        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Start,progression01,progression02,progression03);
    }
    public static void logProgressionEventComplete(String progression01, String progression02, String progression03,int score)
    {
        Log.d(TAG, "BBGameAnalyticsImpl - logProgressionEventComplete " + progression01 + "," + progression02 + "," + progression03 + "," + score);
        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Complete,progression01,progression02,progression03,score);
    }
    public static void logProgressionEventFail(String progression01, String progression02, String progression03,int score)
    {
        Log.d(TAG, "BBGameAnalyticsImpl - logProgressionEventFail " + progression01 + "," + progression02 + "," + progression03 +  "," + score);
        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Fail,progression01,progression02,progression03,score);
    }
    public static void addResourceEventWithFlowTypeSource(String currencyString,float amount,String itemType,String itemName)
    {
        Log.d(TAG, "BBGameAnalyticsImpl - addResourceEventWithFlowTypeSource "  + currencyString + "," + amount + "," + itemType + "," + itemName );
        // Source records the amount as gained; the Sink call below records it as spent.
        GameAnalytics.addResourceEventWithFlowType(GAResourceFlowType.Source,currencyString,amount,itemType,itemName);
    }
    public static void addResourceEventWithFlowTypeSink(String currencyString,float amount,String itemType,String itemName)
    {
        Log.d(TAG, "BBGameAnalyticsImpl - addResourceEventWithFlowTypeSink " +  currencyString + "," + amount + "," + itemType + "," + itemName );
        GameAnalytics.addResourceEventWithFlowType(GAResourceFlowType.Sink,currencyString,amount,itemType,itemName);
    }
    
}
