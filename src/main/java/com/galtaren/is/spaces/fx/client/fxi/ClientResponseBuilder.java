package com.galtaren.is.spaces.fx.client.fxi;

import com.galtaren.finance.dealing.Deal;
import com.galtaren.finance.dealing.fx.FXSingleLegOrderC;

import java.util.Map;

/**
 * Puts the values of chief dealer orders and deals into the data map of a client message.
 */
public class ClientResponseBuilder {
    private static final ClientResponseBuilder INSTANCE = new ClientResponseBuilder();

    public static ClientResponseBuilder getInstance() {
        return INSTANCE;
    }

    public void updateData(FXSingleLegOrderC order, Map<String, Object> data) {
        throw new UnsupportedOperationException("CDQ: not yet");
    }

    public void updateData(Deal deal, Map<String, Object> data, boolean isTrade) {
        throw new UnsupportedOperationException("CDQ: not yet");
    }
}
