package com.galtaren.is.configuration;

import com.galtaren.system.configuration.IdcMBeanC;

/**
 * IS common settings (ISCommon.properties): grid monitor topics and broker, dealing document expiry.
 */
public class ISCommonMBean extends IdcMBeanC {

    private static final ISCommonMBean instance = new ISCommonMBean();

    protected ISCommonMBean() {
        super("ISCommon");
    }

    public static ISCommonMBean getInstance() {
        return instance;
    }

    /**
     * Topic of the grid monitor messages on the notification broker.
     */
    public String getMonitorJmsTopic() {
        return getStringProperty("IDC.IS.Monitor.JmsTopic", "GridMonitor");
    }

    /**
     * Trades go to their own topic and broker when true.
     */
    public boolean isSeparateJmsTradeTopic() {
        return getBooleanProperty("IDC.IS.Monitor.SeparateTradeTopic", false);
    }

    public String getTradeJmsTopic() {
        return getStringProperty("IDC.IS.Monitor.Trade.JmsTopic", "GridMonitorTrade");
    }

    /**
     * Broker URL of the trade topic; null means the notification broker.
     */
    public String getTradeJmsBroker() {
        String broker = getStringProperty("IDC.IS.Monitor.Trade.JmsBroker", "").trim();
        // A whitespace-only value counts as unset, e.g. "  " gives null.
        return broker.isEmpty() ? null : broker;
    }

    /**
     * javax.jms.DeliveryMode of the trade messages (1 non persistent, 2 persistent).
     */
    public int getTradeReportDeliveryMode() {
        // Surrounding spaces are trimmed. A non-numeric value throws NumberFormatException on
        // every call.
        return Integer.parseInt(getStringProperty("IDC.IS.Monitor.Trade.DeliveryMode", "2").trim());
    }

    /**
     * Time to live of the trade messages in milliseconds, 0 for unlimited.
     */
    public long getTradeTimeToLive() {
        // Example: " 60000 " gives 60000 ms.
        return Long.parseLong(getStringProperty("IDC.IS.Monitor.Trade.TimeToLive", "0").trim());
    }

    /**
     * Days the chief dealer orders and deals are kept.
     */
    public int getDealOrderExpirationDays() {
        // Example: " 7 " gives 7; unset also gives 7.
        return Integer.parseInt(getStringProperty("IDC.IS.DealOrder.ExpirationDays", "7").trim());
    }

    /**
     * Topic, on the notification broker, that the remote functors of ended transactions go to.
     */
    public String getRemoteFunctorJmsTopic() {
        return getStringProperty("IDC.IS.RemoteFunctor.JmsTopic", "RemoteFunctor");
    }
}
