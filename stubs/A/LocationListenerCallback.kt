/*
 * Stand-in under a short name: the cancellation signal of a current-location request is
 * AndroidX's own.
 */
package A

typealias LocationListenerCallback = androidx.core.os.CancellationSignal
