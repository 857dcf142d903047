/*
 * Keeps the trade values set through TradeManagementObject in plain fields and adds them to the
 * text the superclass builds. The interface methods not defined here, such as setName, getStatus
 * and reset, are inherited from ManagementObject, since this class is concrete. The fields are
 * read back only by appendFields, apart from marketSnapshot, which also has a getter.
 */
package com.galtaren.management.trade;

import com.galtaren.management.ManagementObject;

public class TradeManagementObjectC extends ManagementObject implements TradeManagementObject {

    private String orderId;

    private String currencyPair;

    private String tradingParty;

    private double dealtAmount;

    private double rate;

    private long executionTime;

    private String marketSnapshot;

    private boolean excludeInBlotter;

    private double orderAverageRate;

    private String reason;

    public TradeManagementObjectC(String name) {
        super(name);
    }

    @Override
    public void reInit() {
        // The superclass resets its part first; the lines after it then clear each trade field, so
        // values from an earlier fill cannot show up in the next one.
        super.reInit();
        orderId = null;
        currencyPair = null;
        tradingParty = null;
        dealtAmount = 0;
        rate = 0;
        executionTime = 0;
        marketSnapshot = null;
        excludeInBlotter = false;
        orderAverageRate = 0;
        reason = null;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCurrencyPair(String currencyPair) {
        this.currencyPair = currencyPair;
    }

    public void setTradingParty(String tradingParty) {
        this.tradingParty = tradingParty;
    }

    public void setDealtAmount(double dealtAmount) {
        this.dealtAmount = dealtAmount;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setExecutionTime(long executionTime) {
        this.executionTime = executionTime;
    }

    public String getMarketSnapshot() {
        return marketSnapshot;
    }

    public void setMarketSnapshot(String marketSnapshot) {
        this.marketSnapshot = marketSnapshot;
    }

    public void setExcludeInBlotter(boolean excludeInBlotter) {
        this.excludeInBlotter = excludeInBlotter;
    }

    public void setOrderAverageRate(double orderAverageRate) {
        this.orderAverageRate = orderAverageRate;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    protected void appendFields(StringBuilder sb) {
        // Superclass fields come first, then each trade field as ", name=value"; a null String
        // prints as null and a double goes through Double.toString, so a dealtAmount of 10000000
        // shows as 1.0E7 and 250000 as 250000.0.
        super.appendFields(sb);
        sb.append(", orderId=").append(orderId).append(", currencyPair=").append(currencyPair)
                .append(", tradingParty=").append(tradingParty).append(", dealtAmount=").append(dealtAmount)
                .append(", rate=").append(rate).append(", executionTime=").append(executionTime)
                .append(", marketSnapshot=").append(marketSnapshot).append(", excludeInBlotter=").append(excludeInBlotter)
                .append(", orderAverageRate=").append(orderAverageRate).append(", reason=").append(reason);
    }
}
