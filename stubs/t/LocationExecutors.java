/*
 * Stand-in under a short name for AndroidX's main-thread executor of a context, handed on to
 * androidx.core.content.ContextCompat.
 */
package t;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.concurrent.Executor;

public final class LocationExecutors {
    public static Executor mainExecutor(Context context) {
        return ContextCompat.getMainExecutor(context);
    }
}
