package com.galtaren.is.finance.currency;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;

public class CurrencyService {

    /**
     * The currency with the ISO code, or null.
     */
    public static Currency getCurrency(String name) {
        // The lookup is fully delegated; the code is passed on unchanged.
        return CurrencyFactory.getCurrency(name);
    }
}
