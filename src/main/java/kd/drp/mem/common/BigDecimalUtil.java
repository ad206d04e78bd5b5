/*
 * Does BigDecimal arithmetic on values that may be BigDecimal, integer types or text. Each operand
 * is converted by toBigDecimal before the operation.
 */
package kd.drp.mem.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Arithmetic on field values of any numeric form; null (or blank text) counts as zero. */
public class BigDecimalUtil {

    public static BigDecimal addObject(Object a, Object b) {
        return toBigDecimal(a).add(toBigDecimal(b));
    }

    public static BigDecimal subtractObject(Object a, Object b) {
        return toBigDecimal(a).subtract(toBigDecimal(b));
    }

    public static BigDecimal multiplyObject(Object a, Object b, int scale) {
        // Only the product is rounded. For example, 2.345 times 1 at scale 2 gives 2.35 with
        // HALF_UP, while sums and differences keep their full scale.
        return toBigDecimal(a).multiply(toBigDecimal(b)).setScale(scale, RoundingMode.HALF_UP);
    }

    private static BigDecimal toBigDecimal(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        // Integer types convert exactly through their long value. Anything else goes through its
        // text, so a Double 0.1 gives exactly 0.1, and text that is not a number throws
        // NumberFormatException.
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        String text = value.toString().trim();
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }
}
