/*
 * Handles the "spider/app_updates" channel for a ReviewUpdateManager. trustReviewCertificate
 * {certificate} makes the review server's base64 DER certificate the only trusted one for
 * downloads (sslContext). downloadUpdate {url, sha256, size, version_code} is refused with
 * update_busy while a download runs; otherwise it sets busy and runs an ApkDownloader on its own
 * thread, which answers with ResultPost's code and reports progress over the channel.
 * installUpdate {sha256, size, version_code} checks the downloaded APK with prepareApk and answers
 * installApk's status string. Any other method answers notImplemented. The int is the handler's
 * kind as the caller passes it.
 */
package callbacks;

import app.bridge.ApkDownloader;
import app.bridge.ReviewUpdateManager;

import kotlin.jvm.internal.Intrinsics;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class ChannelCallbacks implements MethodChannel.MethodCallHandler {
    public final int kind;

    public final ReviewUpdateManager manager;

    public ChannelCallbacks(int kind, ReviewUpdateManager manager) {
        this.kind = kind;
        this.manager = manager;
    }

    // Numbers arrive as Integer or Long depending on their size
    private static Long longArgument(MethodCall call, String key) {
        Object value = call.argument(key);
        return value instanceof Number ? ((Number) value).longValue() : null;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        String method = call.method;
        if (Intrinsics.areEqual(method, "trustReviewCertificate")) {
            try {
                this.manager.sslContext = ReviewUpdateManager.sslContextForCertificate(
                    (String) call.argument("certificate"));
                result.success(null);
            } catch (Exception e) {
                result.error("invalid_certificate", "Certificate could not be trusted", null);
            }
        } else if (Intrinsics.areEqual(method, "downloadUpdate")) {
            if (!this.manager.busy.compareAndSet(false, true)) {
                result.error("update_busy", "An update download is running", null);
                return;
            }
            new Thread(new ApkDownloader((String) call.argument("url"),
                (String) call.argument("sha256"), longArgument(call, "size"),
                longArgument(call, "version_code"), this.manager, result)).start();
        } else if (Intrinsics.areEqual(method, "installUpdate")) {
            try {
                result.success(this.manager.installApk(this.manager.prepareApk(
                    (String) call.argument("sha256"), longArgument(call, "version_code"),
                    longArgument(call, "size"))));
            } catch (Exception e) {
                result.error("install_failed", "Update could not be installed", null);
            }
        } else {
            result.notImplemented();
        }
    }
}
