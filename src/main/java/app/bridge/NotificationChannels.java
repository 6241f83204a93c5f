/*
 * Builds MainActivity's two notification channels, with the ids, importances and names that
 * SpiderFirebaseMessagingService gives them, and sets one option each: enableVibration (important
 * only), disableVibration (updates only) and makeLockscreenPrivate (both), private lock-screen
 * visibility as the notifications have.
 */
package app.bridge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class NotificationChannels {
    public static NotificationChannel importantChannel() {
        return PlatformApiHelper.newNotificationChannel(NotificationManager.IMPORTANCE_HIGH,
            "spider_important_v1", "ACME COUNSEL \u2014 Important");
    }

    public static NotificationChannel updatesChannel() {
        return PlatformApiHelper.newNotificationChannel(NotificationManager.IMPORTANCE_DEFAULT,
            "spider_updates_v1", "ACME COUNSEL \u2014 Updates");
    }

    public static void enableVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void disableVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void makeLockscreenPrivate(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    }
}
