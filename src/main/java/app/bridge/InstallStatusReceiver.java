/*
 * Handles one installer status broadcast for one session: it logs the status, abandons the session
 * on status -1, then unregisters itself so later broadcasts are ignored.
 */
package app.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.util.Log;

import W2.Intrinsics;

public final class InstallStatusReceiver extends BroadcastReceiver {

    public final PackageInstaller installer;

    public final int sessionId;

    public InstallStatusReceiver(PackageInstaller packageInstaller, int sessionId) {
        this.installer = packageInstaller;
        this.sessionId = sessionId;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.e(context, "context");
        Intrinsics.e(intent, "intent");
        // A missing status extra reads as 1, PackageInstaller.STATUS_FAILURE, so it is only logged
        // and the session is left alone.
        int intExtra = intent.getIntExtra("android.content.pm.extra.STATUS", 1);
        Log.i("AcmeReviewUpdate", "installer_status=" + intExtra);
        // STATUS_PENDING_USER_ACTION abandons the session
        if (intExtra == -1) {
            this.installer.abandonSession(this.sessionId);
        }
        // Unregistering inside onReceive makes the receiver one-shot whatever status arrived.
        context.unregisterReceiver(this);
    }
}
