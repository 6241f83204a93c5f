/*
 * Stand-in under a short name for Kotlin's listOf(elements), handed on to kotlin-stdlib.
 */
package M2;

import java.util.List;

import kotlin.collections.ArraysKt;

public final class f {
    @SafeVarargs
    public static <T> List<T> b(T... elements) {
        return ArraysKt.asList(elements);
    }
}
