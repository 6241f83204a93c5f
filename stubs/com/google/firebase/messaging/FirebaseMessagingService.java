/*
 * Plain stand-in for Firebase messaging's service base, which can't run here: the Intent that
 * starts the service (a push with the message in its extras) is handed to handleIntent(Intent).
 * The base handleIntent is the SDK's default display, which is not rebuilt: it does nothing.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleIntent(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void handleIntent(Intent intent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
