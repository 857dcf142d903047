/*
 * Mutable bean whose setters and getters mostly copy one field each. The only derived values are
 * namespaceName, filled by setNamespace from the namespace's short name, and counterparty B's
 * organization, looked up on each call. Order is an interface and DealRequest a base class, so the
 * JsonDeserialize annotations fix the concrete types Jackson builds when a deal is read back. The
 * namespace object itself has no getter here; only its name can be read.
 */
package com.galtaren.finance.dealing;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dealing.fx.FXSingleLegDealRequest;
import com.galtaren.finance.dealing.fx.FXSingleLegOrderC;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.persistence.Namespace;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Chief dealer deal: plain fields written to the spaces as JSON (field access).
 */
public class Deal {
    private String _id;
    /**
     * Written only by setNamespace, which refreshes namespaceName at the same time.
     */
    private Namespace namespace;
    private String namespaceName;
    private String state;
    private String transactionId;
    private IdcDate tradeDate;
    private LegalEntity counterpartyA;
    private String counterpartyATradeId;
    private LegalEntity counterpartyB;
    private String counterpartyBTradeId;
    private boolean delayed;
    private TradeClassification tradeClassification;
    /**
     * Separate from the order's own taker flag; setting one never changes the other, and both
     * start false.
     */
    private boolean taker;
    private Currency reportingCurrency;
    private User user;
    /**
     * Jackson cannot build the Order interface, so every order read into a deal comes back as
     * FXSingleLegOrderC, whatever class was written.
     */
    @JsonDeserialize(as = FXSingleLegOrderC.class)
    private Order order;
    /**
     * Reading a deal builds an FXSingleLegDealRequest here instead of a plain DealRequest.
     */
    @JsonDeserialize(as = FXSingleLegDealRequest.class)
    private DealRequest dealRequest;
    private User coveredDealUser;
    private String coveredDealId;
    private String coveredDealOrderId;
    private String stopLossTriggerType;
    /**
     * Kept apart from triggerRate; setting either leaves the other unchanged, and both start at 0.
     */
    private double initialTriggerRate;
    private double triggerRate;
    /**
     * executionDate and executionTimestamp are set independently; nothing here keeps them in
     * agreement.
     */
    private Date executionDate;
    private Timestamp executionTimestamp;
    /**
     * Independent of the serverManagedOrder flag held on the order itself.
     */
    private boolean serverManagedOrder;
    private String orderId;
    private String orderTransactionId;
    private String coverTradeIds;
    private Date timeToLive;
    private String maskedLP;
    private String UPI;
    private String counterpartyALEI;
    private String counterpartyBLEI;
    private boolean SEF;
    private String externalRequestId;
    private String rejectReason;
    /**
     * Starts true, so a deal stays display-enabled unless setDisplayEnabled(false) is called or
     * the JSON being read carries false.
     */
    private boolean displayEnabled = true;

    /** Sets the namespace and its short name. */
    public void setNamespace(Namespace namespace) {
        this.namespace = namespace;
        // A null namespace clears the name too. Otherwise the short name is copied once, e.g. ABC
        // gives ABC, and a later change to that namespace's short name is not reflected.
        this.namespaceName = namespace == null ? null : namespace.getShortName();
    }

    public Organization getCounterpartyBOrg() {
        // Null when counterparty B is unset; otherwise whatever that legal entity returns, which
        // may itself be null, looked up fresh on each call.
        return counterpartyB == null ? null : counterpartyB.getOrganization();
    }

    public String get_id() { return _id; }
    public void set_id(String _id) { this._id = _id; }
    public String getNamespaceName() { return namespaceName; }
    /**
     * Changes only the name; namespace keeps its old value, so the two can then disagree.
     */
    public void setNamespaceName(String namespaceName) { this.namespaceName = namespaceName; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getTransactionId() { return transactionId; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
    public IdcDate getTradeDate() { return tradeDate; }
    public void setTradeDate(IdcDate tradeDate) { this.tradeDate = tradeDate; }
    public LegalEntity getCounterpartyA() { return counterpartyA; }
    public void setCounterpartyA(LegalEntity counterpartyA) { this.counterpartyA = counterpartyA; }
    public String getCounterpartyATradeId() { return counterpartyATradeId; }
    public void setCounterpartyATradeId(String id) { this.counterpartyATradeId = id; }
    public LegalEntity getCounterpartyB() { return counterpartyB; }
    public void setCounterpartyB(LegalEntity counterpartyB) { this.counterpartyB = counterpartyB; }
    public String getCounterpartyBTradeId() { return counterpartyBTradeId; }
    public void setCounterpartyBTradeId(String id) { this.counterpartyBTradeId = id; }
    public boolean isDelayed() { return delayed; }
    public void setDelayed(boolean delayed) { this.delayed = delayed; }
    public TradeClassification getTradeClassification() { return tradeClassification; }
    public void setTradeClassification(TradeClassification clsf) { this.tradeClassification = clsf; }
    public boolean isTaker() { return taker; }
    public void setTaker(boolean taker) { this.taker = taker; }
    public Currency getReportingCurrency() { return reportingCurrency; }
    public void setReportingCurrency(Currency reportingCurrency) { this.reportingCurrency = reportingCurrency; }
    public User getUser() { return user; }
    public void setUser(User user) { this.user = user; }
    public void setOrder(Order order) { this.order = order; }
    public DealRequest getDealRequest() { return dealRequest; }
    public void setDealRequest(DealRequest dealRequest) { this.dealRequest = dealRequest; }
    public void setCoveredDealUser(User coveredDealUser) { this.coveredDealUser = coveredDealUser; }
    public void setCoveredDealId(String coveredDealId) { this.coveredDealId = coveredDealId; }
    public void setCoveredDealOrderId(String coveredDealOrderId) { this.coveredDealOrderId = coveredDealOrderId; }
    public String getStopLossTriggerType() { return stopLossTriggerType; }
    public void setStopLossTriggerType(String type) { this.stopLossTriggerType = type; }
    public double getInitialTriggerRate() { return initialTriggerRate; }
    public void setInitialTriggerRate(double rate) { this.initialTriggerRate = rate; }
    public double getTriggerRate() { return triggerRate; }
    public void setTriggerRate(double triggerRate) { this.triggerRate = triggerRate; }
    public Date getExecutionDate() { return executionDate; }
    public void setExecutionDate(Date executionDate) { this.executionDate = executionDate; }
    public Timestamp getExecutionTimestamp() { return executionTimestamp; }
    public void setExecutionTimestamp(Timestamp executionTimestamp) { this.executionTimestamp = executionTimestamp; }
    public boolean isServerManagedOrder() { return serverManagedOrder; }
    public void setServerManagedOrder(boolean serverManagedOrder) { this.serverManagedOrder = serverManagedOrder; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getOrderTransactionId() { return orderTransactionId; }
    public void setOrderTransactionId(String id) { this.orderTransactionId = id; }
    public void setCoverTradeIds(String coverTradeIds) { this.coverTradeIds = coverTradeIds; }
    public Date getTimeToLive() { return timeToLive; }
    public void setTimeToLive(Date timeToLive) { this.timeToLive = timeToLive; }
    public String getMaskedLP() { return maskedLP; }
    public void setMaskedLP(String maskedLP) { this.maskedLP = maskedLP; }
    public String getUPI() { return UPI; }
    public void setUPI(String UPI) { this.UPI = UPI; }
    public String getCounterpartyALEI() { return counterpartyALEI; }
    public void setCounterpartyALEI(String lei) { this.counterpartyALEI = lei; }
    public String getCounterpartyBLEI() { return counterpartyBLEI; }
    public void setCounterpartyBLEI(String lei) { this.counterpartyBLEI = lei; }
    public boolean isSEF() { return SEF; }
    public void setSEF(boolean SEF) { this.SEF = SEF; }
    public String getExternalRequestId() { return externalRequestId; }
    public void setExternalRequestId(String externalRequestId) { this.externalRequestId = externalRequestId; }
    public String getRejectReason() { return rejectReason; }
    public void setRejectReason(String rejectReason) { this.rejectReason = rejectReason; }
    public void setDisplayEnabled(boolean displayEnabled) { this.displayEnabled = displayEnabled; }
}
