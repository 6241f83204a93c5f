/*
 * Stand-in under a short name for Kotlin's InputStream.copyTo(out), handed on to kotlin-stdlib.
 */
package d1;

import java.io.InputStream;
import java.io.OutputStream;

import kotlin.io.ByteStreamsKt;

public final class S_2 {
    public static long a(InputStream input, OutputStream output) {
        return ByteStreamsKt.copyTo(input, output, 8192);
    }
}
