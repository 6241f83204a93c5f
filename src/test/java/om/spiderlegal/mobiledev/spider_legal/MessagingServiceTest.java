/*
 * Feeds push messages to SpiderFirebaseMessagingService by starting it with a receive Intent and
 * then checks what the notification manager holds. A message with a title or body is posted,
 * tagged by its message id or else by gcm.n.tag, on the channel it names or on the important one.
 * A repeated message id, a message without title or body, and a message that arrives while the
 * process is in the foreground add no notification.
 */
package om.spiderlegal.mobiledev.spider_legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages arrive as the Intent that starts the messaging service. */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {
    private NotificationManager manager;

    private ActivityManager activityManager;

    @Before
    public void setUp() {
        // The set of recent ids is static and outlives each test, so it is emptied here; otherwise
        // an id seen in an earlier test would be dropped as a repeat.
        SpiderFirebaseMessagingService.recentNotificationIds.clear();
        // Posting a notification needs POST_NOTIFICATIONS granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // the app is in the background: in the foreground the messaging library shows the message
        activityManager = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        shadowOf(activityManager).setProcesses(List.of());
    }

    private static void push(String... keysAndValues) {
        // The extras carry the message's fields as the messaging library reads them from the
        // Intent, and startCommand hands that Intent to the service.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildService(SpiderFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void aMessageIsPostedOnTheImportantChannelAndOpensTheApp() {
        push("google.message_id", "m1", "gcm.n.title", "Hearing moved", "gcm.n.body", "Now at 10:00");
        // The notification is posted with the message id as its tag and 0 as its id.
        Notification posted = shadowOf(manager).getNotification("m1", 0);
        assertEquals("spider_important_v1", posted.getChannelId());
        assertEquals("Hearing moved", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Now at 10:00", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping it opens MainActivity with the message id passed along as an extra.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("m1", open.getStringExtra("google.message_id"));
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
            manager.getNotificationChannel("spider_important_v1").getImportance());
    }

    @Test
    public void repeatedIdsAndUpdatesChannelAndTagFallback() {
        push("google.message_id", "m1", "gcm.n.title", "First");
        // The second m1 is dropped as a repeat, so the first title stays and the count is one.
        push("google.message_id", "m1", "gcm.n.title", "Again");
        assertEquals(1, shadowOf(manager).size());
        assertEquals("First", shadowOf(manager).getNotification("m1", 0).extras.getString(Notification.EXTRA_TITLE));

        // With no message id the tag names the notification, and the channel id in the message
        // selects the updates channel.
        push("gcm.n.tag", "case-7", "gcm.n.body", "Version 43", "gcm.n.android_channel_id", "spider_updates_v1");
        assertEquals("spider_updates_v1", shadowOf(manager).getNotification("case-7", 0).getChannelId());
        // A second message with the same tag leaves the count at two: m1 and case-7.
        push("gcm.n.tag", "case-7", "gcm.n.body", "Version 43 again");
        assertEquals(2, shadowOf(manager).size());

        // A message with no title or body posts nothing.
        push("google.message_id", "m2", "collapse_key", "data only");
        assertNull(shadowOf(manager).getNotification("m2", 0));

        // With this process listed as foreground, m3 adds no notification and the count stays at
        // two.
        ActivityManager.RunningAppProcessInfo foreground = new ActivityManager.RunningAppProcessInfo();
        foreground.pid = android.os.Process.myPid();
        foreground.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(activityManager).setProcesses(List.of(foreground));
        push("google.message_id", "m3", "gcm.n.title", "Seen in the app");
        assertEquals(2, shadowOf(manager).size());
    }
}
