/*
 * Reads and moves the workflow state of one FX single-leg trade through named states such as TSNEW
 * or TSVERIFIED. Each setter goes through setState, which uses is to skip a move to the state
 * already held. Otherwise setState records the old state as the last state before installing a
 * fresh StateC. The facade keeps no state of its own: every read and write goes to the trade's
 * workflow state map.
 */
package com.galtaren.finance.trade.facade;

import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.workflow.StateC;
import com.galtaren.workflow.WorkflowStateMap;

/**
 * Reads and changes the state of a trade record, kept in the record's workflow state map.
 */
public class TradeStateFacade {

    public static final String NEW = "TSNEW";
    public static final String VERIFIED = "TSVERIFIED";
    public static final String CONFIRMED = "TSCONFIRMED";
    public static final String CANCELLED = "TSCANCELLED";
    public static final String REJECTED = "TSREJECTED";
    public static final String FAILED = "TSFAILED";
    public static final String NET = "TSNET";
    public static final String NETTED = "TSNETTED";

    private final FXSingleLeg trade;

    public TradeStateFacade(FXSingleLeg trade) {
        this.trade = trade;
    }

    /**
     * Moves the trade to the state; the current state becomes the last state. Setting the
     * current state again changes nothing.
     */
    private void setState(String name) {
        if (!is(name)) {
            WorkflowStateMap map = trade.getWorkflowStateMap();
            // The old state must be read and saved before the next line replaces it, otherwise the
            // last state would not hold the previous one.
            map.setLastState(map.getState());
            map.setState(new StateC(name));
        }
    }

    private boolean is(String name) {
        StateC state = trade.getWorkflowStateMap().getState();
        // A map with no state yet matches no name, so the first setter called always moves the
        // trade.
        return state != null && name.equals(state.getName());
    }

    public void setNew() {
        setState(NEW);
    }

    public void setVerified() {
        setState(VERIFIED);
    }

    public void setConfirmed() {
        setState(CONFIRMED);
    }

    public void setCancelled() {
        setState(CANCELLED);
    }

    public void setRejected() {
        setState(REJECTED);
    }

    public void setFailed() {
        setState(FAILED);
    }

    public void setNet() {
        setState(NET);
    }

    public void setNetted() {
        setState(NETTED);
    }

    public boolean isVerified() {
        return is(VERIFIED);
    }

    public boolean isConfirmed() {
        return is(CONFIRMED);
    }

    public boolean isCancelled() {
        return is(CANCELLED);
    }

    public boolean isNet() {
        return is(NET);
    }
}
