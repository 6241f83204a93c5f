/*
 * Plain stand-in for the Flutter embedding's activity base, which is not served: onCreate makes
 * an engine (p2.c_2) and hands it to i(engine), where the app registers its channels. No Dart
 * code runs and nothing is drawn.
 */
package o2;

import android.app.Activity;
import android.os.Bundle;

import p2.c_2;

public class j_2 extends Activity {
    /** The activity's delegate: the engine it made, and whether the host supplied it (Z.g). */
    public Delegate A;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        A = new Delegate(new c_2());
        i(A.engine);
    }

    public void i(c_2 flutterEngine) {
    }

    public static final class Delegate {
        public final c_2 engine;

        public final Host Z = new Host();

        Delegate(c_2 engine) {
            this.engine = engine;
        }
    }

    public static final class Host {
        /** True when the host supplied the engine; never here. */
        public boolean g;
    }
}
