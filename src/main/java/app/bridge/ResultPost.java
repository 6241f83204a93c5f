/*
 * Answers an update download's callback with its outcome code on the thread that runs it (the UI
 * thread): 2 when the APK was downloaded and passed prepareApk, 3 when anything failed.
 */
package app.bridge;

import io.flutter.plugin.common.MethodChannel;

public final class ResultPost implements Runnable {
    public final MethodChannel.Result callback;

    public final int code;

    public ResultPost(MethodChannel.Result callback, int code) {
        this.callback = callback;
        this.code = code;
    }

    @Override
    public final void run() {
        this.callback.success(this.code);
    }
}
