/*
 * Starts MainActivity and checks the method channels its engine registered and the notification
 * channels it created, with their importances (4 is high, 3 default).
 */
package om.spiderlegal.mobiledev.spider_legal;

import static org.junit.Assert.assertEquals;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The start: MainActivity registers its three channels and creates the two notification channels. */
public class MainActivityStartTest extends AppTest {
    @Test
    public void startRegistersChannelsAndNotificationChannels() {
        start();
        List<String> ids = new ArrayList<>();
        for (NotificationChannel channel :
                activity.getSystemService(NotificationManager.class).getNotificationChannels()) {
            ids.add(channel.getId() + " (importance " + channel.getImportance() + ")");
        }
        // Sorting makes the notification list independent of the manager's order; the handler list
        // is compared as it comes, so it must match the handler map's iteration order.
        ids.sort(null);
        // Printed so the found channels can be read when an assert fails.
        System.out.println("method channels: " + messenger.handlers.keySet());
        System.out.println("notification channels: " + ids);
        assertEquals(List.of("spider/app_updates", "spider/work_location", "spider/legal_links"),
            new ArrayList<>(messenger.handlers.keySet()));
        assertEquals(List.of("spider_important_v1 (importance 4)", "spider_updates_v1 (importance 3)"), ids);
    }
}
