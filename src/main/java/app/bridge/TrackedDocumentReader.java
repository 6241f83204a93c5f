/*
 * Reads a tracked document off the main thread for readTrackedDocument: resolves the handle
 * through MainActivity.resolveTrackedFile, hashes the file with SHA-256 and, on the main thread,
 * answers null when the hash equals known_sha, else {sha256, bytes}; a handle that does not
 * resolve or a file that can't be read answers document_read_failed. The int is the task's kind
 * as the caller passes it.
 */
package app.bridge;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import om.spiderlegal.mobiledev.spider_legal.MainActivity;

import io.flutter.plugin.common.MethodChannel;

public final class TrackedDocumentReader implements Runnable {
    public final MainActivity activity;

    public final String handle;

    public final MethodChannel.Result result;

    public final String knownSha;

    public final int kind;

    public TrackedDocumentReader(MainActivity activity, String handle, MethodChannel.Result result,
            String knownSha, int kind) {
        this.activity = activity;
        this.handle = handle;
        this.result = result;
        this.knownSha = knownSha;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            File file = this.activity.resolveTrackedFile(this.handle);
            String sha = ReviewUpdateManager.sha256Hex(file);
            if (sha.equals(this.knownSha)) {
                this.activity.runOnUiThread(() -> this.result.success(null));
                return;
            }
            Map<String, Object> document = MapsKt.mapOf(new Pair<String, Object>("sha256", sha),
                new Pair<String, Object>("bytes", Files.readAllBytes(file.toPath())));
            this.activity.runOnUiThread(() -> this.result.success(document));
        } catch (Exception e) {
            this.activity.runOnUiThread(() ->
                this.result.error("document_read_failed", "Document could not be read", null));
        }
    }
}
