/*
 * LocationHelper's name for the location request timeout, timeouts.LocationTimeout.
 */
package B0

typealias TimeoutRunnable = timeouts.LocationTimeout
