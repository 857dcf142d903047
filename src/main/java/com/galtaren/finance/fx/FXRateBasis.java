package com.galtaren.finance.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.persistence.Entity;

public interface FXRateBasis extends Entity {

    /**
     * FXRateBasisC builds the pair string from both currencies, so both must be set before
     * getCurrencyPairString is called.
     */
    Currency getBaseCurrency();

    Currency getVariableCurrency();

    /** BASE/VARIABLE, e.g. EUR/USD. */
    String getCurrencyPairString();

    FXRateConventionC getFXRateConvention();

    int getSpotPrecision();

    int getInverseSpotPrecision();

    int getForwardRatePrecision();

    /** One of the BigDecimal ROUND_* constants, e.g. 4 (ROUND_HALF_UP). */
    int getRoundingType();

    /** Pips per unit of rate, e.g. 10000 for EUR/USD. */
    double getPipsFactor();
}
