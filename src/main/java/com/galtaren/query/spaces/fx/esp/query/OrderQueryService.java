package com.galtaren.query.spaces.fx.esp.query;

import com.galtaren.finance.dealing.Order;
import com.galtaren.finance.dealing.fx.FXSingleLegOrderC;
import com.galtaren.is.spaces.fx.persistence.CDQPersistenceService;
import com.galtaren.query.spaces.SpacesQueryService;

import java.util.List;

/**
 * Finds chief dealer orders in the spaces.
 */
public class OrderQueryService extends SpacesQueryService {

    /**
     * @return SUCCESS with the order of the namespace that has the order id (null when there is
     *         none), or FAILURE when the spaces cannot be read
     */
    public static QueryResult<Order> queryForOrderById(String namespaceName, String orderId) {
        try {
            // orderId is the receiver of equals, so orders without an order id never match.
            List<FXSingleLegOrderC> orders = find(CDQPersistenceService.ORDER_SPACE, namespaceName, FXSingleLegOrderC.class,
                    o -> orderId.equals(o.getOrderId()));
            // Several matches are not checked; the first in read order is returned.
            return new QueryResult<Order>(QueryResult.Status.SUCCESS, orders.isEmpty() ? null : orders.get(0));
        } catch (RuntimeException e) {
            log.error("queryForOrderById(" + namespaceName + ", " + orderId + ") failed", e);
            return new QueryResult<Order>(QueryResult.Status.FAILURE, null);
        }
    }
}
