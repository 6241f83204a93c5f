/*
 * Stand-in under a short name for AndroidX's location switch check, handed on to
 * androidx.core.location.LocationManagerCompat.
 */
package z;

import android.location.LocationManager;

import androidx.core.location.LocationManagerCompat;

public final class LocationServicesCheck {
    public static boolean isLocationEnabled(LocationManager manager) {
        return LocationManagerCompat.isLocationEnabled(manager);
    }
}
