/*
 * Each message getter picks a type name and name lists, then message writes them into the caller's
 * buffer and returns the buffer's whole content. Order messages use ORDER_PARAMS plus names given
 * by the caller, deal messages use DEAL_PARAMS, and only rejections add RejectReason.
 */
package com.galtaren.is.common.query;

import java.util.Map;

/**
 * Builds the chief dealer messages from the data that ClientResponseBuilder collects: the message
 * type, then name=value for each name of the message and each additional name that the data
 * holds, separated by '|', e.g. "MessageType=OrderSubmitted|workflowMessageId=17...|OrderId=O1|...".
 */
public class ClientDataQueryHelper {
    private static final ClientDataQueryHelper INSTANCE = new ClientDataQueryHelper();

    private static final String[] ORDER_PARAMS = {"workflowMessageId", "referenceId", "OrderId", "ClientReferenceId", "Organization",
            "User", "OrderType", "TimeInForce", "OrderStatus", "CurrencyPair", "BuySell", "DealtCurrency", "OrderAmount", "OrderRate"};
    private static final String[] DEAL_PARAMS = {"workflowMessageId", "TradeId", "CptyBTradeId", "OrderId", "Organization", "CounterpartyA",
            "CounterpartyB", "User", "TradeStatus", "CurrencyPair", "BuySell", "DealtCurrency", "Currency1Amount", "Currency2Amount", "Rate",
            "TradeDate", "ValueDate", "ExecutionTime", "MaskedLP"};
    private static final String[] REJECTION_PARAMS = {"RejectReason"};
    private static final String[] NONE = {};

    public static ClientDataQueryHelper getInstance() {
        return INSTANCE;
    }

    /**
     * additionalParams must not be null, because append loops over it directly.
     */
    public String getOrderSubmittedMessage(Map<String, Object> data, StringBuilder buffer, String[] additionalParams) {
        return message("OrderSubmitted", data, buffer, ORDER_PARAMS, additionalParams);
    }

    public String getOrderCancelledMessage(Map<String, Object> data, StringBuilder buffer, String[] additionalParams) {
        return message("OrderCancelled", data, buffer, ORDER_PARAMS, additionalParams);
    }

    public String getVerificationMessage(Map<String, Object> data, StringBuilder buffer) {
        return message("TradeVerified", data, buffer, DEAL_PARAMS, NONE);
    }

    public String getCancellationMessage(Map<String, Object> data, StringBuilder buffer) {
        return message("TradeCancelled", data, buffer, DEAL_PARAMS, NONE);
    }

    public String getRejectionMessage(Map<String, Object> data, StringBuilder buffer) {
        return message("TradeRejected", data, buffer, DEAL_PARAMS, REJECTION_PARAMS);
    }

    private static String message(String type, Map<String, Object> data, StringBuilder buffer, String[] params, String[] additionalParams) {
        // The buffer is appended to, not cleared, so a reused buffer must be emptied first or the
        // previous message stays in front of the returned text.
        buffer.append("MessageType=").append(type);
        append(data, buffer, params);
        // Additional names come after the fixed ones, in array order, so a name present in both
        // lists is written twice.
        append(data, buffer, additionalParams);
        return buffer.toString();
    }

    private static void append(Map<String, Object> data, StringBuilder buffer, String[] params) {
        for (String name : params) {
            Object value = data.get(name);
            // Missing and null values are left out entirely, separator included. For example, data
            // {OrderId=O1, User=null} with ORDER_PARAMS gives
            // MessageType=OrderSubmitted|OrderId=O1.
            if (value != null) {
                buffer.append('|').append(name).append('=').append(value);
            }
        }
    }
}
