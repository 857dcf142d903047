/*
 * Writes fixed state names onto the order it wraps. Each setter overwrites the previous state, so
 * the last call wins whatever the order of calls.
 */
package com.galtaren.finance.dealing.facade;

import com.galtaren.finance.dealing.OrderC;

/**
 * Sets the state of a chief dealer order.
 */
public class OrderStateFacade {
    /**
     * The order is bound once at construction; a null order fails only when a setter runs.
     */
    private final OrderC order;

    public OrderStateFacade(OrderC order) {
        this.order = order;
    }

    public void setCreated() {
        order.setState("Created");
    }

    public void setCancelled() {
        order.setState("Cancelled");
    }

    public void setFilled() {
        order.setState("Filled");
    }

    public void setExpired() {
        order.setState("Expired");
    }

    public void setFailed() {
        order.setState("Failed");
    }
}
