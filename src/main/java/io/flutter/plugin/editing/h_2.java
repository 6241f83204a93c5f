/*
 * Builds MainActivity's two notification channels, with the ids, importances and names that
 * SpiderFirebaseMessagingService gives them, and sets one option each: o (important only) and D
 * (updates only) the vibration, A (both) private lock-screen visibility as the notifications
 * have. n() is PlatformApiHelper.doNothing().
 */
package io.flutter.plugin.editing;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import app.bridge.PlatformApiHelper;

public final class h_2 {
    public static void n() {
        PlatformApiHelper.doNothing();
    }

    public static NotificationChannel a() {
        return PlatformApiHelper.newNotificationChannel(NotificationManager.IMPORTANCE_HIGH,
            "spider_important_v1", "ACME COUNSEL \u2014 Important");
    }

    public static NotificationChannel z() {
        return PlatformApiHelper.newNotificationChannel(NotificationManager.IMPORTANCE_DEFAULT,
            "spider_updates_v1", "ACME COUNSEL \u2014 Updates");
    }

    public static void o(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void D(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void A(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    }
}
