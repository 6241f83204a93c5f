/*
 * Stand-in under a short name for Kotlin's closeFinally: closes the stream and, when the close
 * fails after an earlier error, keeps that first error with the later one suppressed.
 */
package d1;

import java.io.Closeable;

import kotlin.io.CloseableKt;

public final class T_2 {
    public static void a(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}
