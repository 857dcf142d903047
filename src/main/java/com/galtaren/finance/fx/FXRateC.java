/*
 * Holds one rate as mutable fields: the pair's currencies, an optional rate basis and convention,
 * and four doubles for spot, forward points, bid spot and offer spot. Setters store values as
 * given, so the currencies need not match the basis and bid need not lie below offer. Only the
 * basis and the convention can be read back here; the four doubles start at 0.0.
 */
package com.galtaren.finance.fx;

import com.galtaren.finance.currency.Currency;

public class FXRateC implements FXRate {

    private Currency baseCurrency;
    private Currency variableCurrency;
    /**
     * Null until setFXRateBasis runs; nothing here fills it from the currencies.
     */
    private FXRateBasis fxRateBasis;
    private FXRateConventionC fxRateConvention;
    private double spotRate;
    private double forwardPoints;
    private double bidSpotRate;
    private double offerSpotRate;

    public void setBaseCurrency(Currency baseCurrency) {
        this.baseCurrency = baseCurrency;
    }

    public void setVariableCurrency(Currency variableCurrency) {
        this.variableCurrency = variableCurrency;
    }

    public FXRateBasis getFXRateBasis() {
        return fxRateBasis;
    }

    public void setFXRateBasis(FXRateBasis fxRateBasis) {
        this.fxRateBasis = fxRateBasis;
    }

    public FXRateConventionC getFXRateConvention() {
        return fxRateConvention;
    }

    public void setFXRateConvention(FXRateConventionC fxRateConvention) {
        this.fxRateConvention = fxRateConvention;
    }

    public void setSpotRate(double spotRate) {
        this.spotRate = spotRate;
    }

    public void setForwardPoints(double forwardPoints) {
        this.forwardPoints = forwardPoints;
    }

    public void setBidSpotRate(double bidSpotRate) {
        this.bidSpotRate = bidSpotRate;
    }

    public void setOfferSpotRate(double offerSpotRate) {
        this.offerSpotRate = offerSpotRate;
    }
}
