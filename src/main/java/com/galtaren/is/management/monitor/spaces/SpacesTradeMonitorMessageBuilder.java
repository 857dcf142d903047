package com.galtaren.is.management.monitor.spaces;

import com.galtaren.management.trade.TradeManagementObject;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.model.dealing.SingleLegOrderMatch;
import com.galtaren.model.dealing.SingleLegTrade;

/**
 * Fills a trade management object from a spaces trade.
 */
public class SpacesTradeMonitorMessageBuilder {

    /**
     * @param tmo    the object to fill
     * @param trade  the trade
     * @param event  the monitor status
     * @param reason the reason of the event, or null
     */
    public void createTradeMessage(TradeManagementObject tmo, SingleLegTrade trade, String event, String reason) {
        // Only the status and the trade fields are set; the trade must not be null. The other
        // fields keep what the object already holds.
        tmo.setStatus(event);
        SingleLegOrder order = trade.getOrderRequest();
        // A trade without an order gives a null order id.
        tmo.setOrderId(order != null ? order.get_id() : null);
        tmo.setCurrencyPair(trade.getCurrencyPairName());
        tmo.setTradingParty(trade.getTradingParty() != null ? trade.getTradingParty().getShortName() : null);
        tmo.setDealtAmount(trade.getDealtAmount());
        tmo.setRate(trade.getSpotRate());
        tmo.setExecutionTime(trade.getExecutionTime());
        SingleLegOrderMatch match = trade.getMatchEvent();
        // A trade without a match event gives no market snapshot.
        tmo.setMarketSnapshot(match != null ? match.getMarketSnapshot() : null);
        tmo.setReason(reason);
    }
}
