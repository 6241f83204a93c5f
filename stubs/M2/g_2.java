/*
 * Stand-in under a short name for Kotlin's collectionSizeOrDefault(10), the capacity that mapped
 * lists start with, handed on to kotlin-stdlib.
 */
package M2;

import kotlin.collections.CollectionsKt;

public final class g_2 {
    public static int c(Iterable<?> items) {
        return CollectionsKt.collectionSizeOrDefault(items, 10);
    }
}
