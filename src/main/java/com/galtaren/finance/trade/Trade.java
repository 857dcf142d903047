package com.galtaren.finance.trade;

import com.galtaren.persistence.Entity;

import java.util.Collection;

/**
 * A persistent trade record.
 */
public interface Trade extends Entity {

    String getTransactionID();

    /**
     * @return the facade of that name (e.g. "TradeStateFacade") working on this trade
     */
    Object getFacade(String name);

    /**
     * FXSingleLegC returns its live list, so changes made through it stay on the trade.
     */
    Collection<CptyTrade> getCptyTrades();

    /**
     * Sets the counterparty trade currently looked at (not stored).
     */
    void setCptyTrade(CptyTrade cptyTrade);

    /**
     * Null in FXSingleLegC until setNettedTrades is called.
     */
    Collection<Trade> getNettedTrades();

    void setNettedTrades(Collection<Trade> nettedTrades);

    TradeClassification getTradeClassification();

    boolean isWarmUpObject();
}
