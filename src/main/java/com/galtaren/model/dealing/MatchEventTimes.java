/*
 * Holds ten stamps, each a long with only a getter. A step's duration is the difference of two
 * stamps and holds only when both are non-zero, e.g. clientSentAcceptance 5000 and
 * acceptanceReceivedByIS 5012 give 12 ms.
 */
package com.galtaren.model.dealing;

/** Times (milliseconds since the epoch, 0 when not recorded) from quote to match. */
public class MatchEventTimes {
    private long rateAggregatedByServer;
    private long jmsProxyReceivedRate;
    private long jmsProxySentRate;
    private long clientReceivedRate;
    private long clientQueriedRate;
    private long clientDisplayRate;
    private long clientUserAcceptedRate;
    private long clientSentAcceptance;
    private long acceptanceReceivedByIS;
    /**
     * Like every stamp here, this one is independent of the rest, so it can be set while earlier
     * ones in the list read 0.
     */
    private long orderMatchedByServer;

    public long getRateAggregatedByServer() {
        return rateAggregatedByServer;
    }

    public long getJmsProxyReceivedRate() {
        return jmsProxyReceivedRate;
    }

    public long getJmsProxySentRate() {
        return jmsProxySentRate;
    }

    public long getClientReceivedRate() {
        return clientReceivedRate;
    }

    public long getClientQueriedRate() {
        return clientQueriedRate;
    }

    public long getClientDisplayRate() {
        return clientDisplayRate;
    }

    public long getClientUserAcceptedRate() {
        return clientUserAcceptedRate;
    }

    public long getClientSentAcceptance() {
        return clientSentAcceptance;
    }

    public long getAcceptanceReceivedByIS() {
        return acceptanceReceivedByIS;
    }

    public long getOrderMatchedByServer() {
        return orderMatchedByServer;
    }
}
