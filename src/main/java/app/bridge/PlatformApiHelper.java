/*
 * Static wrappers that each make one platform call: they build a notification builder, channel,
 * colour space or language range, or set one option on a builder or view passed in. No wrapper
 * keeps any state.
 */
package app.bridge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.graphics.ColorSpace;
import android.media.AudioTrack;

import java.util.Locale;

import io.flutter.embedding.android.FlutterView;

import om.spiderlegal.mobiledev.spider_legal.SpiderFirebaseMessagingService;

/** Thin wrappers around platform API calls. */
public abstract class PlatformApiHelper {
    public static Notification.Builder newNotificationBuilder(SpiderFirebaseMessagingService service, String channelId) {
        return new Notification.Builder(service, channelId);
    }

    public static NotificationChannel newNotificationChannel(
            int importance,
            String id,
            String name
    ) {
        // The wrapper takes importance first, but the constructor receives it last. Callers must
        // follow the wrapper's order.
        return new NotificationChannel(id, name, importance);
    }

    public static ColorSpace srgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static AudioTrack.Builder withLowLatencyMode(AudioTrack.Builder builder) {
        // Returns the same builder, so the call can be chained.
        return builder.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);
    }

    public static Locale.LanguageRange languageRange(String range) {
        return new Locale.LanguageRange(range);
    }

    public static void doNothing() {
    }

    public static void applySmallBadge(Notification.Builder builder) {
        // The setting takes effect only in notifications later built from this builder.
        builder.setBadgeIconType(Notification.BADGE_ICON_SMALL);
    }

    public static void markImportantForAutofill(FlutterView view) {
        view.setImportantForAutofill(FlutterView.IMPORTANT_FOR_AUTOFILL_YES);
    }
}
