/*
 * Plain stand-in for the Flutter embedding's view, which is not served; nothing is drawn.
 */
package io.flutter.embedding.android;

import android.content.Context;
import android.view.View;

public class FlutterView extends View {
    public FlutterView(Context context) {
        super(context);
    }
}
