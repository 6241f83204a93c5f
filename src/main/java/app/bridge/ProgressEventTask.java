/*
 * Runnable holding one download progress report, bytes received and an optional total that may be
 * null and is passed through as given, sent as a progress call on the manager's channel when run.
 */
package app.bridge;

import M2.p_2;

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
        this.manager.channel.a("progress", p_2.b(new L2.c_2("received", Long.valueOf(this.received)), new L2.c_2("total", this.total)), null);
    }
}
