/*
 * Hands out one shared TradeService, created when the class is loaded and returned on every call.
 */
package com.galtaren.finance.trade;

public class TradeServiceFactory {

    private static final TradeService TRADE_SERVICE = new TradeService();

    public static TradeService getTradeService() {
        return TRADE_SERVICE;
    }
}
