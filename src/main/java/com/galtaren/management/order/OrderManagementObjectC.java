/*
 * Builds the order monitor message by adding order fields to the common ManagementObject fields.
 * reInit clears these fields together with the base ones, and appendFields prints them after the
 * base fields in the message text. SpacesOrderMonitorMessageBuilder fills an instance through the
 * OrderManagementObject interface, setting every order field on each event.
 */
package com.galtaren.management.order;

import com.galtaren.management.ManagementObject;

public class OrderManagementObjectC extends ManagementObject implements OrderManagementObject {

    private String currencyPair;

    private String buySell;

    private String timeInForce;

    private double orderRate;

    private double orderAmount;

    private double filledAmount;

    private double averageRate;

    private String tradeId;

    private String reason;

    public OrderManagementObjectC(String name) {
        super(name);
    }

    /**
     * Numeric fields go back to 0, not null, so a cleared object prints orderRate=0.0,
     * orderAmount=0.0 and so on in the message text.
     */
    @Override
    public void reInit() {
        super.reInit();
        currencyPair = null;
        buySell = null;
        timeInForce = null;
        orderRate = 0;
        orderAmount = 0;
        filledAmount = 0;
        averageRate = 0;
        tradeId = null;
        reason = null;
    }

    public void setCurrencyPair(String currencyPair) {
        this.currencyPair = currencyPair;
    }

    public void setBuySell(String buySell) {
        this.buySell = buySell;
    }

    public void setTimeInForce(String timeInForce) {
        this.timeInForce = timeInForce;
    }

    public void setOrderRate(double orderRate) {
        this.orderRate = orderRate;
    }

    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setFilledAmount(double filledAmount) {
        this.filledAmount = filledAmount;
    }

    public void setAverageRate(double averageRate) {
        this.averageRate = averageRate;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    protected void appendFields(StringBuilder sb) {
        super.appendFields(sb);
        sb.append(", currencyPair=").append(currencyPair).append(", buySell=").append(buySell)
                .append(", timeInForce=").append(timeInForce).append(", orderRate=").append(orderRate)
                .append(", orderAmount=").append(orderAmount)
                .append(", filledAmount=").append(filledAmount).append(", averageRate=").append(averageRate)
                .append(", tradeId=").append(tradeId).append(", reason=").append(reason);
    }
}
