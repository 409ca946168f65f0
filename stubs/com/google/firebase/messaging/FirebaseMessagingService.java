// Stand-in for Firebase's messaging service: a message that Android delivers with the action
// com.google.firebase.MESSAGING_EVENT is handed to onMessageReceived, which logs it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction()))
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
        Log.i("FirebaseMessaging", "message received: " + message.getData());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
