/*
 * Formats one byte as two lowercase hex characters, for joinToString to join into a digest's hex
 * string. The int is the formatter's kind as the caller passes it; every kind formats alike.
 */
package app.bridge;

import kotlin.jvm.functions.Function1;

public final class ByteHexFormatter implements Function1<Byte, CharSequence> {
    public final int kind;

    public ByteHexFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public final CharSequence invoke(Byte value) {
        return String.format("%02x", value);
    }
}
