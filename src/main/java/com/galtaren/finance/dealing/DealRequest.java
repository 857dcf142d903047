/*
 * Request-side data holder with a getter and a setter for each stored field. The back link to the
 * deal is transient and has only a setter. After a request is read back, deal stays null until
 * setDeal is called.
 */
package com.galtaren.finance.dealing;

import com.galtaren.persistence.Namespace;

/**
 * The request side of a chief dealer deal.
 */
public class DealRequest {
    private String requestId;
    private String tradeId;
    private String messageId;
    private double customerLimit;
    private RequestClassification requestClassification;
    /**
     * Separate from the deal's own externalRequestId; neither setter copies its value to the
     * other.
     */
    private String externalRequestId;
    private String dealContextInfo;
    /**
     * Held separately from the owning deal's namespace; setting one does not update the other.
     */
    private Namespace namespace;
    /** the deal holds this request; not written again inside it */
    private transient Deal deal;

    public String getRequestId() { return requestId; }
    public void setRequestId(String requestId) { this.requestId = requestId; }
    public String getTradeId() { return tradeId; }
    public void setTradeId(String tradeId) { this.tradeId = tradeId; }
    public String getMessageId() { return messageId; }
    public void setMessageId(String messageId) { this.messageId = messageId; }
    public double getCustomerLimit() { return customerLimit; }
    public void setCustomerLimit(double customerLimit) { this.customerLimit = customerLimit; }
    public RequestClassification getRequestClassification() { return requestClassification; }
    public void setRequestClassification(RequestClassification clsf) { this.requestClassification = clsf; }
    public String getExternalRequestId() { return externalRequestId; }
    public void setExternalRequestId(String externalRequestId) { this.externalRequestId = externalRequestId; }
    public String getDealContextInfo() { return dealContextInfo; }
    public void setDealContextInfo(String dealContextInfo) { this.dealContextInfo = dealContextInfo; }
    public Namespace getNamespace() { return namespace; }
    public void setNamespace(Namespace namespace) { this.namespace = namespace; }
    /**
     * Does not call deal.setDealRequest; the link from deal to request and this link back are set
     * separately.
     */
    public void setDeal(Deal deal) { this.deal = deal; }
}
