/*
 * Pairs one leg's USI string with its payment parameters; both start null, and the USI can be set
 * but not read back in this class.
 */
package com.galtaren.finance.fx;

/**
 * The leg of an FX trade.
 */
public class FXLeg {

    private String usi;
    private FXPaymentParameters fxPayment;

    public void setUSI(String USI) {
        this.usi = USI;
    }

    public FXPaymentParameters getFXPayment() {
        return fxPayment;
    }

    public void setFXPayment(FXPaymentParameters fxPayment) {
        this.fxPayment = fxPayment;
    }
}
