/*
 * Stand-in under a short name for AndroidX's permission check, handed on to
 * androidx.core.content.ContextCompat.
 */
package t;

import android.content.Context;

import androidx.core.content.ContextCompat;

public final class e_2 {
    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
