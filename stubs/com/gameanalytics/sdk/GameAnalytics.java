/*
 * Stand-in for the GameAnalytics SDK (an analytics service, served only as an AAR): keeps the
 * configured currencies, item types and build; once initialised it records each event with its
 * fields and logs it. Events before initialising, business events whose currency is not an ISO 4217
 * code (three capital letters), and resource events whose currency or item type was not configured,
 * are refused with a log line.
 */
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameAnalytics {

    private static final String TAG = "GameAnalytics";

    private static List<String> sCurrencies = new ArrayList<String>();
    private static List<String> sItemTypes = new ArrayList<String>();
    private static String sBuild;
    private static String sGameKey;
    private static boolean sVerbose = false;
    /**
     * Events are only kept in this list and logged; the real SDK queues them and sends them to its
     * servers.
     */
    private static final List<String> sEvents = new ArrayList<String>();

    public static synchronized void configureAvailableResourceCurrencies(String[] currencies) {
        sCurrencies = new ArrayList<String>(Arrays.asList(currencies));
    }

    public static synchronized void configureAvailableResourceItemTypes(String[] itemTypes) {
        sItemTypes = new ArrayList<String>(Arrays.asList(itemTypes));
    }

    public static synchronized void configureBuild(String build) {
        sBuild = build;
    }

    /**
     * The flag only shows up in the init log line here; the real SDK turns on verbose logging with
     * it.
     */
    public static synchronized void setEnabledVerboseLog(boolean verbose) {
        sVerbose = verbose;
    }

    /**
     * The secret key is ignored here; the real SDK uses it to sign the events it sends.
     */
    public static synchronized void initializeWithGameKey(Activity activity, String gameKey, String secretKey) {
        sGameKey = gameKey;
        Log.i(TAG, "Initialised game " + gameKey + ", build " + sBuild + ", currencies " + sCurrencies
                + ", item types " + sItemTypes + ", verbose " + sVerbose);
    }

    public static void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId, String cartType) {
        if (currency == null || !currency.matches("[A-Z]{3}")) {
            Log.w(TAG, "Refused business event: currency is not an ISO 4217 code: " + currency);
            return;
        }
        record("business", "currency:" + currency + ", amount:" + amount + ", itemType:" + itemType + ", itemId:" + itemId + ", cartType:" + cartType);
    }

    public static void addDesignEventWithEventId(String eventId) {
        record("design", "eventId:" + eventId);
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus status, String progression01, String progression02, String progression03) {
        record("progression", "status:" + status + ", progression:" + progression01 + ":" + progression02 + ":" + progression03);
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus status, String progression01, String progression02, String progression03, int score) {
        record("progression", "status:" + status + ", progression:" + progression01 + ":" + progression02 + ":" + progression03 + ", score:" + score);
    }

    public static void addResourceEventWithFlowType(GAResourceFlowType flowType, String currency, float amount, String itemType, String itemId) {
        recordIfConfigured("resource", currency, itemType,
                "flowType:" + flowType + ", currency:" + currency + ", amount:" + amount + ", itemType:" + itemType + ", itemId:" + itemId);
    }

    private static synchronized void recordIfConfigured(String category, String currency, String itemType, String fields) {
        if (!sCurrencies.contains(currency)) {
            Log.w(TAG, "Refused " + category + " event: currency not configured: " + currency);
        } else if (!sItemTypes.contains(itemType)) {
            Log.w(TAG, "Refused " + category + " event: item type not configured: " + itemType);
        } else {
            record(category, fields);
        }
    }

    private static synchronized void record(String category, String fields) {
        if (sGameKey == null) {
            Log.w(TAG, "Refused " + category + " event: not initialised");
            return;
        }
        String event = category + " {" + fields + "}";
        sEvents.add(event);
        Log.i(TAG, "Recorded " + event);
    }
}
