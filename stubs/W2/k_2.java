/*
 * Stand-in under a short name for Kotlin's boolean holder (kotlin.jvm.internal.Ref.BooleanRef):
 * one mutable flag that lambdas and listeners share.
 */
package W2;

public final class k_2 {
    public boolean b;
}
