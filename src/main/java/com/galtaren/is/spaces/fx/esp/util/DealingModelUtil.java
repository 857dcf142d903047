package com.galtaren.is.spaces.fx.esp.util;

import com.galtaren.finance.fx.FXRateBasis;

/**
 * Helpers on dealing model values.
 */
public class DealingModelUtil {

    /**
     * @return true if the rate basis quotes the pair the other way round, i.e. its base currency is
     * the pair's variable currency
     */
    public static boolean isRateInverted(FXRateBasis rateBasis, String variableCcyName) {
        // A null basis or base currency gives false. The comparison is case-sensitive, against the
        // base currency's short name.
        return rateBasis != null && rateBasis.getBaseCurrency() != null
                && rateBasis.getBaseCurrency().getShortName().equals(variableCcyName);
    }
}
