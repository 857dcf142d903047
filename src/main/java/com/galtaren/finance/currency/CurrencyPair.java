/*
 * Currency pair entity named by its short name and holding its base and variable currencies as
 * set, with no check that they differ.
 */
package com.galtaren.finance.currency;

import com.galtaren.persistence.EntityC;

/**
 * A currency pair; its shortName is BASE/VARIABLE, e.g. EUR/USD.
 */
public class CurrencyPair extends EntityC {
    private Currency baseCurrency;
    private Currency variableCurrency;

    public String getName() {
        return getShortName();
    }

    public Currency getBaseCurrency() {
        return baseCurrency;
    }

    public Currency getVariableCurrency() {
        return variableCurrency;
    }
}
