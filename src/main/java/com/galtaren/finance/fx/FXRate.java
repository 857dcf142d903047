package com.galtaren.finance.fx;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.galtaren.finance.currency.Currency;

/**
 * An FX rate (spot rate, forward points, bid and offer spot rates) of a currency pair.
 */
@JsonDeserialize(as = FXRateC.class)
public interface FXRate {

    void setBaseCurrency(Currency baseCurrency);

    void setVariableCurrency(Currency variableCurrency);

    FXRateBasis getFXRateBasis();

    /**
     * In FXRateC setting a basis does not set the convention or the currencies.
     */
    void setFXRateBasis(FXRateBasis fxRateBasis);

    FXRateConventionC getFXRateConvention();

    void setFXRateConvention(FXRateConventionC fxRateConvention);

    /**
     * Stored as given, without rounding to the basis precision.
     */
    void setSpotRate(double spotRate);

    void setForwardPoints(double forwardPoints);

    void setBidSpotRate(double bidSpotRate);

    void setOfferSpotRate(double offerSpotRate);
}
