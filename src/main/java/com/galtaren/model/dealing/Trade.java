package com.galtaren.model.dealing;

/** A trade; {@link SingleLegTrade} is the kind the servers write. */
public class Trade extends DealingModel {
    /** Trade date, milliseconds since the epoch. */
    private long tradeDate;

    /**
     * Reads 0 when the date was never set.
     */
    public long getTradeDate() {
        return tradeDate;
    }
}
