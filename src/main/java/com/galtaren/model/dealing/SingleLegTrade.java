/*
 * Read-only view of a trade in one currency pair: parties and prime brokers, currencies, legs, the
 * order and match it came from, cover and origin links, regulatory identifiers, times, rejection
 * flags and free-form attributes. Most getters return a field as is. The derived ones read from
 * the currency pair, the dealt currency, the first trade leg or the order reference, and return
 * null when that source is null. The amount and rate getters are the exception: they read the
 * first leg without a guard, so they need at least one leg.
 */
package com.galtaren.model.dealing;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.model.dealing.descriptor.CoveredTradeDescriptor;
import com.galtaren.model.dealing.descriptor.OriginatingTradeDescriptor;
import com.galtaren.user.User;

import java.util.List;
import java.util.Map;

/**
 * A trade in one currency pair (document of the TRADE space). The taker is the legal entity, the
 * maker the trading party. Times are milliseconds since the epoch. Amounts and rate of the trade
 * are those of its first trade leg.
 */
public class SingleLegTrade extends Trade {
    private State state;
    /**
     * A single-character status code, kept separate from the state object; this class does not
     * interpret its values.
     */
    private char status;
    private String classification;
    private LegalEntity legalEntity;
    private User user;
    private TradingParty tradingParty;
    private User makerUser;
    private TradingParty takerPrimeBrokerTradingParty;
    private TradingParty makerPrimeBrokerTradingParty;
    private CurrencyPair currencyPair;
    private Currency dealtCurrency;
    private FXRateBasis fxRateBasis;
    /**
     * Only index 0 is read by the getters below, and getTradeLegs hands back this same list object
     * rather than a copy.
     */
    private List<TradeLeg> tradeLegs;
    private DealingModelRef<OrderRequest> orderRequestRef;
    /**
     * Typed as the single-leg match, so callers reach its leg, quotes and event times without a
     * cast.
     */
    private SingleLegOrderMatch matchEvent;
    private TradeEventTimes eventTimes;
    private CoveredTradeDescriptor coveredTrade;
    private OriginatingTradeDescriptor originatingTrade;
    /**
     * All cover trade ids are held in one string; this class never splits it.
     */
    private String coverTradeIds;
    private String netTradeId;
    private String makerOrderId;
    private String takerRefId;
    private String makerRefId;
    private String externalReferenceId;
    private String channel;
    private String upi;
    private String usi;
    private String counterpartyALEI;
    private String counterpartyBLEI;
    private boolean sef;
    private long executionTime;
    private long confirmationTime;
    private String rejectionReason;
    private boolean internalRejection;
    /**
     * Nothing here ties this code to the internalRejection flag, so test the flag before relying
     * on the code.
     */
    private int internalRejectionCode;
    private boolean autoCancelled;
    private boolean manualInterventionDone;
    private boolean delayedResponse;
    private boolean risk;
    /**
     * Null unless set, and returned by reference, so changes through getAttributes alter this
     * trade.
     */
    private Map<String, String> attributes;

    public State getState() {
        return state;
    }

    public char getStatus() {
        return status;
    }

    /** Short name of the trade classification, e.g. "FXSpot". */
    public String getClassification() {
        return classification;
    }

    public LegalEntity getLegalEntity() {
        return legalEntity;
    }

    public User getUser() {
        return user;
    }

    public TradingParty getTradingParty() {
        return tradingParty;
    }

    public User getMakerUser() {
        return makerUser;
    }

    public TradingParty getTakerPrimeBrokerTradingParty() {
        return takerPrimeBrokerTradingParty;
    }

    public TradingParty getMakerPrimeBrokerTradingParty() {
        return makerPrimeBrokerTradingParty;
    }

    public CurrencyPair getCurrencyPair() {
        return currencyPair;
    }

    public String getCurrencyPairName() {
        // With a null pair, this getter and the base and term currency getters return null rather
        // than throwing; the term currency is the pair's variable currency.
        return currencyPair == null ? null : currencyPair.getName();
    }

    public Currency getBaseCurrency() {
        return currencyPair == null ? null : currencyPair.getBaseCurrency();
    }

    public Currency getTermCurrency() {
        return currencyPair == null ? null : currencyPair.getVariableCurrency();
    }

    public Currency getDealtCurrency() {
        return dealtCurrency;
    }

    public String getDealtCurrencyName() {
        return dealtCurrency == null ? null : dealtCurrency.getShortName();
    }

    public FXRateBasis getFxRateBasis() {
        return fxRateBasis;
    }

    public List<TradeLeg> getTradeLegs() {
        return tradeLegs;
    }

    /** The first trade leg, null without legs. */
    public TradeLeg getTradeLeg() {
        // A null list and an empty list both give null, so callers test one result instead of two
        // conditions.
        return tradeLegs == null || tradeLegs.isEmpty() ? null : tradeLegs.get(0);
    }

    public double getDealtAmount() {
        // Calls getTradeLeg without a check, so a trade with no legs throws NullPointerException
        // here. A trade with several legs reports only leg 0's amount.
        return getTradeLeg().getDealtAmount();
    }

    public double getSettledAmount() {
        // In the currency other than the dealt one, as TradeLeg defines settled amounts, and again
        // from leg 0 only.
        return getTradeLeg().getSettledAmount();
    }

    public double getSpotRate() {
        // Leg 0's spot rate alone; forward points are a separate TradeLeg value and are not added
        // here.
        return getTradeLeg().getSpotRate();
    }

    public DealingModelRef<OrderRequest> getOrderRequestRef() {
        return orderRequestRef;
    }

    /** The order of this trade once the reference is resolved, otherwise null. */
    public SingleLegOrder getOrderRequest() {
        // The cast assumes the referenced order is a SingleLegOrder; any other OrderRequest type
        // raises ClassCastException.
        return orderRequestRef == null ? null : (SingleLegOrder) orderRequestRef.getObject();
    }

    public String getOrderRequestId() {
        // Reads the uid from the reference itself rather than from the order object.
        return orderRequestRef == null ? null : orderRequestRef.getUid();
    }

    public String getOrderRequestClientReferenceId() {
        // Goes through getOrderRequest, so it is null when the reference or the order is null, and
        // it is subject to the same cast.
        SingleLegOrder order = getOrderRequest();
        return order == null ? null : order.getClientReferenceId();
    }

    public SingleLegOrderMatch getMatchEvent() {
        return matchEvent;
    }

    public TradeEventTimes getEventTimes() {
        return eventTimes;
    }

    public CoveredTradeDescriptor getCoveredTrade() {
        return coveredTrade;
    }

    public OriginatingTradeDescriptor getOriginatingTrade() {
        return originatingTrade;
    }

    public String getCoverTradeIds() {
        return coverTradeIds;
    }

    public String getNetTradeId() {
        return netTradeId;
    }

    public String getMakerOrderId() {
        return makerOrderId;
    }

    public String getTakerRefId() {
        return takerRefId;
    }

    public String getMakerRefId() {
        return makerRefId;
    }

    public String getExternalReferenceId() {
        return externalReferenceId;
    }

    public String getChannel() {
        return channel;
    }

    public String getUPI() {
        return upi;
    }

    public String getUSI() {
        return usi;
    }

    public String getCounterpartyALEI() {
        return counterpartyALEI;
    }

    public String getCounterpartyBLEI() {
        return counterpartyBLEI;
    }

    public boolean isSEF() {
        return sef;
    }

    public long getExecutionTime() {
        return executionTime;
    }

    public long getConfirmationTime() {
        return confirmationTime;
    }

    public String getRejectionReason() {
        return rejectionReason;
    }

    public boolean isInternalRejection() {
        return internalRejection;
    }

    public int getInternalRejectionCode() {
        return internalRejectionCode;
    }

    public boolean isAutoCancelled() {
        return autoCancelled;
    }

    public boolean isManualInterventionDone() {
        return manualInterventionDone;
    }

    public boolean isDelayedResponse() {
        return delayedResponse;
    }

    public boolean isRisk() {
        return risk;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
