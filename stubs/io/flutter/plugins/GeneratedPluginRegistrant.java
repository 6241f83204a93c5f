/*
 * Plain stand-in for Flutter's generated plugin registrant: this build carries no Flutter plugins,
 * so there is nothing to register.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
