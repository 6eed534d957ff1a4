/*
 * Fixed-point decimal helpers, where a value is held as a long plus a scale. N1 to N9 name the
 * scales and D1 to D9 are the matching powers of ten, so Dn = 10^n.
 */
package com.el.edp.util;

import java.math.BigDecimal;

public abstract class EdpDecUtil {

    public static final int N1 = 1;
    public static final int N2 = 2;
    public static final int N3 = 3;
    public static final int N4 = 4;
    public static final int N5 = 5;
    public static final int N6 = 6;
    public static final int N7 = 7;
    public static final int N8 = 8;
    public static final int N9 = 9;

    public static final long D1 = 10;
    public static final long D2 = 100;
    public static final long D3 = 1000;
    public static final long D4 = 10000;
    public static final long D5 = 100000;
    public static final long D6 = 1000000;
    public static final long D7 = 10000000;
    public static final long D8 = 100000000;
    public static final long D9 = 1000000000;

    /**
     * Divides exactly as BigDecimal and rounds half up to a whole number: 7 / 2 = 3.5 gives 4, and
     * -7 / 2 gives -4. A zero divisor throws ArithmeticException.
     */
    public static long divideAndRound(long decValue1, long decValue2) {
        return BigDecimal.valueOf(decValue1)
                .divide(BigDecimal.valueOf(decValue2), 0, BigDecimal.ROUND_HALF_UP)
                .longValue();
    }

    public static BigDecimal scale(long decValue, int decScale) {
        return BigDecimal.valueOf(decValue, decScale);
    }

    /**
     * Rounds half up when fewer places are wanted: 12345 at scale 2 shown to 1 place goes from
     * 123.45 to 123.5. When more places are wanted it pads zeros (123.4500), which never needs
     * rounding.
     */
    public static BigDecimal scaleAndRound(long decValue, int decScale, int dpScale) {
        BigDecimal val = scale(decValue, decScale);
        if (dpScale < decScale) {
            val = val.setScale(dpScale, BigDecimal.ROUND_HALF_UP);
        } else if (dpScale > decScale) {
            val = val.setScale(dpScale, BigDecimal.ROUND_UNNECESSARY);
        }
        return val;
    }

    /**
     * Rounds to a whole number: 12350 at scale 2 is 123.50, which becomes 124.
     */
    public static long scaleAndRound(long decValue, int decScale) {
        return scaleAndRound(decValue, decScale, 0).longValue();
    }

}
