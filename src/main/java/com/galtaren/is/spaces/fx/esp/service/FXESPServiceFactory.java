/*
 * Holds one CounterPartyTradeService, built when the class loads, so every
 * getInstance().getCounterPartyTradeService() call returns that same service object.
 */
package com.galtaren.is.spaces.fx.esp.service;

/**
 * Gives the ESP services.
 */
public class FXESPServiceFactory {
    private static final FXESPServiceFactory INSTANCE = new FXESPServiceFactory();

    private final CounterPartyTradeService counterPartyTradeService = new CounterPartyTradeService();

    public static FXESPServiceFactory getInstance() {
        return INSTANCE;
    }

    public CounterPartyTradeService getCounterPartyTradeService() {
        return counterPartyTradeService;
    }
}
