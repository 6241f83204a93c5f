/*
 * Stand-in under a short name for Kotlin's setOf(elements), handed on to kotlin-stdlib.
 */
package d1;

import java.util.Set;

import kotlin.collections.ArraysKt;

public final class H_2 {
    @SafeVarargs
    public static <T> Set<T> a(T... elements) {
        return ArraysKt.toSet(elements);
    }
}
