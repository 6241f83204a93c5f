/*
 * Stand-in under a second short name for the same Kotlin checks as kotlin.Intrinsics, which it
 * inherits.
 */
package W2;

public final class Intrinsics extends kotlin.Intrinsics {
}
