/*
 * Posted after the cache age for a shared document's folder: deletes the folder and what it
 * holds. The int is the task's kind as the caller passes it.
 */
package app.bridge;

import java.io.File;

import kotlin.io.FilesKt;

public final class DeleteFolderTask implements Runnable {
    public final int kind;

    public final File directory;

    public DeleteFolderTask(int kind, File directory) {
        this.kind = kind;
        this.directory = directory;
    }

    @Override
    public final void run() {
        FilesKt.deleteRecursively(this.directory);
    }
}
