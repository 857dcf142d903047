package com.galtaren.notifications.chiefdealer.dealorder;

import com.galtaren.finance.dealing.Order;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.model.dealing.SingleLegTrade;

/**
 * Provides spaces facade operations on Deal Order
 */
public interface SpacesOrderFacade {

    /**
     * <p>
     * Getting Order Persistence Helper and set necessary status information in
     * the Order passed
     * </p>
     *
     * @param order the Order to be turned into a Chief dealer order
     * @param event
     * @return the created Order
     */
    public Order orderCreate(SingleLegOrder order, String event);

    /**
     * The remaining callbacks apply one order lifecycle event to an existing chief dealer order.
     */
    public void orderCancel(Order order, SingleLegOrder orderRequest, String event);

    public void orderFilled(Order order, SingleLegOrder orderRequest, String event);

    public void orderExpired(Order order, SingleLegOrder orderRequest, String event);

    public void orderFill(Order order, SingleLegOrder orderRequest, String event);
    
    public void orderFailed(Order order, SingleLegOrder orderRequest, String event);

    /**
     * <p>
     * Getting Order Persistence Helper and create Order and set necessary status information in
     * the Order passed
     * </p>
     *
     * @param trade
     * @param event
     * @return the maker order
     */
    public Order makerOrderCreate(SingleLegTrade trade, String event);

    /**
     * <p>
     * Returns a maker Order for a given trade request.
     * </p>
     *
     * @param trade
     * @return the maker order
     */
    public Order getMakerOrderForRequest(SingleLegTrade trade);
}
