/*
 * Plain stand-in for the Flutter engine's binary messenger, which is not served: it keeps one
 * handler per channel name, lets a caller send a method call to a channel and read the reply, and
 * keeps the calls that the app sends out (there is no Dart side to receive them).
 */
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    public final Map<String, MethodChannel.MethodCallHandler> handlers = new LinkedHashMap<>();

    public final List<MethodCall> sent = new ArrayList<>();

    public Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    /** The reply to one call: filled once the handler answers, on whichever thread it does. */
    public static final class Reply implements MethodChannel.Result {
        public volatile boolean answered;

        public volatile boolean notImplemented;

        public volatile Object result;

        public volatile String errorCode;

        @Override
        public void success(Object result) {
            this.result = result;
            answered = true;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.errorCode = errorCode;
            answered = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answered = true;
        }
    }
}
