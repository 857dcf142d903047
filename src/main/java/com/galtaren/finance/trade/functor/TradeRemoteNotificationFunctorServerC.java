/*
 * Keeps one process-wide registry that maps event names to functor classes, and logs each
 * registration.
 */
package com.galtaren.finance.trade.functor;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the functor classes run on trade remote notifications, by event name.
 */
public class TradeRemoteNotificationFunctorServerC {

    private static final Log log = LogFactory.getLog(TradeRemoteNotificationFunctorServerC.class);

    private static final TradeRemoteNotificationFunctorServerC instance = new TradeRemoteNotificationFunctorServerC();

    /**
     * The ConcurrentHashMap lets registrations come from several threads. A second registration
     * under the same name replaces the earlier class, and a null name or class throws
     * NullPointerException.
     */
    private final Map<String, Class<?>> functors = new ConcurrentHashMap<String, Class<?>>();

    public static TradeRemoteNotificationFunctorServerC getInstance() {
        return instance;
    }

    public void addTradeRemoteNotificationFunctor(String name, Class<?> functorClass) {
        functors.put(name, functorClass);
        log.info("Registered trade remote notification functor " + name + " -> " + functorClass.getName());
    }
}
