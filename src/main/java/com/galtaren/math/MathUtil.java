package com.galtaren.math;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtil {

    private MathUtil() {
    }

    /**
     * Rounds to precision decimal places. roundingType is one of the int constants of
     * {@link BigDecimal} (ROUND_UP 0, ROUND_DOWN 1, ROUND_CEILING 2, ROUND_FLOOR 3, ROUND_HALF_UP 4,
     * ROUND_HALF_DOWN 5, ROUND_HALF_EVEN 6); NaN and infinities are returned as they are.
     */
    public static double round(double value, int precision, int roundingType) {
        // BigDecimal has no NaN or infinity, so valueOf would throw for these values.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // BigDecimal.valueOf goes through Double.toString, so 2.675 rounds half up to 2.68, not to
        // 2.67 as its binary value would. A negative precision rounds left of the point:
        // round(1234.0, -2, 4) is 1200.0. An int that names no RoundingMode throws
        // IllegalArgumentException.
        return BigDecimal.valueOf(value).setScale(precision, RoundingMode.valueOf(roundingType)).doubleValue();
    }
}
