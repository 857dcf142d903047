/*
 * Mostly setters: a caller fills in identity, counterparty, order and execution values, while only
 * status and market snapshot can be read back.
 */
package com.galtaren.management.trade;

/**
 * Trade sent to the grid monitor.
 */
public interface TradeManagementObject {

    void setName(String name);

    void setServer(String server);

    void setVirtualServerName(String virtualServerName);

    void setCorelationId(String corelationId);

    void setCptyAOrg(String cptyAOrg);

    void setBrokerForCptyA(String brokerForCptyA);

    String getStatus();

    void setStatus(String status);

    String getMarketSnapshot();

    void setMarketSnapshot(String marketSnapshot);

    void setExcludeInBlotter(boolean excludeInBlotter);

    void setOrderAverageRate(double orderAverageRate);

    void setOrderId(String orderId);

    void setCurrencyPair(String currencyPair);

    void setTradingParty(String tradingParty);

    void setDealtAmount(double dealtAmount);

    void setRate(double rate);

    void setExecutionTime(long executionTime);

    void setReason(String reason);

    /**
     * In TradeManagementObjectC this clears every trade field to null, zero or false after the
     * superclass reinitialises its own state.
     */
    void reInit();

    void reset();
}
