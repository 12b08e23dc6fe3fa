/* Stand-in for GameAnalytics' progression status (an analytics service, served only as an AAR). */
package com.gameanalytics.sdk;

public enum GAProgressionStatus {
    Start,
    Complete,
    Fail
}
