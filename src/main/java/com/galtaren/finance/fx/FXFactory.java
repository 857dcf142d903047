/*
 * Creates new, empty FX objects; the single-leg method needs an instance, while the payment and
 * rate methods are static.
 */
package com.galtaren.finance.fx;

public class FXFactory {

    public FXSingleLegC newFXSingleLeg() {
        return new FXSingleLegC();
    }

    public static FXPaymentParameters newFXPaymentParameters() {
        return new FXPaymentParameters();
    }

    public static FXRateC newFXRate() {
        return new FXRateC();
    }
}
