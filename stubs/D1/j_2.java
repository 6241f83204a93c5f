/*
 * Stand-in under a short name for Kotlin's string concatenation, handed on to kotlin-stdlib.
 */
package D1;

public final class j_2 {
    public static String k(String first, Object second) {
        return kotlin.jvm.internal.Intrinsics.stringPlus(first, second);
    }
}
