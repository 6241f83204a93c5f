/*
 * Stand-in under a short name for Kotlin's Pair: a key and a value that M2.p_2.b puts in a map.
 */
package L2;

public final class c_2 {
    public final Object a;

    public final Object b;

    public c_2(Object first, Object second) {
        this.a = first;
        this.b = second;
    }
}
