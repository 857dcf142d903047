/*
 * Collects the payment terms of one FX leg in plain mutable fields that callers fill one setter at
 * a time. No setter checks or derives anything, so the amounts, dates and rates need not agree
 * with each other. Only the rate and the cover rate can be read back; both stay null until set,
 * while the primitive fields start at zero or false.
 */
package com.galtaren.finance.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.time.IdcDate;

/**
 * The payment terms of an FX leg: currencies, amounts, dates, rate and cover rate.
 */
public class FXPaymentParameters {

    private Currency currency1;
    private Currency currency2;
    /**
     * The two amounts are independent doubles: setting one does not recompute the other from the
     * rate.
     */
    private double currency1Amount;
    private double currency2Amount;
    /**
     * dealtCurrency1 and buyingCurrency1 are both false until their setters run.
     */
    private boolean dealtCurrency1;
    private boolean buyingCurrency1;
    private Tenor tenor;
    private IdcDate valueDate;
    private IdcDate spotDate;
    /**
     * A plain double with no link to fxRate; 0.0 until set.
     */
    private double acceptedProviderPrice;
    private FXRate fxRate;
    private FXCoverRate fxCoverRate;

    public void setCurrency1(Currency currency1) {
        this.currency1 = currency1;
    }

    public void setCurrency2(Currency currency2) {
        this.currency2 = currency2;
    }

    public void setCurrency1Amount(double currency1Amount) {
        this.currency1Amount = currency1Amount;
    }

    public void setCurrency2Amount(double currency2Amount) {
        this.currency2Amount = currency2Amount;
    }

    public void setDealtCurrency1(boolean dealtCurrency1) {
        this.dealtCurrency1 = dealtCurrency1;
    }

    public void setBuyingCurrency1(boolean buyingCurrency1) {
        this.buyingCurrency1 = buyingCurrency1;
    }

    public void setTenor(Tenor tenor) {
        this.tenor = tenor;
    }

    public void setValueDate(IdcDate valueDate) {
        this.valueDate = valueDate;
    }

    public void setSpotDate(IdcDate spotDate) {
        this.spotDate = spotDate;
    }

    public void setAcceptedProviderPrice(double acceptedProviderPrice) {
        this.acceptedProviderPrice = acceptedProviderPrice;
    }

    public FXRate getFXRate() {
        return fxRate;
    }

    public void setFXRate(FXRate fxRate) {
        this.fxRate = fxRate;
    }

    public FXCoverRate getFXCoverRate() {
        return fxCoverRate;
    }

    public void setFXCoverRate(FXCoverRate fxCoverRate) {
        this.fxCoverRate = fxCoverRate;
    }
}
