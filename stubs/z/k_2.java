/*
 * Stand-in under a short name for AndroidX's single current-location request, handed on to
 * androidx.core.location.LocationManagerCompat.
 */
package z;

import android.location.LocationManager;

import androidx.core.location.LocationManagerCompat;
import androidx.core.os.CancellationSignal;

import java.util.concurrent.Executor;

import D.a_2;

public final class k_2 {
    public static void a(LocationManager manager, String provider, CancellationSignal signal,
            Executor executor, a_2 consumer) {
        LocationManagerCompat.getCurrentLocation(manager, provider, signal, executor, consumer::accept);
    }
}
