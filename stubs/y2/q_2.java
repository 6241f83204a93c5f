/*
 * Plain stand-in for the Flutter embedding's method channel, which is not served: a name on a
 * messenger, with one handler for incoming calls.
 */
package y2;

import W1.c_2;

public final class q_2 {
    public final c_2 messenger;

    public final String name;

    public q_2(c_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void b(o_2 handler) {
        messenger.handlers.put(name, handler);
    }

    /** Sends a call to the Dart side; here the messenger keeps it, and no reply comes. */
    public void a(String method, Object arguments, p_2 callback) {
        messenger.sent.add(new n_2(method, arguments));
    }
}
