/*
 * Plain stand-in for the Flutter engine's binary messenger, which is not served: it keeps one
 * handler per channel name, lets a caller send a method call to a channel and read the reply, and
 * keeps the calls that the app sends out (there is no Dart side to receive them).
 */
package W1;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import y2.n_2;
import y2.o_2;

public class c_2 {
    public final Map<String, o_2> handlers = new LinkedHashMap<>();

    public final List<n_2> sent = new ArrayList<>();

    public Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        handlers.get(channel).onMethodCall(new n_2(method, arguments), reply);
        return reply;
    }

    /** The reply to one call: filled once the handler answers, on whichever thread it does. */
    public static final class Reply implements x2.h_2 {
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
