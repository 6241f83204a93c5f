/*
 * Handles the installer status broadcasts for one session: it logs each status, shows the
 * installer's confirmation on a pending user action, and unregisters itself once a final status
 * arrives.
 */
package app.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

public final class InstallStatusReceiver extends BroadcastReceiver {

    public final PackageInstaller installer;

    public final int sessionId;

    public InstallStatusReceiver(PackageInstaller packageInstaller, int sessionId) {
        this.installer = packageInstaller;
        this.sessionId = sessionId;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // A missing status extra reads as STATUS_FAILURE, so it is only logged and the session is
        // left alone.
        int intExtra = intent.getIntExtra("android.content.pm.extra.STATUS",
            PackageInstaller.STATUS_FAILURE);
        Log.i("AcmeReviewUpdate", "installer_status=" + intExtra);
        // STATUS_PENDING_USER_ACTION starts the installer's confirmation; the final status follows.
        if (intExtra == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        // Unregistering inside onReceive ignores broadcasts after the final status.
        context.unregisterReceiver(this);
    }
}
