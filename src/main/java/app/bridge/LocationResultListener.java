/*
 * Handles a location result once and reports it to a callback, either as a
 * latitude/longitude/accuracy map or as "location_unavailable". The first call sets
 * state.element, and any later call returns at once. It also removes the pending timeout task from the helper's
 * handler.
 */
package app.bridge;

import android.location.Location;
import android.os.SystemClock;

import androidx.core.util.Consumer;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Ref;

import timeouts.LocationTimeout;

import io.flutter.plugin.common.MethodChannel;

public final class LocationResultListener implements Consumer<Location> {
    public final Ref.BooleanRef state;

    public final LocationHelper helper;

    public final LocationTimeout timeoutTask;

    public final MethodChannel.Result callback;

    public LocationResultListener(Ref.BooleanRef state, LocationHelper helper, LocationTimeout timeoutTask, MethodChannel.Result callback) {
        this.state = state;
        this.helper = helper;
        this.timeoutTask = timeoutTask;
        this.callback = callback;
    }

    @Override
    public final void accept(Location location) {
        Ref.BooleanRef state = this.state;
        if (state.element) {
            return;
        }
        state.element = true;
        this.helper.handler.removeCallbacks(this.timeoutTask);
        // A fix passes only if it is non-null, not from a mock provider, and reports an accuracy
        // above 0 and at most 300 m. So 250 m passes, while 0 m and 301 m fail.
        boolean accepted = (location != null && !location.isFromMockProvider()) && location.hasAccuracy() &&
            !(location.getAccuracy() <= 0.0F) && !(location.getAccuracy() > 300.0F);
        // The fix must be at most 60 seconds old on the elapsed-realtime clock. A fix taken 61 s
        // ago is reported as unavailable.
        boolean fresh = accepted && (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) <= 60_000_000_000L;
        if (!fresh) {
            this.callback.error("location_unavailable", null, null);
            return;
        }
        // accuracy_m is the float accuracy widened to Double, so all three values reach the
        // callback with the same type.
        this.callback.success(MapsKt.mapOf(
            new Pair<>("latitude", Double.valueOf(location.getLatitude())),
            new Pair<>("longitude", Double.valueOf(location.getLongitude())),
            new Pair<>("accuracy_m", Double.valueOf(location.getAccuracy()))
        ));
    }
}
