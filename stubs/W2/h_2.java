/*
 * Stand-in under a short name for Kotlin's equality check: a(first, second) is inherited from
 * kotlin.Intrinsics.
 */
package W2;

public final class h_2 extends kotlin.Intrinsics {
}
