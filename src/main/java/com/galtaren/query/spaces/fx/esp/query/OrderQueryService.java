package com.galtaren.query.spaces.fx.esp.query;

import com.galtaren.finance.dealing.Order;
import com.galtaren.query.spaces.SpacesQueryService;

/**
 * Finds chief dealer orders in the spaces.
 */
public class OrderQueryService extends SpacesQueryService {

    public static QueryResult<Order> queryForOrderById(String namespaceName, String orderId) {
        throw new UnsupportedOperationException("CDQ: not yet");
    }
}
