/*
 * Stand-in under a short name for Kotlin's `value in range` on a LongRange.
 */
package d1;

import a3.c_2;

public final class d0_2 {
    public static boolean a(c_2 range, long value) {
        return range.a <= value && value <= range.b;
    }
}
