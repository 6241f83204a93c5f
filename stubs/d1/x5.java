/*
 * Plain stand-in for Flutter's generated plugin registrant: this build carries no Flutter plugins,
 * so there is nothing to register.
 */
package d1;

import p2.c_2;

public final class x5 {
    public static void a(c_2 flutterEngine) {
    }
}
