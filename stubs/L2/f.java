/*
 * Stand-in under a short name for Kotlin's lazy value: the function runs once, on the first a(),
 * handed on to kotlin.LazyKt.lazy.
 */
package L2;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class f {
    private final Lazy<?> value;

    public f(Function0<?> initializer) {
        this.value = LazyKt.lazy(initializer);
    }

    public Object a() {
        return value.getValue();
    }
}
