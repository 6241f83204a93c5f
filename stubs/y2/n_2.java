/*
 * Plain stand-in for the Flutter embedding's method call: the method name (a) and its arguments,
 * a map read by key with a(key).
 */
package y2;

import java.util.Map;

public final class n_2 {
    public final String a;

    public final Object arguments;

    public n_2(String method, Object arguments) {
        this.a = method;
        this.arguments = arguments;
    }

    public Object a(String key) {
        return arguments instanceof Map ? ((Map<?, ?>) arguments).get(key) : null;
    }
}
