/*
 * Stand-in under a short name for Kotlin's string helpers isBlank, take and indexOf, handed on to
 * kotlin-stdlib.
 */
package d3;

import kotlin.text.StringsKt;

public final class b_2 {
    public static boolean d(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static String h(int count, String text) {
        return StringsKt.take(text, count);
    }

    public static int c(CharSequence text, String other, int startIndex, boolean ignoreCase) {
        return StringsKt.indexOf(text, other, startIndex, ignoreCase);
    }
}
