/*
 * Pairs a bid rate and an offer rate for one currency pair, each held as a separate FXRate object.
 * The setters store what they get, so the price's own currencies need not match those inside
 * either rate, and either side may stay null.
 */
package com.galtaren.finance.price.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.fx.FXRate;

/**
 * A two-sided FX price: the bid and the offer rate of a currency pair.
 */
public class FXPrice {

    private Currency baseCurrency;
    private Currency variableCurrency;
    private FXRate bidFXRate;
    private FXRate offerFXRate;

    public void setBaseCurrency(Currency baseCurrency) {
        this.baseCurrency = baseCurrency;
    }

    public void setVariableCurrency(Currency variableCurrency) {
        this.variableCurrency = variableCurrency;
    }

    public FXRate getBidFXRate() {
        return bidFXRate;
    }

    public void setBidFXRate(FXRate bidFXRate) {
        this.bidFXRate = bidFXRate;
    }

    public FXRate getOfferFXRate() {
        return offerFXRate;
    }

    public void setOfferFXRate(FXRate offerFXRate) {
        this.offerFXRate = offerFXRate;
    }
}
