/*
 * Declares the contract for a one-leg FX order: the leg itself, the taker flag, and setters for
 * identity, counterparty, timing, classification, routing, TWAP and peg settings, display and fill
 * limits, and execution instructions. Only the leg and the taker flag can be read back through
 * this interface. Every other member is a setter, so implementers decide how those values are
 * stored.
 */
package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.dealing.Order;
import com.galtaren.finance.dealing.RequestClassification;
import com.galtaren.model.dealing.ExecutionInstructions;
import com.galtaren.model.dealing.OrderTrigger;
import com.galtaren.persistence.Namespace;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Chief dealer order of one FX leg.
 */
public interface FXSingleLegOrder extends Order {

    FXDealLeg getFXDealLeg();

    void setFXDealLeg(FXDealLeg dealLeg);

    boolean isTaker();

    void setTaker(boolean taker);

    /**
     * set_id and setOrderId are separate setters, so an implementation may keep the two
     * identifiers apart.
     */
    void set_id(String _id);

    void setOrderId(String orderId);

    void setNamespace(Namespace namespace);

    void setAmount(double amount);

    void setCreatedDate(Date createdDate);

    void setTradeDate(IdcDate tradeDate);

    void setSubmissionTimestamp(Timestamp submissionTimestamp);

    void setExpiryTimestamp(Timestamp expiryTimestamp);

    /**
     * Counterparty A is given as both an organization and a legal entity, through two separate
     * calls.
     */
    void setCounterpartyAOrg(Organization counterpartyAOrg);

    void setlegalEntityCptyA(LegalEntity legalEntityCptyA);

    void setUser(User user);

    void setExpirationClassification(String expirationClassification);

    void setOrderClassification(RequestClassification orderClassification);

    void setContextInfo(String contextInfo);

    void setMessageId(String messageId);

    void setTransactionId(String transactionId);

    void setOrderMetaData(String orderMetaData);

    void setOrderRequestGuid(String orderRequestGuid);

    void setDisplayLimit(double displayLimit);

    void setOrderType(String orderType);

    void setExecutionStrategy(String executionStrategy);

    void setMarketRange(String marketRange);

    void setDealingChannel(String dealingChannel);

    void setServerManagedOrder(boolean serverManagedOrder);

    void setStopPrice(double stopPrice);

    /**
     * Start and end of execution are separate timestamps; nothing here requires the start to come
     * first.
     */
    void setOrderExecutionStartTime(Timestamp time);

    void setOrderExecutionEndTime(Timestamp time);

    /**
     * TWAP and peg settings arrive as separate calls, one value each.
     */
    void setTwapSliceInterval(long interval);

    void setRandomizeTwapSliceInterval(boolean randomize);

    void setTwapSliceSize(double size);

    void setRandomizeTwapSliceSize(boolean randomize);

    void setActionOnOrderExpitation(int action);

    void setTwapSliceRegularSize(double size);

    void setOrderExecutionStrategyName(String name);

    void setTwapMinimumSliceInterval(long interval);

    void setTwapSliceTopOfBookPercent(double percent);

    void setTwapFOKSlice(boolean fok);

    void setPegOffset(double pegOffset);

    void setPegOffsetIncrement(double increment);

    void setPegOffsetIncrementInterval(long interval);

    void setLinkedOrderId(String linkedOrderId);

    void setBroadcastOrder(boolean broadcastOrder);

    void setOriginalMaxShowAmount(double amount);

    void setMinFillAmount(double minFillAmount);

    /**
     * Flags are passed as an int here.
     */
    void setExecutionFlags(int executionFlags);

    void setClientReferenceId(String clientReferenceId);

    /**
     * Price priority and trigger type come as nested types of the dealing model.
     */
    void setSecondaryPricePriority(ExecutionInstructions.SecondaryPricePriority priority);

    void setTriggerType(OrderTrigger.Type triggerType);
}
