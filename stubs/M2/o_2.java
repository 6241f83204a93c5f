/*
 * Stand-in under a short name for Kotlin's empty set.
 */
package M2;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class o_2 {
    public static final Set b = SetsKt.emptySet();
}
