package com.galtaren.util;

import java.math.BigDecimal;
import java.math.MathContext;

public class MathUtilC {

    private MathUtilC() {
    }

    /**
     * Removes binary floating point noise by rounding to 15 significant digits, e.g.
     * 0.1 + 0.2 = 0.30000000000000004 becomes 0.3. NaN and infinities are returned as they are.
     */
    public static double correctFloatingPointsCalculationPrecision(double value) {
        // BigDecimal cannot hold NaN or infinity and would throw NumberFormatException.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // new BigDecimal(double) keeps the exact binary value, e.g. 0.3000000000000000444...;
        // rounding half up to 15 digits gives 0.300000000000000, hence 0.3.
        return new BigDecimal(value).round(new MathContext(15)).doubleValue();
    }
}
