/*
 * Stand-in under a short name for Kotlin's ByteArray.joinToString("") with a formatter for each
 * byte, handed on to kotlin-stdlib.
 */
package M2;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

public final class d_2 {
    public static String b(byte[] bytes, Function1<? super Byte, ? extends CharSequence> transform) {
        return ArraysKt.joinToString(bytes, "", "", "", -1, "...", transform);
    }
}
