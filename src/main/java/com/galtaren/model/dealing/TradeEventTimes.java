/*
 * A plain holder of seven timestamps that trace a trade's acceptance and response as they pass
 * between the app and the adaptor, plus the app's next received rate. Values are only read here.
 * Subtract two times only when both are non-zero; for example, response received by the app minus
 * acceptance sent by the app gives the interval between those two steps.
 */
package com.galtaren.model.dealing;

/** Times (milliseconds since the epoch, 0 when not recorded) in the life of a trade. */
public class TradeEventTimes {
    private long acceptanceSentByAppTime;
    private long acceptanceReceivedByAdaptorTime;
    private long acceptanceSentByAdaptorTime;
    private long responseReceivedByAdaptorTime;
    private long responseReceivedByAppTime;
    private long responseSentByAppTime;
    private long nextRateReceivedByAppTime;

    public long getAcceptanceSentByAppTime() {
        return acceptanceSentByAppTime;
    }

    public long getAcceptanceReceivedByAdaptorTime() {
        return acceptanceReceivedByAdaptorTime;
    }

    public long getAcceptanceSentByAdaptorTime() {
        return acceptanceSentByAdaptorTime;
    }

    public long getResponseReceivedByAdaptorTime() {
        return responseReceivedByAdaptorTime;
    }

    public long getResponseReceivedByAppTime() {
        return responseReceivedByAppTime;
    }

    public long getResponseSentByAppTime() {
        return responseSentByAppTime;
    }

    public long getNextRateReceivedByAppTime() {
        return nextRateReceivedByAppTime;
    }
}
