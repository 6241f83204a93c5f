/*
 * Stand-in under a short name for AndroidX's Consumer, taking any value.
 */
package D;

import androidx.core.util.Consumer;

public interface a_2 extends Consumer<Object> {
}
