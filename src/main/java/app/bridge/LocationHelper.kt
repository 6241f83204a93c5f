/*
 * Answers a method call's result with the outcome of a location request. If location services are
 * off, it either reports "location_disabled" or opens the system settings screen and keeps the
 * callback in pendingSettingsCallback. Otherwise it picks an enabled provider and posts a 25-second
 * LocationTimeout on the main-looper handler. It then passes the provider, cancellation signal,
 * executor and a LocationResultListener to LocationManagerCompat.getCurrentLocation. If that call
 * throws, the timeout is removed before an error is reported.
 */
package app.bridge

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.os.CancellationSignal
import androidx.core.os.ExecutorCompat
import io.flutter.plugin.common.MethodChannel
import om.spiderlegal.mobiledev.spider_legal.MainActivity
import timeouts.LocationTimeout
import java.util.concurrent.Executor
import kotlin.jvm.internal.Ref

internal class LocationHelper(@JvmField val activity: MainActivity) {
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField var pendingCallback: MethodChannel.Result? = null
    /**
     * This is set just before the settings screen launches and cleared if the launch fails.
     */
    @JvmField var pendingSettingsCallback: MethodChannel.Result? = null

    fun requestLocation(callback: MethodChannel.Result, openLocationSettings: Boolean) {
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // From API 28 a single check is used; older versions count location as on if either the
        // network or the GPS provider is enabled.
        val enabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManagerCompat.isLocationEnabled(manager)
        } else {
            manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }
        if (!enabled) {
            if (!openLocationSettings) return callback.error("location_disabled", null, null)
            try {
                pendingSettingsCallback = callback
                // The callback is not answered here; 6144 is the request code for this launch.
                activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 6144)
            } catch (e: ActivityNotFoundException) {
                pendingSettingsCallback = null
                return callback.error("location_disabled", null, null)
            }
            return
        }
        // GPS is preferred and network is the fallback. If neither is enabled, the error is
        // reported even when the check above passed.
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { manager.isProviderEnabled(it) }
            ?: return callback.error("location_disabled", null, null)
        val signal = CancellationSignal()
        val settled = Ref.BooleanRef()
        val timeout = LocationTimeout(settled, signal, callback, 7)
        // The timeout is posted before the request starts, so it can fire if no result arrives
        // within 25 seconds.
        handler.postDelayed(timeout, 25_000)
        try {
            val executor: Executor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                ContextCompat.getMainExecutor(activity)
            else
                ExecutorCompat.create(Handler(activity.mainLooper))
            LocationManagerCompat.getCurrentLocation(
                manager,
                provider,
                signal,
                executor,
                LocationResultListener(settled, this, timeout, callback),
            )
        } catch (e: SecurityException) {
            // Both failure paths remove the pending timeout, so that delayed task does not run
            // after the error is reported.
            settled.element = true
            handler.removeCallbacks(timeout)
            callback.error("location_permission", null, null)
        } catch (e: IllegalArgumentException) {
            settled.element = true
            handler.removeCallbacks(timeout)
            callback.error("location_unavailable", null, null)
        }
    }
}
