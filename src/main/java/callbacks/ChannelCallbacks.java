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

import y2.n_2;
import y2.o_2;
import y2.p_2;

public final class ChannelCallbacks implements o_2 {
    public final int kind;

    public final ReviewUpdateManager manager;

    public ChannelCallbacks(int kind, Object manager) {
        this.kind = kind;
        this.manager = (ReviewUpdateManager) manager;
    }

    // Numbers arrive as Integer or Long depending on their size
    private static Long longArgument(n_2 call, String key) {
        Object value = call.a(key);
        return value instanceof Number ? ((Number) value).longValue() : null;
    }

    @Override
    public final void onMethodCall(n_2 call, p_2 result) {
        Intrinsics.checkNotNullParameter(call, "call");
        x2.h_2 callback = (x2.h_2) result;
        String method = call.a;
        if (Intrinsics.areEqual(method, "trustReviewCertificate")) {
            try {
                this.manager.sslContext =
                    ReviewUpdateManager.sslContextForCertificate((String) call.a("certificate"));
                callback.success(null);
            } catch (Exception e) {
                callback.error("invalid_certificate", "Certificate could not be trusted", null);
            }
        } else if (Intrinsics.areEqual(method, "downloadUpdate")) {
            if (!this.manager.busy.compareAndSet(false, true)) {
                callback.error("update_busy", "An update download is running", null);
                return;
            }
            new Thread(new ApkDownloader((String) call.a("url"), (String) call.a("sha256"),
                longArgument(call, "size"), longArgument(call, "version_code"), this.manager,
                callback)).start();
        } else if (Intrinsics.areEqual(method, "installUpdate")) {
            try {
                callback.success(this.manager.installApk(this.manager.prepareApk(
                    (String) call.a("sha256"), longArgument(call, "version_code"),
                    longArgument(call, "size"))));
            } catch (Exception e) {
                callback.error("install_failed", "Update could not be installed", null);
            }
        } else {
            callback.notImplemented();
        }
    }
}
