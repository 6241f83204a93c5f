/*
 * Plain stand-in for the Flutter engine, which is not served: it holds only the binary messenger
 * (c.h) that the app's method channels are registered on.
 */
package p2;

public final class c_2 {
    public final DartExecutor c = new DartExecutor();

    public static final class DartExecutor {
        public final W1.c_2 h = new W1.c_2();
    }
}
