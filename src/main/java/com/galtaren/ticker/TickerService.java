package com.galtaren.ticker;

/**
 * The ticker of one kind of tick event, with its configuration.
 */
public class TickerService {

    /**
     * Untyped; callers cast it to the settings class of their tick type.
     */
    private final Object configuration;

    public TickerService(Object configuration) {
        this.configuration = configuration;
    }

    public Object getConfiguration() {
        return configuration;
    }
}
