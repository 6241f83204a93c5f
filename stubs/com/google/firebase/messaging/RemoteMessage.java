/*
 * Plain stand-in for Firebase messaging's remote message, read from the push Intent's extras:
 * getNotification() the notification part or null, getMessageId(), and getPriority() (1 high,
 * 2 normal, 0 unknown).
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public final class RemoteMessage {
    public final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }

    public Notification getNotification() {
        Notification notification = new Notification(data.getString("gcm.n.title"),
            data.getString("gcm.n.body"), data.getString("gcm.n.tag"),
            data.getString("gcm.n.android_channel_id"));
        return notification.title == null && notification.body == null && notification.tag == null
            && notification.channelId == null ? null : notification;
    }

    public String getMessageId() {
        return data.getString("google.message_id");
    }

    public int getPriority() {
        String priority = data.getString("google.priority");
        return "high".equals(priority) ? 1 : "normal".equals(priority) ? 2 : 0;
    }

    /** The message's notification part. */
    public static final class Notification {
        /**
         * This stub keeps only four notification fields, while the real Firebase class also
         * exposes others such as the image URL, icon and sound.
         */
        private final String title;

        private final String body;

        private final String tag;

        private final String channelId;

        Notification(String title, String body, String tag, String channelId) {
            this.title = title;
            this.body = body;
            this.tag = tag;
            this.channelId = channelId;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getTag() {
            return tag;
        }

        public String getChannelId() {
            return channelId;
        }
    }
}
