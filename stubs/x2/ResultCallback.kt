/*
 * The Kotlin files' name for the same reply type as x2.h_2.
 */
package x2

typealias ResultCallback = h_2
