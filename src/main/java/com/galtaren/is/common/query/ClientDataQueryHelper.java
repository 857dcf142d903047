package com.galtaren.is.common.query;

import java.util.Map;

/**
 * Builds the chief dealer messages from the data that ClientResponseBuilder collects.
 */
public class ClientDataQueryHelper {
    private static final ClientDataQueryHelper INSTANCE = new ClientDataQueryHelper();

    public static ClientDataQueryHelper getInstance() {
        return INSTANCE;
    }

    public String getOrderSubmittedMessage(Map<String, Object> data, StringBuilder buffer, String[] additionalParams) {
        throw new UnsupportedOperationException("CDQ: not yet");
    }

    public String getOrderCancelledMessage(Map<String, Object> data, StringBuilder buffer, String[] additionalParams) {
        throw new UnsupportedOperationException("CDQ: not yet");
    }

    public String getVerificationMessage(Map<String, Object> data, StringBuilder buffer) {
        throw new UnsupportedOperationException("CDQ: not yet");
    }

    public String getCancellationMessage(Map<String, Object> data, StringBuilder buffer) {
        throw new UnsupportedOperationException("CDQ: not yet");
    }

    public String getRejectionMessage(Map<String, Object> data, StringBuilder buffer) {
        throw new UnsupportedOperationException("CDQ: not yet");
    }
}
