/*
 * Plain stand-in for the Flutter embedding's view, which is not served; nothing is drawn.
 */
package o2;

import android.content.Context;
import android.view.View;

public class q_2 extends View {
    public q_2(Context context) {
        super(context);
    }
}
