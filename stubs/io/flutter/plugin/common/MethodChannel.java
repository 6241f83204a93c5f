/*
 * Plain stand-in for the Flutter embedding's method channel, which is not served: a name on a
 * messenger, with one handler for incoming calls, and the handler and result interfaces.
 */
package io.flutter.plugin.common;

public final class MethodChannel {
    public final BinaryMessenger messenger;

    public final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.handlers.put(name, handler);
    }

    /** Sends a call to the Dart side; here the messenger keeps it, and no reply comes. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.sent.add(new MethodCall(method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
