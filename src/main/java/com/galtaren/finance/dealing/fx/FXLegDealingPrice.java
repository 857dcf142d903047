/*
 * Holds one priced leg as plain fields that callers set one at a time. The fields run from the
 * dealt and settled currency and amount, through stop-loss trigger values, to fill results. Of
 * these, only the price element can be read back here. No setter validates or derives a value, so
 * a filled amount, average rate or trigger rate stays zero until set.
 */
package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.time.IdcDate;

/**
 * The price of one leg of a request: amounts, currencies, value date, bid/offer mode, stop-loss
 * trigger and fill results. Stored with its request.
 */
public class FXLegDealingPrice {

    /**
     * Dealt and settled currencies are set independently, and nothing ties dealtAmount to either.
     */
    private Currency dealtCurrency;
    private Currency settledCurrency;
    private double dealtAmount;
    /**
     * This is zero when unset; it is stored beside dealtAmount, not compared with it.
     */
    private double maxShowAmount;
    /**
     * Requested and accepted bid/offer modes are separate ints, so the accepted mode can differ
     * from the requested one.
     */
    private int bidOfferMode;
    private int acceptedPriceBidOfferMode;
    private Tenor tenor;
    private IdcDate valueDate;
    /**
     * This is null until setFXPriceElement runs, so getFXPriceElement returns null before then.
     */
    private FXDealingPriceElement fxPriceElement;
    /**
     * The trigger flag and the values below are independent. Setting stopLossTriggered does not
     * fill stopLossTriggerRate or stopPrice.
     */
    private boolean stopLossTriggered;
    private int triggerPriceType;
    private double stopLossInitialTriggerRate;
    private double stopLossTriggerRate;
    private double stopPrice;
    private double stopLossTriggerPoints;
    /**
     * Fill results start at zero and are set directly, not accumulated across calls, so a second
     * setFilledAmount replaces the first.
     */
    private double filledAmount;
    private double averageRate;
    private double priceImprovement;

    /**
     * A price is a dependent of its request: it is registered with the request that holds it,
     * so the price itself is what is changed.
     */
    public FXLegDealingPrice getRegisteredObject() {
        return this;
    }

    public void setDealtCurrency(Currency dealtCurrency) {
        this.dealtCurrency = dealtCurrency;
    }

    public void setSettledCurrency(Currency settledCurrency) {
        this.settledCurrency = settledCurrency;
    }

    public void setDealtAmount(double dealtAmount) {
        this.dealtAmount = dealtAmount;
    }

    public void setMaxShowAmount(double maxShowAmount) {
        this.maxShowAmount = maxShowAmount;
    }

    public void setBidOfferMode(int bidOfferMode) {
        this.bidOfferMode = bidOfferMode;
    }

    public void setAcceptedPriceBidOfferMode(int acceptedPriceBidOfferMode) {
        this.acceptedPriceBidOfferMode = acceptedPriceBidOfferMode;
    }

    public void setTenor(Tenor tenor) {
        this.tenor = tenor;
    }

    public void setValueDate(IdcDate valueDate) {
        this.valueDate = valueDate;
    }

    public FXDealingPriceElement getFXPriceElement() {
        return fxPriceElement;
    }

    public void setFXPriceElement(FXDealingPriceElement fxPriceElement) {
        this.fxPriceElement = fxPriceElement;
    }

    public void setStopLossTriggered(boolean stopLossTriggered) {
        this.stopLossTriggered = stopLossTriggered;
    }

    public void setTriggerPriceType(int triggerPriceType) {
        this.triggerPriceType = triggerPriceType;
    }

    public void setStopLossInitialTriggerRate(double stopLossInitialTriggerRate) {
        this.stopLossInitialTriggerRate = stopLossInitialTriggerRate;
    }

    public void setStopLossTriggerRate(double stopLossTriggerRate) {
        this.stopLossTriggerRate = stopLossTriggerRate;
    }

    public void setStopPrice(double stopPrice) {
        this.stopPrice = stopPrice;
    }

    public void setStopLossTriggerPoints(double stopLossTriggerPoints) {
        this.stopLossTriggerPoints = stopLossTriggerPoints;
    }

    public void setFilledAmount(double filledAmount) {
        this.filledAmount = filledAmount;
    }

    public void setAverageRate(double averageRate) {
        this.averageRate = averageRate;
    }

    public void setPriceImprovement(double priceImprovement) {
        this.priceImprovement = priceImprovement;
    }
}
