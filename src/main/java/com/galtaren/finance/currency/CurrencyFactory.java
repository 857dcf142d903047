package com.galtaren.finance.currency;

import com.galtaren.persistence.cache.ReferenceDataCacheC;

public class CurrencyFactory {

    /**
     * The currency with the ISO code, or null.
     */
    public static Currency getCurrency(String name) {
        // Keyed by CurrencyC, so only entities cached under that class are found.
        return ReferenceDataCacheC.getInstance().getEntity(CurrencyC.class, name);
    }
}
