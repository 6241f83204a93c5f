/*
 * Stand-in under a short name for Kotlin's mapOf(pairs): an insertion-ordered map of L2.c_2 pairs.
 */
package M2;

import L2.c_2;

import java.util.LinkedHashMap;
import java.util.Map;

public final class p_2 {
    public static Map<Object, Object> b(c_2... pairs) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (c_2 pair : pairs) {
            map.put(pair.a, pair.b);
        }
        return map;
    }
}
