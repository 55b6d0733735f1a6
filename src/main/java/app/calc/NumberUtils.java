package app.calc;

import java.math.BigDecimal;

public abstract class NumberUtils {
    // Rounding mode 4 is ROUND_HALF_UP
    public static double round(Double input, int decimalPlaces) {
        // Going through Double.toString keeps 2.675 as 2.675, so HALF_UP gives 2.68.
        return new BigDecimal(Double.toString(input)).divide(new BigDecimal(1), decimalPlaces, 4).doubleValue();
    }
}
