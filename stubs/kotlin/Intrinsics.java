/*
 * Stand-in under the short name that the files import: Kotlin's parameter, expression and equality
 * checks, handed on to kotlin-stdlib's kotlin.jvm.internal.Intrinsics.
 */
package kotlin;

public class Intrinsics {
    public static void e(Object value, String parameterName) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, parameterName);
    }

    public static boolean a(Object first, Object second) {
        return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
    }

    public static void d(Object value, String expression) {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void b(Object value) {
        kotlin.jvm.internal.Intrinsics.checkNotNull(value);
    }
}
