/*
 * Holds the stored attributes of a dealing request as a plain entity. Fields are filled one at a
 * time through setters, with no validation, defaults or derived values. Only the order id, the
 * workflow state map and the named prices can be read back. Prices live in a name-keyed map that
 * callers fill with setRequestPrice and read with getRequestPrice. A request may point to a parent
 * request of the same type, so requests can form a chain. Unset object fields stay null, and unset
 * primitives stay zero, false or the null character.
 */
package com.galtaren.finance.dealing;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.persistence.EntityC;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.workflow.WorkflowStateMap;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The MIS record of a request: an order request, or the quoted request of a trade (which points
 * to its order request as parent). Written to SQL.
 */
public class RequestC extends EntityC {

    /** prices of the request by name (e.g. "singleLeg") */
    private Map<String, FXLegDealingPrice> requestPrices = new HashMap<String, FXLegDealingPrice>();
    /**
     * This is the one identifier with a getter. Nothing links it to the transaction, external,
     * covered, originating or linked ids set below.
     */
    private String orderId;
    private boolean spaces;
    private String transactionID;
    private String externalRequestId;
    private String virtualServer;
    private String tradeChannel;
    /**
     * Creation is kept two ways, as a SQL timestamp and as a business date, with the last modified
     * Date beside them. Each setter fills its own field, and none is derived from another.
     */
    private Timestamp createdTimestamp;
    private IdcDate createdBusinessDate;
    private Date modifiedDate;
    private String coveredOrderId;
    private String originatingOrderId;
    private String corelationId;
    /**
     * Organization, legal entity and user are separate references; setting one does not fill or
     * check the others.
     */
    private Organization organization;
    private LegalEntity legalEntity;
    private User user;
    /**
     * This is a CurrencyPair object, unlike the String pair held by FXDealLeg.
     */
    private CurrencyPair currencyPair;
    /**
     * Held as a 16-bit short. A caller holding flags as an int must cast, and the cast keeps only
     * the low 16 bits, so a flag value of 65536 would be stored as 0.
     */
    private short executionFlags;
    private String marketSnapshot;
    /**
     * Expiry is kept both here and as expirationTime below. The setters write them separately, so
     * either may be set without the other.
     */
    private Timestamp expiryTime;
    /**
     * These status flags default to false and stay so until their setters run. Setting one does
     * not clear another, so cancelReceived and orderTimedout may both be true.
     */
    private boolean persistentOrder;
    private boolean cancelReceived;
    private boolean serverManagedOrder;
    private boolean orderTimedout;
    private boolean orderPassive;
    private String cancelledBy;
    /**
     * This is zero when no cancellation code was set.
     */
    private int cancellationCode;
    /**
     * This is the one state object with both a getter and a setter; the reference given is stored
     * and returned as is.
     */
    private WorkflowStateMap workflowStateMap;
    private double volumeWeightedQuotePrice;
    /**
     * Event times mix java.util.Date and Timestamp. Each setter stores the reference it receives,
     * so later changes to a passed Date or Timestamp show through this record.
     */
    private Date executionDateTime;
    private Date clientSentDateTime;
    private Timestamp submissionTime;
    private Timestamp triggerReachedAt;
    private IdcDateTime acceptedDateTime;
    private Timestamp cancellationTime;
    private Timestamp expirationTime;
    /**
     * Time in force is an int code and is zero when unset.
     */
    private int timeInForce;
    private TradeClassification tradeClassification;
    /**
     * Trade and request classifications are stored side by side, and either may be null.
     */
    private RequestClassification requestClassification;
    private String secondarySortPriority;
    private String coverExecutionMethod;
    private String orderExecutionStrategyName;
    /**
     * TWAP slicing settings are stored as given. No relation between them is checked here, such as
     * the minimum interval against the interval or the top-of-book percent against a range.
     */
    private long twapSliceInterval;
    private boolean randomizeTwapSliceInterval;
    private long twapMinimumSliceInterval;
    private double twapSliceSize;
    private double twapSliceRegularSize;
    private boolean randomizeTwapSliceSize;
    private double twapSliceTopOfBookPercent;
    private boolean twapFOKSlice;
    /**
     * Peg offset, increment, interval and randomizing are likewise independent values with no
     * check across them.
     */
    private double pegOffset;
    private double pegOffsetIncrement;
    private long pegOffsetIncrementInterval;
    private boolean randomizePegOffsetIncrement;
    /**
     * Filled by setActionOnOrderExpitation; it is zero when unset.
     */
    private int actionOnOrderExpiration;
    /**
     * This is a single char code, the null character (value 0) when never set.
     */
    private char pegType;
    private String linkedOrderId;
    /**
     * Preferred providers are held as one String, in whatever form the caller writes it.
     */
    private String preferredProviders;
    private int priceType;
    private boolean historicalMatch;
    /**
     * Points to another RequestC. The setter stores only this side, so the parent is not told of
     * its child; null leaves the request without a parent.
     */
    private RequestC parentRequest;
    /** optimistic lock version, kept by the MIS database mapping */
    private long version;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setSpaces(boolean spaces) {
        this.spaces = spaces;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public void setExternalRequestId(String externalRequestId) {
        this.externalRequestId = externalRequestId;
    }

    public void setVirtualServer(String virtualServer) {
        this.virtualServer = virtualServer;
    }

    public void setTradeChannel(String tradeChannel) {
        this.tradeChannel = tradeChannel;
    }

    public void setCreatedTimestamp(Timestamp createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public void setCreatedBusinessDate(IdcDate createdBusinessDate) {
        this.createdBusinessDate = createdBusinessDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setCoveredOrderId(String coveredOrderId) {
        this.coveredOrderId = coveredOrderId;
    }

    public void setOriginatingOrderId(String originatingOrderId) {
        this.originatingOrderId = originatingOrderId;
    }

    public void setCorelationId(String corelationId) {
        this.corelationId = corelationId;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public void setLegalEntity(LegalEntity legalEntity) {
        this.legalEntity = legalEntity;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setCurrencyPair(CurrencyPair currencyPair) {
        this.currencyPair = currencyPair;
    }

    public void setExecutionFlags(short executionFlags) {
        this.executionFlags = executionFlags;
    }

    public void setMarketSnapshot(String marketSnapshot) {
        this.marketSnapshot = marketSnapshot;
    }

    public void setExpiryTime(Timestamp expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void setPersistentOrder(boolean persistentOrder) {
        this.persistentOrder = persistentOrder;
    }

    public void setCancelReceived(boolean cancelReceived) {
        this.cancelReceived = cancelReceived;
    }

    public void setServerManagedOrder(boolean serverManagedOrder) {
        this.serverManagedOrder = serverManagedOrder;
    }

    public void setOrderTimedout(boolean orderTimedout) {
        this.orderTimedout = orderTimedout;
    }

    public void setIsOrderPassive(boolean orderPassive) {
        this.orderPassive = orderPassive;
    }

    public void setCancelledBy(String cancelledBy) {
        this.cancelledBy = cancelledBy;
    }

    public void setCancellationCode(int cancellationCode) {
        this.cancellationCode = cancellationCode;
    }

    public WorkflowStateMap getWorkflowStateMap() {
        return workflowStateMap;
    }

    public void setWorkflowStateMap(WorkflowStateMap workflowStateMap) {
        this.workflowStateMap = workflowStateMap;
    }

    public void setVolumeWeightedQuotePrice(double volumeWeightedQuotePrice) {
        this.volumeWeightedQuotePrice = volumeWeightedQuotePrice;
    }

    public void setExecutionDateTime(Date executionDateTime) {
        this.executionDateTime = executionDateTime;
    }

    public void setClientSentDateTime(Date clientSentDateTime) {
        this.clientSentDateTime = clientSentDateTime;
    }

    public void setSubmissionTime(Timestamp submissionTime) {
        this.submissionTime = submissionTime;
    }

    public void setTriggerReachedAt(Timestamp triggerReachedAt) {
        this.triggerReachedAt = triggerReachedAt;
    }

    public void setAcceptedDateTime(IdcDateTime acceptedDateTime) {
        this.acceptedDateTime = acceptedDateTime;
    }

    public void setCancellationTime(Timestamp cancellationTime) {
        this.cancellationTime = cancellationTime;
    }

    public void setExpirationTime(Timestamp expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setTimeInForce(int timeInForce) {
        this.timeInForce = timeInForce;
    }

    public void setTradeClassification(TradeClassification tradeClassification) {
        this.tradeClassification = tradeClassification;
    }

    public void setRequestClassification(RequestClassification requestClassification) {
        this.requestClassification = requestClassification;
    }

    public void setSecondarySortPriority(String secondarySortPriority) {
        this.secondarySortPriority = secondarySortPriority;
    }

    public void setCoverExecutionMethod(String coverExecutionMethod) {
        this.coverExecutionMethod = coverExecutionMethod;
    }

    public void setOrderExecutionStrategyName(String orderExecutionStrategyName) {
        this.orderExecutionStrategyName = orderExecutionStrategyName;
    }

    public void setTwapSliceInterval(long twapSliceInterval) {
        this.twapSliceInterval = twapSliceInterval;
    }

    public void setRandomizeTwapSliceInterval(boolean randomizeTwapSliceInterval) {
        this.randomizeTwapSliceInterval = randomizeTwapSliceInterval;
    }

    public void setTwapMinimumSliceInterval(long twapMinimumSliceInterval) {
        this.twapMinimumSliceInterval = twapMinimumSliceInterval;
    }

    public void setTwapSliceSize(double twapSliceSize) {
        this.twapSliceSize = twapSliceSize;
    }

    public void setTwapSliceRegularSize(double twapSliceRegularSize) {
        this.twapSliceRegularSize = twapSliceRegularSize;
    }

    public void setRandomizeTwapSliceSize(boolean randomizeTwapSliceSize) {
        this.randomizeTwapSliceSize = randomizeTwapSliceSize;
    }

    public void setTwapSliceTopOfBookPercent(double twapSliceTopOfBookPercent) {
        this.twapSliceTopOfBookPercent = twapSliceTopOfBookPercent;
    }

    public void setTwapFOKSlice(boolean twapFOKSlice) {
        this.twapFOKSlice = twapFOKSlice;
    }

    public void setPegOffset(double pegOffset) {
        this.pegOffset = pegOffset;
    }

    public void setPegOffsetIncrement(double pegOffsetIncrement) {
        this.pegOffsetIncrement = pegOffsetIncrement;
    }

    public void setPegOffsetIncrementInterval(long pegOffsetIncrementInterval) {
        this.pegOffsetIncrementInterval = pegOffsetIncrementInterval;
    }

    public void setRandomizePegOffsetIncrement(boolean randomizePegOffsetIncrement) {
        this.randomizePegOffsetIncrement = randomizePegOffsetIncrement;
    }

    public void setActionOnOrderExpitation(int actionOnOrderExpiration) {
        this.actionOnOrderExpiration = actionOnOrderExpiration;
    }

    public void setPegType(char pegType) {
        this.pegType = pegType;
    }

    public void setLinkedOrderId(String linkedOrderId) {
        this.linkedOrderId = linkedOrderId;
    }

    public void setPreferredProviders(String preferredProviders) {
        this.preferredProviders = preferredProviders;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public void setHistoricalMatch(boolean historicalMatch) {
        this.historicalMatch = historicalMatch;
    }

    public void setParentRequest(RequestC parentRequest) {
        this.parentRequest = parentRequest;
    }

    /**
     * Returns null when no price was stored under the name. The HashMap also accepts a null name.
     */
    public FXLegDealingPrice getRequestPrice(String name) {
        return requestPrices.get(name);
    }

    /**
     * Puts by name, so a second call with the same name replaces the first price. The map keeps
     * the reference, so later changes to the price show through getRequestPrice.
     */
    public void setRequestPrice(String name, FXLegDealingPrice price) {
        requestPrices.put(name, price);
    }

    /*
     * A request keeps no state outside its stored fields (no facades, no transient or sticky
     * properties): the resets have nothing to clear.
     */

    public void resetTransients() {
    }

    public void resetFacadeTransients() {
    }

    public void resetTransientProperties() {
    }

    public void resetStickyProperties() {
    }
}
