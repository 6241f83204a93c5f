/*
 * Plain stand-in for the Flutter embedding's activity base, which is not served: onCreate makes
 * an engine and hands it to configureFlutterEngine(engine), where the app registers its channels.
 * No Dart code runs and nothing is drawn.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    /** The activity's delegate: the engine it made, and whether the host supplied it. */
    public Delegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = new Delegate(new FlutterEngine());
        configureFlutterEngine(delegate.engine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public static final class Delegate {
        public final FlutterEngine engine;

        Delegate(FlutterEngine engine) {
            this.engine = engine;
        }

        /** True when the host supplied the engine; never here. */
        public boolean isFlutterEngineFromHost() {
            return false;
        }
    }
}
