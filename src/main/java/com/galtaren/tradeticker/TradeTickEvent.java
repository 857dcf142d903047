package com.galtaren.tradeticker;

/**
 * A trade tick: currency pair, rate, buy or sell, execution time and trade id.
 */
public class TradeTickEvent {

    private final String ccyPair;

    private final double rate;

    private final boolean buy;

    private final long executionTime;

    private final String tradeId;

    public TradeTickEvent(String ccyPair, double rate, boolean buy, long executionTime, String tradeId) {
        this.ccyPair = ccyPair;
        this.rate = rate;
        this.buy = buy;
        this.executionTime = executionTime;
        this.tradeId = tradeId;
    }

    public String getCcyPair() {
        return ccyPair;
    }

    public double getRate() {
        return rate;
    }

    public boolean isBuy() {
        return buy;
    }

    public long getExecutionTime() {
        return executionTime;
    }

    public String getTradeId() {
        return tradeId;
    }

    /**
     * The text sent: ccyPair|rate|BUY or SELL|executionTime|tradeId.
     */
    @Override
    public String toString() {
        return ccyPair + "|" + rate + "|" + (buy ? "BUY" : "SELL") + "|" + executionTime + "|" + tradeId;
    }
}
