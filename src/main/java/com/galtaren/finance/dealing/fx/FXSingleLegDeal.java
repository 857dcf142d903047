package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.dealing.Deal;

/**
 * Chief dealer deal of one FX leg.
 */
public class FXSingleLegDeal extends Deal {
    /**
     * Null until setFXDealLeg is called; the leg is held by reference.
     */
    private FXDealLeg fxDealLeg;

    public FXDealLeg getFXDealLeg() {
        return fxDealLeg;
    }

    public void setFXDealLeg(FXDealLeg fxDealLeg) {
        this.fxDealLeg = fxDealLeg;
    }
}
