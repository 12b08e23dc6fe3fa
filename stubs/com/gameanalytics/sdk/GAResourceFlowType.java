/* Stand-in for GameAnalytics' resource flow type (an analytics service, served only as an AAR). */
package com.gameanalytics.sdk;

public enum GAResourceFlowType {
    Source,
    Sink
}
