/*
 * Runnable holding one download progress report, bytes received and an optional total that may be
 * null and is passed through as given, sent as a progress call on the manager's channel when run.
 */
package app.bridge;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class ProgressEventTask implements Runnable {
    public final Long total;

    public final long received;

    public final ReviewUpdateManager manager;

    public ProgressEventTask(ReviewUpdateManager manager, long received, Long total) {
        this.manager = manager;
        this.received = received;
        this.total = total;
    }

    // Reports download progress over the update channel
    @Override
    public final void run() {
        this.manager.channel.invokeMethod("progress", MapsKt.mapOf(new Pair<String, Long>("received", Long.valueOf(this.received)), new Pair<>("total", this.total)), null);
    }
}
