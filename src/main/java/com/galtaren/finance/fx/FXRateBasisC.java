/*
 * Describes how one currency pair is quoted: its two currencies, its convention, three decimal
 * precisions, a rounding mode and a pips factor. This class gives every field a getter and no
 * setter.
 */
package com.galtaren.finance.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.persistence.EntityC;

import java.math.RoundingMode;

/**
 * How a currency pair is quoted; its shortName is BASE/VARIABLE.
 */
public class FXRateBasisC extends EntityC implements FXRateBasis {
    private Currency baseCurrency;
    private Currency variableCurrency;
    private FXRateConventionC fxRateConvention;
    private int spotPrecision;
    private int inverseSpotPrecision;
    private int forwardRatePrecision;
    /**
     * Defaults to HALF_UP, so a new basis reports rounding type 4.
     */
    private RoundingMode roundingType = RoundingMode.HALF_UP;
    private double pipsFactor;

    public Currency getBaseCurrency() {
        return baseCurrency;
    }

    public Currency getVariableCurrency() {
        return variableCurrency;
    }

    public String getCurrencyPairString() {
        // Throws NullPointerException if either currency is unset; with short names GBP and JPY it
        // returns GBP/JPY.
        return baseCurrency.getShortName() + "/" + variableCurrency.getShortName();
    }

    public FXRateConventionC getFXRateConvention() {
        return fxRateConvention;
    }

    public int getSpotPrecision() {
        return spotPrecision;
    }

    public int getInverseSpotPrecision() {
        return inverseSpotPrecision;
    }

    public int getForwardRatePrecision() {
        return forwardRatePrecision;
    }

    /**
     * Turns the enum into the int the interface promises: HALF_UP has ordinal 4 and comes back as
     * 4.
     */
    public int getRoundingType() {
        // RoundingMode constants are declared in the order of the BigDecimal ROUND_* values
        return roundingType.ordinal();
    }

    public double getPipsFactor() {
        return pipsFactor;
    }
}
