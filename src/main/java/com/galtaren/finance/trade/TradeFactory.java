/*
 * Creates counterparty trades, with each call returning a new CptyTrade instance.
 */
package com.galtaren.finance.trade;

public class TradeFactory {

    public static CptyTrade newCptyTrade() {
        return new CptyTrade();
    }
}
