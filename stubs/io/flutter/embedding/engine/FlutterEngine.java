/*
 * Plain stand-in for the Flutter engine, which is not served: it holds only the Dart executor
 * whose binary messenger the app's method channels are registered on.
 */
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public final class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
