/*
 * Plain stand-in for Firebase messaging's service base, which can't run here: the Intent that
 * starts the service (a push with the message in its extras) is handed to b(Intent). The base
 * b(Intent) is the SDK's default display, which is not rebuilt: it does nothing.
 */
package E2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class g_2 extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            b(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void b(Intent intent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
