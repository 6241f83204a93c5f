/*
 * Intercepts incoming push intents and, when the message carries a notification part and the app
 * is not in the foreground (or the screen is locked), builds and posts its own notification
 * instead of leaving it to the base class. The base handler is still called every time, with
 * either the original intent or a copy carrying the gcm.n.noui extra once this class has handled
 * display. Duplicate ids are filtered through a static set shared by all instances and guarded by
 * synchronizing on it. Notifications go to one of two channels chosen from the message, and
 * tapping one reopens the app's launch activity with the push extras attached.
 */
package om.spiderlegal.mobiledev.spider_legal;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import app.bridge.NotificationChannels;
import app.bridge.PlatformApiHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SpiderFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Insertion-ordered, so iterating it starts at the oldest remembered id; static, so it
     * survives across service instances but not across process restarts.
     */
    public static final LinkedHashSet recentNotificationIds =
        new LinkedHashSet();

    @Override
    public final void handleIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        Bundle data = intent.getExtras();
        // Any other action, or a push with no extras, goes straight to the base handler untouched.
        if (!Intrinsics.areEqual(intent.getAction(),
               "com.google.android.c2dm.intent.RECEIVE") ||
            data == null) {
            super.handleIntent(intent);
            return;
        }

        KeyguardManager keyguard =
            getSystemService(KeyguardManager.class);
        // When the keyguard is locked the process scan is skipped, so active stays false and a
        // custom notification is built even if the app's process is in the foreground.
        boolean locked = keyguard != null && keyguard.isKeyguardLocked();
        boolean active = false;
        if (!locked) {
            ActivityManager am = getSystemService(ActivityManager.class);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> procs =
                    am.getRunningAppProcesses();
                if (procs != null) {
                    Iterator<ActivityManager.RunningAppProcessInfo> it =
                        procs.iterator();
                    while (it.hasNext()) {
                        ActivityManager.RunningAppProcessInfo info =
                            it.next();
                        // Only this process's own entry counts, and only at IMPORTANCE_FOREGROUND;
                        // a visible but lower-importance state leaves active false.
                        boolean isForeground =
                            info.pid == android.os.Process.myPid() &&
                            info.importance ==
                                ActivityManager.RunningAppProcessInfo
                                    .IMPORTANCE_FOREGROUND;
                        if (isForeground) {
                            active = true;
                            break;
                        }
                    }
                }
            }
        }
        // While the app is visible the default handling takes over
        if (active) {
            super.handleIntent(intent);
            return;
        }

        RemoteMessage msg = new RemoteMessage(data);
        RemoteMessage.Notification notification = msg.getNotification();
        boolean shown = false;
        // Messages without a notification part skip custom handling; a RuntimeException while
        // building also leaves shown false, so in both cases the base handler gets the original intent.
        if (notification != null) {
            try {
                shown = showNotification(msg, intent);
            } catch (RuntimeException e) {
                // fall back to the default handling
            }
        }
        if (shown) {
            Intent silent = new Intent(intent)
                .putExtra("gcm.n.noui", "1");
            Intrinsics.checkNotNullExpressionValue(silent, "putExtra(...)");
            super.handleIntent(silent);
        } else {
            super.handleIntent(intent);
        }
    }

    /**
     * Returns true when the message needs no further display (shown, duplicate or notifications
     * blocked) and false when the caller should pass the original intent on; an exception thrown
     * from here is treated by the caller as false.
     */
    public final boolean showNotification(RemoteMessage msg, Intent intent) {
        NotificationManager mgr = getSystemService(NotificationManager.class);
        if (mgr == null) {
            return false;
        }
        // The runtime POST_NOTIFICATIONS check applies only from API 33; on earlier versions only
        // the app-level enabled switch is consulted.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                checkSelfPermission(
                    "android.permission.POST_NOTIFICATIONS") !=
                    PackageManager.PERMISSION_GRANTED) ||
            !mgr.areNotificationsEnabled()) {
            return true; // notifications are blocked: report as handled so none is shown
        }
        RemoteMessage.Notification notification = msg.getNotification();
        if (notification == null) {
            return false;
        }
        Intent launch = getPackageManager()
            .getLaunchIntentForPackage(getPackageName());
        if (launch == null) {
            return false;
        }
        // Id fallback order is the message id, then the tag, then the current time in milliseconds
        // as text; time-based ids almost never repeat, so such messages are in effect never
        // deduplicated.
        String notificationId = msg.getMessageId();
        if (notificationId == null) {
            notificationId = notification.getTag();
            if (notificationId == null) {
                notificationId = String.valueOf(System.currentTimeMillis());
            }
        }
        // Skip ids already shown; only the latest 24 are remembered
        synchronized (recentNotificationIds) {
            if (recentNotificationIds.contains(notificationId)) {
                return true;
            }
            recentNotificationIds.add(notificationId);
            // Example: with 24 ids stored, adding a 25th makes the size 25, so the first id in
            // iteration order, the oldest, is removed and 24 remain. The empty check cannot
            // trigger here because an id was just added.
            if (recentNotificationIds.size() > 24) {
                Iterator<String> it =
                    recentNotificationIds.iterator();
                if (!it.hasNext()) {
                    throw new NoSuchElementException(
                        "Collection is empty.");
                }
                recentNotificationIds.remove(it.next());
            }
        }
        // CLEAR_TOP with SINGLE_TOP brings an existing launch activity back to the top instead of
        // stacking a new copy.
        launch.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            launch.putExtras(extras);
        }
        // Clearing the sign bit keeps the request code non-negative: a hashCode of -5 (0xFFFFFFFB)
        // becomes 0x7FFFFFFB = 2147483643. Different ids usually get separate PendingIntents,
        // while a repeated code has its extras replaced through FLAG_UPDATE_CURRENT.
        PendingIntent pending = PendingIntent.getActivity(
            this, notificationId.hashCode() & Integer.MAX_VALUE,
            launch,
            PendingIntent.FLAG_UPDATE_CURRENT |
                PendingIntent.FLAG_IMMUTABLE);
        // Only the exact channel value "spider_updates_v1" selects the updates channel at default
        // importance; any other value, null included, goes to the important channel at high
        // importance.
        boolean updates =
            Intrinsics.areEqual(notification.getChannelId(), "spider_updates_v1");
        String channel =
            updates ? "spider_updates_v1" : "spider_important_v1";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                PlatformApiHelper.newNotificationChannel(
                    updates
                        ? NotificationManager.IMPORTANCE_DEFAULT
                        : NotificationManager.IMPORTANCE_HIGH,
                    channel,
                    updates
                        ? "ACME COUNSEL \u2014 Updates"
                        : "ACME COUNSEL \u2014 Important");
            NotificationChannels.makeLockscreenPrivate(notificationChannel);
            mgr.createNotificationChannel(notificationChannel);
        }
        // Before API 26 there are no channels, so the builder is created without one and urgency
        // is set through setPriority further down.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? PlatformApiHelper.newNotificationBuilder(this, channel)
            : new Notification.Builder(this);

        // A missing title falls back to the app's fixed name and a missing body to empty text; the
        // body is read again for the expanded big-text style.
        String title = notification.getTitle();
        if (title == null) title = "ACME COUNSEL";
        Notification.Builder b2 = builder
            .setSmallIcon(
                android.graphics.drawable.Icon.createWithResource(
                    this, R.mipmap.ic_launcher))
            .setContentTitle(StringsKt.take(title, 120));
        String body = notification.getBody();
        if (body == null) body = "";
        Notification.Builder b3 = b2
            .setContentText(StringsKt.take(body, 500));
        Notification.BigTextStyle style = new Notification.BigTextStyle();
        String bodyText = notification.getBody();
        if (bodyText == null) bodyText = "";
        Notification.BigTextStyle bigText =
            style.bigText(StringsKt.take(bodyText, 500));
        // Private visibility hides the content on a secure lock screen, and auto-cancel removes
        // the notification once it is tapped.
        Notification.Builder built = b3.setStyle(bigText)
            .setContentIntent(pending)
            .setAutoCancel(true)
            .setVisibility(Notification.VISIBILITY_PRIVATE)
            .setColor(
                Color.rgb(155, 48, 64))
            .setCategory(Notification.CATEGORY_EVENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PlatformApiHelper.applySmallBadge(built);
        } else {
            built.setPriority(msg.getPriority() == 1
                   ? Notification.PRIORITY_HIGH
                   : Notification.PRIORITY_DEFAULT);
        }
        // The notification is keyed by tag with a fixed id of 0, so a later message with the same
        // tag replaces the earlier one rather than adding another.
        try {
            String tag = notification.getTag();
            if (tag == null) tag = notificationId;
            mgr.notify(tag, 0, built.build());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
