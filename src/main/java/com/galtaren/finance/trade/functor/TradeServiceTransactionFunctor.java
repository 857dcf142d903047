package com.galtaren.finance.trade.functor;

import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.facade.TradeStateFacade;

/**
 * Trade service actions done on a trade registered in the open transaction.
 */
public class TradeServiceTransactionFunctor {

    /**
     * The trade's "TradeStateFacade" facade must be a TradeStateFacade, or a ClassCastException is
     * thrown.
     */
    public static void verifyTrade(Trade trade) {
        ((TradeStateFacade) trade.getFacade("TradeStateFacade")).setVerified();
    }

    public static void cancelTrade(Trade trade) {
        ((TradeStateFacade) trade.getFacade("TradeStateFacade")).setCancelled();
    }
}
