/*
 * Rounds half-up using the double's decimal string, so 2.675 at two places gives 2.68.
 */
package app.calc;

import java.math.BigDecimal;
import java.math.RoundingMode;

public abstract class NumberUtils {
    public static double round(Double input, int decimalPlaces) {
        return new BigDecimal(Double.toString(input)).divide(new BigDecimal(1), decimalPlaces, RoundingMode.HALF_UP).doubleValue();
    }
}
