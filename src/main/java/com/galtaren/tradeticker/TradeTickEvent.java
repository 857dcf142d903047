package com.galtaren.tradeticker;

/**
 * A trade tick: currency pair, rate, buy or sell, execution time and trade id.
 */
public class TradeTickEvent {

    private final String text;

    public TradeTickEvent(String ccyPair, double rate, boolean buy, long executionTime, String tradeId) {
        // Fields are not escaped, so the pair and the id must not hold '|'. The rate prints as
        // Double.toString, e.g. 1.1 or 1.0E-4.
        text = ccyPair + "|" + rate + "|" + (buy ? "BUY" : "SELL") + "|" + executionTime + "|" + tradeId;
    }

    /**
     * The text sent: ccyPair|rate|BUY or SELL|executionTime|tradeId.
     */
    @Override
    public String toString() {
        return text;
    }
}
