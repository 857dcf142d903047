/*
 * Order whose members mostly copy single fields. The exceptions are getNamespaceName, which is
 * derived from the namespace on each call, and getFacade, which wraps this order in a new
 * OrderStateFacade for the one name it knows. Many fields, such as the TWAP, peg, trigger and
 * cancel settings, have setters but no getters in this class. No setter validates its input.
 * Numbers default to 0, booleans to false and references to null.
 */
package com.galtaren.finance.dealing;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.dealing.facade.OrderStateFacade;
import com.galtaren.model.dealing.ExecutionInstructions;
import com.galtaren.model.dealing.OrderTrigger;
import com.galtaren.persistence.Namespace;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Chief dealer order: plain fields written to the spaces as JSON (field access).
 */
public class OrderC implements Order {
    /**
     * Kept apart from orderId; the two have separate setters and nothing ties one to the other.
     */
    private String _id;
    private String orderId;
    /**
     * Exposed only through getNamespaceName, which reads the short name on each call, so it
     * follows later changes to the namespace's short name.
     */
    private Namespace namespace;
    private String state;
    /**
     * amount, filledAmount and averageRate are set independently; nothing here recomputes the fill
     * values or checks them against amount.
     */
    private double amount;
    private double filledAmount;
    private double averageRate;
    private Date createdDate;
    private IdcDate tradeDate;
    private Timestamp submissionTimestamp;
    private Timestamp expiryTimestamp;
    private Date executionDate;
    private Timestamp executionTimestamp;
    private Date timeToLive;
    /**
     * Stored apart from legalEntityCptyA; setlegalEntityCptyA does not derive this organization
     * from the legal entity, so each has to be set on its own.
     */
    private Organization counterpartyAOrg;
    private LegalEntity legalEntityCptyA;
    private User user;
    private String expirationClassification;
    private RequestClassification orderClassification;
    private String contextInfo;
    private String messageId;
    private String transactionId;
    private boolean taker;
    private String orderMetaData;
    private String orderRequestGuid;
    private double displayLimit;
    private String orderType;
    private String executionStrategy;
    private String marketRange;
    private String dealingChannel;
    private boolean serverManagedOrder;
    private double stopPrice;
    private Timestamp orderExecutionStartTime;
    private Timestamp orderExecutionEndTime;
    private long twapSliceInterval;
    private boolean randomizeTwapSliceInterval;
    private double twapSliceSize;
    private boolean randomizeTwapSliceSize;
    /**
     * Written only through setActionOnOrderExpitation; the int is stored as given and no getter
     * reads it.
     */
    private int actionOnOrderExpiration;
    private double twapSliceRegularSize;
    private String orderExecutionStrategyName;
    private long twapMinimumSliceInterval;
    private double twapSliceTopOfBookPercent;
    private boolean twapFOKSlice;
    private double pegOffset;
    private double pegOffsetIncrement;
    private long pegOffsetIncrementInterval;
    private String linkedOrderId;
    private boolean broadcastOrder;
    private double originalMaxShowAmount;
    private double minFillAmount;
    private int executionFlags;
    private String clientReferenceId;
    /**
     * Both enum types are nested in model.dealing classes; null until set.
     */
    private ExecutionInstructions.SecondaryPricePriority secondaryPricePriority;
    private OrderTrigger.Type triggerType;
    private String unsolicitedCancelBy;
    private String cancelledBy;
    private String orderCancelReason;

    public Object getFacade(String name) {
        // Calling equals on the literal means a null name does not throw here; it falls through to
        // the IllegalArgumentException below.
        if ("OrderStateFacade".equals(name)) {
            // Each call returns a new facade object wrapping this same order.
            return new OrderStateFacade(this);
        }
        // Any other name, including one that differs only in case, fails with an unchecked
        // exception that names it.
        throw new IllegalArgumentException("No facade " + name + " for an order");
    }

    public String getNamespaceName() {
        // Null when no namespace is set; otherwise read fresh from the namespace.
        return namespace == null ? null : namespace.getShortName();
    }

    public String get_id() { return _id; }
    public void set_id(String _id) { this._id = _id; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public void setNamespace(Namespace namespace) { this.namespace = namespace; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public User getUser() { return user; }
    public double getAmount() { return amount; }
    public double getFilledAmount() { return filledAmount; }
    public double getAverageRate() { return averageRate; }
    public String getExpirationClassification() { return expirationClassification; }
    public String getOrderType() { return orderType; }
    public String getExecutionStrategy() { return executionStrategy; }
    public String getClientReferenceId() { return clientReferenceId; }
    public Organization getCounterpartyAOrg() { return counterpartyAOrg; }
    public void setCounterpartyAOrg(Organization counterpartyAOrg) { this.counterpartyAOrg = counterpartyAOrg; }
    public boolean isTaker() { return taker; }
    public void setTaker(boolean taker) { this.taker = taker; }

    public void setAmount(double amount) { this.amount = amount; }
    /**
     * Declared on Order together with setAverageRate, so callers holding only the interface can
     * update the fill values; neither setter checks the value against amount.
     */
    public void setFilledAmount(double filledAmount) { this.filledAmount = filledAmount; }
    public void setAverageRate(double averageRate) { this.averageRate = averageRate; }
    public void setCreatedDate(Date createdDate) { this.createdDate = createdDate; }
    public void setTradeDate(IdcDate tradeDate) { this.tradeDate = tradeDate; }
    public void setSubmissionTimestamp(Timestamp submissionTimestamp) { this.submissionTimestamp = submissionTimestamp; }
    public void setExpiryTimestamp(Timestamp expiryTimestamp) { this.expiryTimestamp = expiryTimestamp; }
    /**
     * These three setters are also on the Order interface; each stores its value alone, without
     * touching the other two.
     */
    public void setExecutionDate(Date executionDate) { this.executionDate = executionDate; }
    public void setExecutionTimestamp(Timestamp executionTimestamp) { this.executionTimestamp = executionTimestamp; }
    public void setTimeToLive(Date timeToLive) { this.timeToLive = timeToLive; }
    public void setlegalEntityCptyA(LegalEntity legalEntityCptyA) { this.legalEntityCptyA = legalEntityCptyA; }
    public void setUser(User user) { this.user = user; }
    public void setExpirationClassification(String expirationClassification) { this.expirationClassification = expirationClassification; }
    public void setOrderClassification(RequestClassification orderClassification) { this.orderClassification = orderClassification; }
    public void setContextInfo(String contextInfo) { this.contextInfo = contextInfo; }
    public void setMessageId(String messageId) { this.messageId = messageId; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
    public void setOrderMetaData(String orderMetaData) { this.orderMetaData = orderMetaData; }
    public void setOrderRequestGuid(String orderRequestGuid) { this.orderRequestGuid = orderRequestGuid; }
    public void setDisplayLimit(double displayLimit) { this.displayLimit = displayLimit; }
    public void setOrderType(String orderType) { this.orderType = orderType; }
    public void setExecutionStrategy(String executionStrategy) { this.executionStrategy = executionStrategy; }
    public void setMarketRange(String marketRange) { this.marketRange = marketRange; }
    public void setDealingChannel(String dealingChannel) { this.dealingChannel = dealingChannel; }
    public void setServerManagedOrder(boolean serverManagedOrder) { this.serverManagedOrder = serverManagedOrder; }
    public void setStopPrice(double stopPrice) { this.stopPrice = stopPrice; }
    public void setOrderExecutionStartTime(Timestamp time) { this.orderExecutionStartTime = time; }
    public void setOrderExecutionEndTime(Timestamp time) { this.orderExecutionEndTime = time; }
    public void setTwapSliceInterval(long interval) { this.twapSliceInterval = interval; }
    public void setRandomizeTwapSliceInterval(boolean randomize) { this.randomizeTwapSliceInterval = randomize; }
    public void setTwapSliceSize(double size) { this.twapSliceSize = size; }
    public void setRandomizeTwapSliceSize(boolean randomize) { this.randomizeTwapSliceSize = randomize; }
    /**
     * The only writer of actionOnOrderExpiration.
     */
    public void setActionOnOrderExpitation(int action) { this.actionOnOrderExpiration = action; }
    public void setTwapSliceRegularSize(double size) { this.twapSliceRegularSize = size; }
    public void setOrderExecutionStrategyName(String name) { this.orderExecutionStrategyName = name; }
    public void setTwapMinimumSliceInterval(long interval) { this.twapMinimumSliceInterval = interval; }
    public void setTwapSliceTopOfBookPercent(double percent) { this.twapSliceTopOfBookPercent = percent; }
    public void setTwapFOKSlice(boolean fok) { this.twapFOKSlice = fok; }
    public void setPegOffset(double pegOffset) { this.pegOffset = pegOffset; }
    public void setPegOffsetIncrement(double increment) { this.pegOffsetIncrement = increment; }
    public void setPegOffsetIncrementInterval(long interval) { this.pegOffsetIncrementInterval = interval; }
    public void setLinkedOrderId(String linkedOrderId) { this.linkedOrderId = linkedOrderId; }
    public void setBroadcastOrder(boolean broadcastOrder) { this.broadcastOrder = broadcastOrder; }
    public void setOriginalMaxShowAmount(double amount) { this.originalMaxShowAmount = amount; }
    public void setMinFillAmount(double minFillAmount) { this.minFillAmount = minFillAmount; }
    /**
     * Stored as one int exactly as passed; no flag values are interpreted here.
     */
    public void setExecutionFlags(int executionFlags) { this.executionFlags = executionFlags; }
    public void setClientReferenceId(String clientReferenceId) { this.clientReferenceId = clientReferenceId; }
    public void setSecondaryPricePriority(ExecutionInstructions.SecondaryPricePriority priority) { this.secondaryPricePriority = priority; }
    public void setTriggerType(OrderTrigger.Type triggerType) { this.triggerType = triggerType; }
    /**
     * Declared on Order along with the next two setters; the cancel details are stored as the
     * given strings, with null allowed.
     */
    public void setUnsolicitedCancelBy(String unsolicitedCancelBy) { this.unsolicitedCancelBy = unsolicitedCancelBy; }
    public void setCancelledBy(String cancelledBy) { this.cancelledBy = cancelledBy; }
    public void setOrderCancelReason(String orderCancelReason) { this.orderCancelReason = orderCancelReason; }
}
