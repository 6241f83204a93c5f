/*
 * Plain stand-in for the Flutter embedding's method call handler interface.
 */
package y2;

public interface o_2 {
    void onMethodCall(n_2 call, p_2 result);
}
