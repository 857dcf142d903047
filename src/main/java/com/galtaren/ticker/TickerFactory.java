/*
 * Gives the ticker service and UDP publisher for an event type. Only TradeTickEvent is accepted,
 * and both are built on the TradeTickerConfig singleton.
 */
package com.galtaren.ticker;

import com.galtaren.ticker.publish.TickEventPublisher;
import com.galtaren.tradeticker.TradeTickEvent;
import com.galtaren.tradeticker.config.TradeTickerConfig;

/**
 * Gives the ticker service and the publisher of a kind of tick event (only trade ticks exist).
 */
public class TickerFactory {

    private static final TickerFactory instance = new TickerFactory();

    public static TickerFactory getInstance() {
        return instance;
    }

    public TickerService getTickerService(Class<?> eventType) {
        if (eventType != TradeTickEvent.class) {
            throw new IllegalArgumentException("No ticker for " + eventType);
        }
        // A new service is made on each call, but every one wraps the same config instance.
        return new TickerService(TradeTickerConfig.getInstance());
    }

    public <T> TickEventPublisher<T> getTickEventPublisher(Class<T> eventType) {
        // Going through getTickerService makes any other type throw IllegalArgumentException. Host
        // and port are read once here and then fixed in the publisher.
        TradeTickerConfig config = (TradeTickerConfig) getTickerService(eventType).getConfiguration();
        return new TickEventPublisher<T>(config.getHost(), config.getPort());
    }
}
