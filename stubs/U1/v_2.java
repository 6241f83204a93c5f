/*
 * Plain stand-in for Firebase messaging's remote message, read from the push Intent's extras:
 * c() the notification part or null, b() the message id, d() the priority (1 high, 2 normal,
 * 0 unknown).
 */
package U1;

import android.os.Bundle;

public final class v_2 {
    public final Bundle data;

    public v_2(Bundle data) {
        this.data = data;
    }

    public u_2 c() {
        u_2 notification = new u_2(data.getString("gcm.n.title"), data.getString("gcm.n.body"),
            data.getString("gcm.n.tag"), data.getString("gcm.n.android_channel_id"));
        return notification.a == null && notification.d == null && notification.j == null
            && notification.m == null ? null : notification;
    }

    public String b() {
        return data.getString("google.message_id");
    }

    public int d() {
        String priority = data.getString("google.priority");
        return "high".equals(priority) ? 1 : "normal".equals(priority) ? 2 : 0;
    }
}
