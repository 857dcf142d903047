package com.galtaren.query.spaces.fx.esp.query;

import com.galtaren.finance.dealing.Deal;
import com.galtaren.query.spaces.SpacesQueryService;

/**
 * Finds chief dealer deals in the spaces.
 */
public class DealQueryService extends SpacesQueryService {

    public static QueryResult<Deal> queryForDealById(String namespaceName, String transactionId, boolean latest) {
        throw new UnsupportedOperationException("CDQ: not yet");
    }
}
