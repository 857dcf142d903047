package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.price.fx.FXPrice;

/**
 * The price element of a dealing price; it owns its FX price.
 */
public class FXDealingPriceElement {

    /**
     * Created with the element and never replaced, so getFXPrice never returns null.
     */
    private FXPrice fxPrice = new FXPrice();

    public FXPrice getFXPrice() {
        return fxPrice;
    }
}
