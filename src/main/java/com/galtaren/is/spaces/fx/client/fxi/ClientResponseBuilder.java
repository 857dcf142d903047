package com.galtaren.is.spaces.fx.client.fxi;

import com.galtaren.finance.dealing.Deal;
import com.galtaren.finance.dealing.fx.FXDealLeg;
import com.galtaren.finance.dealing.fx.FXSingleLegDeal;
import com.galtaren.finance.dealing.fx.FXSingleLegOrderC;
import com.galtaren.persistence.Entity;

import java.util.Map;

/**
 * Puts the values of chief dealer orders and deals into the data map of a client message, under
 * the names that {@link com.galtaren.is.common.query.ClientDataQueryHelper} reads. Null values are
 * left out.
 */
public class ClientResponseBuilder {
    /**
     * One shared instance; the builder keeps no state between calls.
     */
    private static final ClientResponseBuilder INSTANCE = new ClientResponseBuilder();

    public static ClientResponseBuilder getInstance() {
        return INSTANCE;
    }

    /**
     * The order's side: its leg's accepted bid/offer mode, 0 buying and 2 selling (the maker order
     * has the mode flipped).
     */
    public void updateData(FXSingleLegOrderC order, Map<String, Object> data) {
        FXDealLeg leg = order.getFXDealLeg();
        put(data, "OrderId", order.getOrderId());
        put(data, "ISOrderId", order.get_id());
        put(data, "ClientReferenceId", order.getClientReferenceId());
        put(data, "Organization", order.getCounterpartyAOrg());
        put(data, "User", order.getUser());
        put(data, "OrderType", order.getOrderType());
        put(data, "TimeInForce", order.getExpirationClassification());
        put(data, "OrderStatus", order.getState());
        put(data, "OrderAmount", order.getAmount());
        put(data, "OrderExcnStrategy", order.getExecutionStrategy());
        put(data, "FilledAmount", order.getFilledAmount());
        // Always put, even with nothing filled. For example, 1000000 ordered and 400000 filled
        // gives 600000.
        put(data, "UnFilledAmount", order.getAmount() - order.getFilledAmount());
        put(data, "AvgFillPrice", order.getAverageRate());
        // An order without a leg gets no currency pair, side, dealt currency or leg rates and
        // amounts.
        if (leg != null) {
            // Any mode other than 0 is reported as Sell.
            putLeg(data, leg, leg.getAcceptedBidOfferMode() == 0);
            put(data, "OrderRate", leg.getRate());
            put(data, "OrigOrderRate", leg.getOriginalOrderRate());
            put(data, "OrigOrderAmount", leg.getOriginalOrderAmount());
        }
    }

    /**
     * The deal's side: its leg's accepted bid/offer mode, 2 (offer accepted) buying and 0 selling
     * (the maker deal has the mode flipped).
     *
     * @param isTrade true to report the deal's trade ids as well as its order id
     */
    public void updateData(Deal deal, Map<String, Object> data, boolean isTrade) {
        // Trade ids go in only for trades; an order's deal reports its order id alone.
        if (isTrade) {
            put(data, "TradeId", deal.getTransactionId());
            put(data, "CptyBTradeId", deal.getCounterpartyBTradeId());
        }
        put(data, "OrderId", deal.getOrderId());
        // Without counterparty A, no Organization entry is put.
        put(data, "Organization", deal.getCounterpartyA() == null ? null : deal.getCounterpartyA().getOrganization());
        put(data, "CounterpartyA", deal.getCounterpartyA());
        put(data, "CounterpartyB", deal.getCounterpartyB());
        put(data, "User", deal.getUser());
        put(data, "TradeStatus", deal.getState());
        put(data, "TradeDate", deal.getTradeDate());
        // The timestamp's getTime value, or nothing when there is no execution timestamp.
        put(data, "ExecutionTime", deal.getExecutionTimestamp() == null ? null : deal.getExecutionTimestamp().getTime());
        put(data, "MaskedLP", deal.getMaskedLP());
        put(data, "RejectReason", deal.getRejectReason());
        // Only single-leg deals carry a leg. Other deals get no currency pair, side, amounts, rate
        // or value date.
        FXDealLeg leg = deal instanceof FXSingleLegDeal ? ((FXSingleLegDeal) deal).getFXDealLeg() : null;
        if (leg != null) {
            // Any mode other than 2 is reported as Sell.
            putLeg(data, leg, leg.getAcceptedBidOfferMode() == 2);
            put(data, "Currency1Amount", leg.getCurrency1Amount());
            put(data, "Currency2Amount", leg.getCurrency2Amount());
            put(data, "Rate", leg.getRate());
            put(data, "ValueDate", leg.getValueDate());
        }
    }

    private static void putLeg(Map<String, Object> data, FXDealLeg leg, boolean buying) {
        put(data, "CurrencyPair", leg.getCurrencyPair());
        put(data, "BuySell", buying ? "Buy" : "Sell");
        // The dealt currency is currency 1 or currency 2, as the leg marks it.
        put(data, "DealtCurrency", leg.isDealtCurrency1() ? leg.getCurrency1() : leg.getCurrency2());
    }

    /**
     * A null value does not remove an entry already in the map under that name. Entities are
     * stored as their short name, other values as they are.
     */
    private static void put(Map<String, Object> data, String name, Object value) {
        if (value != null) {
            data.put(name, value instanceof Entity ? ((Entity) value).getShortName() : value);
        }
    }
}
