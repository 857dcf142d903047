/*
 * Adds one FX deal leg to an order; the leg is held by reference, starts null and can be replaced
 * at any time.
 */
package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.dealing.OrderC;

/**
 * Chief dealer order of one FX leg.
 */
public class FXSingleLegOrderC extends OrderC implements FXSingleLegOrder {
    private FXDealLeg fxDealLeg;

    public FXDealLeg getFXDealLeg() {
        return fxDealLeg;
    }

    public void setFXDealLeg(FXDealLeg fxDealLeg) {
        this.fxDealLeg = fxDealLeg;
    }
}
