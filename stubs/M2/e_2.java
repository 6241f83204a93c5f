/*
 * Stand-in under a short name for Kotlin's toList, drop(1) and toSet on an Iterable, handed on to
 * kotlin-stdlib.
 */
package M2;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public final class e_2 {
    public static <T> List<T> h(Iterable<T> items) {
        return CollectionsKt.toList(items);
    }

    public static <T> List<T> e(Iterable<T> items) {
        return CollectionsKt.drop(items, 1);
    }

    public static <T> Set<T> j(Iterable<T> items) {
        return CollectionsKt.toSet(items);
    }
}
