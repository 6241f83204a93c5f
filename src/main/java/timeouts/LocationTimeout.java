/*
 * Ends a location request that got no answer within its timeout: unless the request was already
 * settled (state.element), it marks it settled, cancels the request and answers "location_timeout".
 */
package timeouts;

import androidx.core.os.CancellationSignal;

import kotlin.jvm.internal.Ref;

import io.flutter.plugin.common.MethodChannel;

public final class LocationTimeout implements Runnable {
    public final Ref.BooleanRef state;

    public final CancellationSignal signal;

    public final MethodChannel.Result callback;

    public final int kind;

    public LocationTimeout(Ref.BooleanRef state, CancellationSignal signal, MethodChannel.Result callback,
            int kind) {
        this.state = state;
        this.signal = signal;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.state.element) {
            return;
        }
        this.state.element = true;
        this.signal.cancel();
        this.callback.error("location_timeout", null, null);
    }
}
