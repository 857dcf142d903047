package com.galtaren.is.management.monitor.spaces;

import com.galtaren.management.order.OrderManagementObject;
import com.galtaren.model.dealing.OrderRequest;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.model.dealing.SingleLegTrade;

/**
 * Fills an order management object from a spaces order.
 */
public class SpacesOrderMonitorMessageBuilder {

    /**
     * @param omo    the object to fill
     * @param order  the order
     * @param event  the monitor status
     * @param trade  the trade that caused the event, or null
     * @param reason the reason of the event, or null
     */
    public void createOrderMonitorMessage(OrderManagementObject omo, SingleLegOrder order, String event,
            SingleLegTrade trade, String reason) {
        // Only the status and the order fields are set. Name, server, virtual server, correlation
        // id and the counterparty A fields keep what the object already holds.
        omo.setStatus(event);
        omo.setCurrencyPair(order.getCurrencyPair() != null ? order.getCurrencyPair().toString() : null);
        // The order must have a request leg; only its buy/sell mode may be null.
        OrderRequest.RequestLeg.BuySellMode side = order.getRequestLeg().getBuySellMode();
        omo.setBuySell(side != null ? side.name() : null);
        omo.setTimeInForce(order.getTimeInForce() != null ? order.getTimeInForce().name() : null);
        omo.setOrderRate(order.getOrderSpotRate());
        omo.setOrderAmount(order.getOrderAmount());
        omo.setFilledAmount(order.getOrderFilledAmount());
        omo.setAverageRate(order.getOrderAverageFillRate());
        // Without a trade, the trade id is cleared to null.
        omo.setTradeId(trade != null ? trade.get_id() : null);
        omo.setReason(reason);
    }
}
