package it.brasabex.mobipos_order.utils;

import java.math.BigDecimal;

/**
 * Rounding of decimal amounts and quantities.
 */
public class Precision {

    private Precision() {
    }

    /**
     * Rounds x to scale decimals with roundingMethod, one of the BigDecimal.ROUND_* constants
     * (callers pass BigDecimal.ROUND_HALF_UP). The decimal text of x is rounded,
     * not its binary value, so 2.675 at scale 2 half up gives 2.68.
     */
    @SuppressWarnings("deprecation")
    public static double round(double x, int scale, int roundingMethod) {
        return new BigDecimal(Double.toString(x)).setScale(scale, roundingMethod).doubleValue();
    }
}
