/*
 * Stand-in under a short name for Kotlin's LongRange: first, last (inclusive) and step.
 */
package a3;

public final class c_2 {
    public final long a;

    public final long b;

    public final long c;

    public c_2(long first, long last, long step) {
        this.a = first;
        this.b = last;
        this.c = step;
    }
}
