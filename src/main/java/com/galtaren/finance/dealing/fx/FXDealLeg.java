/*
 * Carries the terms of one FX leg as plain fields with paired getters and setters. These cover the
 * pair and both currencies, both amounts, the direction and dealt-side flags, tenor and value
 * date, the rate with its spot and forward parts, and the order's original rate and amount. No
 * setter derives or checks anything, so each value reads back exactly as last written.
 */
package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.finance.trade.TradeLegClassificationC;
import com.galtaren.time.IdcDate;

/**
 * The FX leg of a chief dealer order or deal.
 */
public class FXDealLeg {
    /** 0 = buy (bid), 2 = sell (offer). */
    private int acceptedBidOfferMode;
    /**
     * The pair is a String, while currency1 and currency2 are Currency objects; setting one does
     * not update the others.
     */
    private String currencyPair;
    private Currency currency1;
    private Currency currency2;
    /**
     * Both amounts are stored, and neither is computed from the other or from the rate. A change
     * to one needs the other set too if they should agree.
     */
    private double currency1Amount;
    private double currency2Amount;
    /**
     * Direction and dealt side are independent flags. For example, buyingCurrency1 false with
     * dealtCurrency1 true describes selling currency1 in a deal dealt in currency1.
     */
    private boolean buyingCurrency1;
    private boolean dealtCurrency1;
    private String tenor;
    private IdcDate valueDate;
    /**
     * rate, spotRate and forwardPoints are separate inputs; rate is not recomputed from spot plus
     * points here.
     */
    private double rate;
    private double spotRate;
    private double forwardPoints;
    /**
     * These are kept beside rate and the amounts, so the order's first terms survive later changes
     * to the leg.
     */
    private double originalOrderRate;
    private double originalOrderAmount;
    private FXRateConventionC fxRateConvention;
    private TradeLegClassificationC legClassification;

    /**
     * The mode is stored unchanged, so any int passes, not only 0 or 2.
     */
    public int getAcceptedBidOfferMode() { return acceptedBidOfferMode; }
    public void setAcceptedBidOfferMode(int mode) { this.acceptedBidOfferMode = mode; }
    public String getCurrencyPair() { return currencyPair; }
    public void setCurrencyPair(String currencyPair) { this.currencyPair = currencyPair; }
    public Currency getCurrency1() { return currency1; }
    public void setCurrency1(Currency currency1) { this.currency1 = currency1; }
    public Currency getCurrency2() { return currency2; }
    public void setCurrency2(Currency currency2) { this.currency2 = currency2; }
    public double getCurrency1Amount() { return currency1Amount; }
    public void setCurrency1Amount(double amount) { this.currency1Amount = amount; }
    public double getCurrency2Amount() { return currency2Amount; }
    public void setCurrency2Amount(double amount) { this.currency2Amount = amount; }
    public boolean isBuyingCurrency1() { return buyingCurrency1; }
    public void setBuyingCurrency1(boolean buyingCurrency1) { this.buyingCurrency1 = buyingCurrency1; }
    public boolean isDealtCurrency1() { return dealtCurrency1; }
    public void setDealtCurrency1(boolean dealtCurrency1) { this.dealtCurrency1 = dealtCurrency1; }
    public String getTenor() { return tenor; }
    public void setTenor(String tenor) { this.tenor = tenor; }
    public IdcDate getValueDate() { return valueDate; }
    public void setValueDate(IdcDate valueDate) { this.valueDate = valueDate; }
    public double getRate() { return rate; }
    public void setRate(double rate) { this.rate = rate; }
    public double getSpotRate() { return spotRate; }
    public void setSpotRate(double spotRate) { this.spotRate = spotRate; }
    public double getForwardPoints() { return forwardPoints; }
    public void setForwardPoints(double forwardPoints) { this.forwardPoints = forwardPoints; }
    public double getOriginalOrderRate() { return originalOrderRate; }
    public void setOriginalOrderRate(double rate) { this.originalOrderRate = rate; }
    public double getOriginalOrderAmount() { return originalOrderAmount; }
    public void setOriginalOrderAmount(double amount) { this.originalOrderAmount = amount; }
    public FXRateConventionC getFxRateConvention() { return fxRateConvention; }
    public void setFxRateConvention(FXRateConventionC convention) { this.fxRateConvention = convention; }
    public TradeLegClassificationC getLegClassification() { return legClassification; }
    public void setLegClassification(TradeLegClassificationC legClassification) { this.legClassification = legClassification; }
}
