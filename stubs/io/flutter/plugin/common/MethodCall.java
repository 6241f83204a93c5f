/*
 * Plain stand-in for the Flutter embedding's method call: the method name and its arguments, a
 * map read by key with argument(key).
 */
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;

    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public Object argument(String key) {
        return arguments instanceof Map ? ((Map<?, ?>) arguments).get(key) : null;
    }
}
