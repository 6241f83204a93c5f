/*
 * Stand-in under a short name for AndroidX's handler executor: runs each task on the handler's
 * thread, handed on to androidx.core.os.ExecutorCompat.
 */
package A;

import android.os.Handler;

import androidx.core.os.ExecutorCompat;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
    private final Executor executor;

    public MainThreadExecutor(Handler handler) {
        this.executor = ExecutorCompat.create(handler);
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
