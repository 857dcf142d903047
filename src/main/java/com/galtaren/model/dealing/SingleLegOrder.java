/*
 * Holds an order as a large set of read-only fields plus a few derived getters. Base and term
 * currency come from currencyPair, execution settings from executionInstructions and originating
 * or covered order ids from their descriptors, each returning null when the holder is null. The
 * order amount and rates come from the first request leg without a null check, so those four
 * getters need at least one leg. Lists are returned as stored, so a caller that changes one
 * changes this order.
 */
package com.galtaren.model.dealing;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.model.dealing.descriptor.OriginatingOrderRequestDescriptor;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.List;

/**
 * An order in one currency pair (document of the ORDERREQUEST space). Times are milliseconds since the
 * epoch. Amounts and rates of the order are those of its first request leg.
 */
public class SingleLegOrder extends OrderRequest {
    /**
     * The type is OrderRequest.Type, reached by its simple name since this class extends
     * OrderRequest.
     */
    private Type type;
    private State state;
    private Organization organization;
    private LegalEntity legalEntity;
    private User user;
    private CurrencyPair currencyPair;
    private Currency dealtCurrency;
    private FXRateBasis fxRateBasis;
    /**
     * Null or empty when no legs were filled; only index 0 is used by the derived getters, so with
     * legs L1 and L2 every order amount and rate comes from L1.
     */
    private List<RequestLeg> requestLegs;
    private TimeInForce timeInForce;
    private long expireTime;
    private long createdBusinessDate;
    private OrderRequestEventTimes orderRequestEventTimes;
    private ExecutionInstructions executionInstructions;
    private OrderTrigger orderTrigger;
    /**
     * A trigger type kept apart from orderTrigger's own type; the two fields are not tied
     * together.
     */
    private OrderTrigger.Type stopLossTriggerType;
    private boolean stopLossTriggered;
    private OrderContingency orderContingency;
    private OriginatingOrderRequestDescriptor originatingOrderRequest;
    private OriginatingOrderRequestDescriptor coveredOrderRequest;
    private String coveredNetTradeId;
    private String transactionId;
    private String clientReferenceId;
    private String sourceMessageId;
    private String channel;
    private String marketSnapshot;
    private String orderMetaData;
    private List<String> preferredProviders;
    /**
     * maxShowAmount and originalMaxShowAmount are separate values; nothing here derives one from
     * the other.
     */
    private double maxShowAmount;
    private double originalMaxShowAmount;
    private boolean marketRangeOrder;
    private double marketRange;
    /**
     * Both flag ints are plain numbers here; no bit is read or tested in this class.
     */
    private int executionFlags;
    private int orderFlags;
    /**
     * These booleans read false when not filled.
     */
    private boolean persist;
    private boolean cancelReceived;
    private boolean serverManaged;
    private boolean timedOut;
    private boolean maker;
    private boolean orderPassive;
    private boolean nettingEnabled;
    private boolean showFills;
    private boolean unsolicitedCancel;
    private String cancelledBy;
    private String cancellationReason;
    /**
     * Can be null; when present, a code never filled reads 0.
     */
    private OrderCancellationCode cancellationCode;

    public Type getType() {
        return type;
    }

    public State getState() {
        return state;
    }

    public Organization getOrganization() {
        return organization;
    }

    public LegalEntity getLegalEntity() {
        return legalEntity;
    }

    public User getUser() {
        return user;
    }

    public CurrencyPair getCurrencyPair() {
        return currencyPair;
    }

    public Currency getBaseCurrency() {
        // Returns null without a currency pair instead of throwing.
        return currencyPair == null ? null : currencyPair.getBaseCurrency();
    }

    /**
     * The term currency is the pair's variable currency, again null without a pair.
     */
    public Currency getTermCurrency() {
        return currencyPair == null ? null : currencyPair.getVariableCurrency();
    }

    /**
     * A field of its own, not derived from currencyPair; nothing here checks that it is one of the
     * pair's two currencies.
     */
    public Currency getDealtCurrency() {
        return dealtCurrency;
    }

    public FXRateBasis getFxRateBasis() {
        return fxRateBasis;
    }

    public List<RequestLeg> getRequestLegs() {
        return requestLegs;
    }

    /** The first request leg, null without legs. */
    public RequestLeg getRequestLeg() {
        // Both null and empty lists give null, so callers of getRequestLeg need one null check for
        // either case.
        return requestLegs == null || requestLegs.isEmpty() ? null : requestLegs.get(0);
    }

    public double getOrderAmount() {
        // Needs at least one leg: with null or no legs getRequestLeg returns null and this call
        // throws NullPointerException. The same holds for the next three getters.
        return getRequestLeg().getAmount();
    }

    public double getOrderSpotRate() {
        return getRequestLeg().getSpotRate();
    }

    public double getOrderFilledAmount() {
        return getRequestLeg().getFilledAmount();
    }

    public double getOrderAverageFillRate() {
        return getRequestLeg().getAverageRate();
    }

    public TimeInForce getTimeInForce() {
        return timeInForce;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public long getCreatedBusinessDate() {
        return createdBusinessDate;
    }

    public OrderRequestEventTimes getOrderRequestEventTimes() {
        return orderRequestEventTimes;
    }

    public ExecutionInstructions getExecutionInstructions() {
        return executionInstructions;
    }

    public ExecutionInstructions.SecondaryPricePriority getSecondaryPricePriority() {
        // Null either when there are no instructions or when the instructions hold no priority; a
        // caller cannot tell the two apart from this result. The next two getters work the same
        // way.
        return executionInstructions == null ? null : executionInstructions.getSecondaryPricePriority();
    }

    public ExecutionInstructions.CoverExecutionDescriptor getCoverExecutionDescriptor() {
        return executionInstructions == null ? null : executionInstructions.getCoverExecutionDescriptor();
    }

    public OrderStrategy getOrderStrategy() {
        return executionInstructions == null ? null : executionInstructions.getOrderStrategy();
    }

    public OrderTrigger getOrderTrigger() {
        return orderTrigger;
    }

    public OrderTrigger.Type getStopLossTriggerType() {
        return stopLossTriggerType;
    }

    public boolean isStopLossTriggered() {
        return stopLossTriggered;
    }

    public OrderContingency getOrderContingency() {
        return orderContingency;
    }

    public OriginatingOrderRequestDescriptor getOriginatingOrderRequest() {
        return originatingOrderRequest;
    }

    /** Uid of the originating order, null when there is none. */
    public String getOriginatingOrderId() {
        return uidOf(originatingOrderRequest);
    }

    public OriginatingOrderRequestDescriptor getCoveredOrderRequest() {
        return coveredOrderRequest;
    }

    /** Uid of the covered order, null when there is none. */
    public String getCoveredOrderId() {
        return uidOf(coveredOrderRequest);
    }

    private static String uidOf(OriginatingOrderRequestDescriptor descriptor) {
        // No descriptor gives null, a descriptor without a reference gives null, and otherwise the
        // result is whatever the reference's getUid returns.
        return descriptor == null || descriptor.getOrderRequestRef() == null ? null
                : descriptor.getOrderRequestRef().getUid();
    }

    public String getCoveredNetTradeId() {
        return coveredNetTradeId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getClientReferenceId() {
        return clientReferenceId;
    }

    public String getSourceMessageId() {
        return sourceMessageId;
    }

    public String getChannel() {
        return channel;
    }

    public String getMarketSnapshot() {
        return marketSnapshot;
    }

    public String getOrderMetaData() {
        return orderMetaData;
    }

    public List<String> getPreferredProviders() {
        // Returns the stored list itself, so changes by a caller show in this order.
        return preferredProviders;
    }

    public double getMaxShowAmount() {
        return maxShowAmount;
    }

    public double getOriginalMaxShowAmount() {
        return originalMaxShowAmount;
    }

    public boolean isMarketRangeOrder() {
        return marketRangeOrder;
    }

    /** Market range as a rate difference, -1 when not given. */
    public double getMarketRange() {
        return marketRange;
    }

    public int getExecutionFlags() {
        return executionFlags;
    }

    public int getOrderFlags() {
        return orderFlags;
    }

    public boolean isPersist() {
        return persist;
    }

    public boolean isCancelReceived() {
        return cancelReceived;
    }

    public boolean isServerManaged() {
        return serverManaged;
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    public boolean isMaker() {
        return maker;
    }

    /**
     * Reads orderPassive; bean tools would name this property isOrderPassive, while documents are
     * written from the field name as DealingModel states.
     */
    public boolean getIsOrderPassive() {
        return orderPassive;
    }

    public boolean isNettingEnabled() {
        return nettingEnabled;
    }

    public boolean isShowFills() {
        return showFills;
    }

    public boolean isUnsolicitedCancel() {
        return unsolicitedCancel;
    }

    public String getCancelledBy() {
        return cancelledBy;
    }

    public String getCancellationReason() {
        return cancellationReason;
    }

    public OrderCancellationCode getCancellationCode() {
        return cancellationCode;
    }
}
