/*
 * Declares the setters that SpacesOrderMonitorMessageBuilder uses to fill an order monitor
 * message, plus reInit and reset so one object can be reused across events. OrderManagementObjectC
 * implements it, with the identity setters, getStatus, setStatus and reset inherited from
 * ManagementObject.
 */
package com.galtaren.management.order;

/**
 * Order sent to the grid monitor.
 */
public interface OrderManagementObject {

    void setName(String name);

    void setServer(String server);

    void setVirtualServerName(String virtualServerName);

    void setCorelationId(String corelationId);

    void setCptyAOrg(String cptyAOrg);

    void setBrokerForCptyA(String brokerForCptyA);

    String getStatus();

    void setStatus(String status);

    void setCurrencyPair(String currencyPair);

    void setBuySell(String buySell);

    void setTimeInForce(String timeInForce);

    void setOrderRate(double orderRate);

    void setOrderAmount(double orderAmount);

    void setFilledAmount(double filledAmount);

    void setAverageRate(double averageRate);

    void setTradeId(String tradeId);

    void setReason(String reason);

    void reInit();

    void reset();
}
