/*
 * Stand-in under a short name for Kotlin's File helpers deleteRecursively, readText and writeText
 * (UTF-8), handed on to kotlin-stdlib.
 */
package T2;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class j_2 {
    public static boolean a(File file) {
        return FilesKt.deleteRecursively(file);
    }

    public static String c(File file) {
        return FilesKt.readText(file, Charsets.UTF_8);
    }

    public static void d(File file, String text) {
        FilesKt.writeText(file, text, Charsets.UTF_8);
    }
}
