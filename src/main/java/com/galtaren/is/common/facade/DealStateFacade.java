/*
 * Writes fixed state names onto a deal. Each setter overwrites the state unconditionally, without
 * checking the current state.
 */
package com.galtaren.is.common.facade;

import com.galtaren.finance.dealing.Deal;

/**
 * Sets the state of a chief dealer deal.
 */
public class DealStateFacade {
    private final Deal deal;

    public DealStateFacade(Deal deal) {
        this.deal = deal;
    }

    public void setCreated() {
        // These states are plain names like Created, not the TS-prefixed names that
        // TradeStateFacade uses.
        deal.setState("Created");
    }

    public void setVerified() {
        deal.setState("Verified");
    }

    public void setRejected() {
        deal.setState("Rejected");
    }

    public void setCancelled() {
        deal.setState("Cancelled");
    }

    public void setNet() {
        deal.setState("Net");
    }

    public void setNetted() {
        deal.setState("Netted");
    }
}
