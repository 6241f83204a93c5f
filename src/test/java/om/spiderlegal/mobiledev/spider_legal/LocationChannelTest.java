/*
 * Checks capture on "spider/work_location" against a shadow location manager. Without permission
 * the activity asks with request code 6143; with location off it starts the settings screen for
 * result 6144; with both in place the reply waits for a fix, which it takes only when fresh and
 * accurate enough, or fails once 25 seconds pass. A fix is delivered through the main looper, so
 * each test idles it after simulating one.
 */
package om.spiderlegal.mobiledev.spider_legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import java.time.Duration;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

/** The "spider/work_location" channel: capture and openSettings. */
public class LocationChannelTest extends AppTest {
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        start();
        // Location and the GPS provider start enabled in every test; a test that needs them off
        // turns them off itself.
        locations = shadowOf(activity.getSystemService(LocationManager.class));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private BinaryMessenger.Reply capture() {
        return call("spider/work_location", "capture");
    }

    private void grant() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static Location fix(float accuracy) {
        // Stamped with the current elapsed-realtime time so it counts as fresh unless a test moves
        // it back.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(23.58);
        location.setLongitude(58.38);
        location.setAccuracy(accuracy);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void captureAnswersTheCurrentLocation() {
        grant();
        BinaryMessenger.Reply reply = capture();
        // The reply stays open until a fix arrives; the 12f accuracy comes back as the double 12.0
        // under accuracy_m.
        assertFalse(reply.answered);
        locations.simulateLocation(fix(12f));
        idle();
        assertEquals(Map.of("latitude", 23.58, "longitude", 58.38, "accuracy_m", 12.0), reply.result);
    }

    @Test
    public void captureWithoutPermissionAsksAndFailsWhenDenied() {
        BinaryMessenger.Reply reply = capture();
        assertEquals(6143, shadowOf(activity).getLastRequestedPermission().requestCode);
        // a second capture while the prompt is open is refused
        assertEquals("location_busy", capture().errorCode);
        // -1 is the platform's PERMISSION_DENIED; answering the request code with it fails the
        // first capture with location_permission.
        activity.onRequestPermissionsResult(6143,
            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1});
        assertEquals("location_permission", reply.errorCode);
    }

    @Test
    public void captureWithPermissionGrantedAtThePromptGetsTheLocation() {
        BinaryMessenger.Reply reply = capture();
        // The grant is made in the shadow and reported as 0 (PERMISSION_GRANTED), so capture goes
        // on to a fix, which at 250 m still passes.
        grant();
        activity.onRequestPermissionsResult(6143,
            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        locations.simulateLocation(fix(250f));
        idle();
        assertEquals(250.0, ((Map<?, ?>) reply.result).get("accuracy_m"));
    }

    @Test
    public void captureWithLocationOffOpensSettingsAndFailsWhenStillOff() {
        grant();
        locations.setLocationEnabled(false);
        BinaryMessenger.Reply reply = capture();
        assertEquals(6144, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertFalse(reply.answered);
        // Result code 0 with location still off answers location_disabled.
        activity.onActivityResult(6144, 0, null);
        assertEquals("location_disabled", reply.errorCode);
    }

    @Test
    public void captureRejectsAnInaccurateOrStaleFix() {
        grant();
        BinaryMessenger.Reply reply = capture();
        // 301 m is rejected while 250 m passed, so the accuracy limit lies between them; below, a
        // 10 m fix 61 seconds old is rejected as stale.
        locations.simulateLocation(fix(301f));
        idle();
        assertEquals("location_unavailable", reply.errorCode);
        BinaryMessenger.Reply stale = capture();
        Location old = fix(10f);
        old.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - 61_000_000_000L);
        locations.simulateLocation(old);
        idle();
        assertEquals("location_unavailable", stale.errorCode);
    }

    @Test
    public void captureTimesOutAfter25Seconds() {
        grant();
        BinaryMessenger.Reply reply = capture();
        // At 24 seconds nothing is answered yet; the next second reaches the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(24));
        assertFalse(reply.answered);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("location_timeout", reply.errorCode);
        // a fix that comes late is not answered again
        locations.simulateLocation(fix(10f));
        idle();
        // The late fix leaves the timeout error in place, since the request was already settled.
        assertEquals("location_timeout", reply.errorCode);
    }

    @Test
    public void openSettingsStartsTheLocationSettingsAndOtherMethodsAreNotImplemented() {
        // openSettings answers null once the location settings screen has been started.
        BinaryMessenger.Reply reply = call("spider/work_location", "openSettings");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());
        assertTrue(reply.answered);
        assertNull(reply.result);
        assertTrue(call("spider/work_location", "track").notImplemented);
    }
}
