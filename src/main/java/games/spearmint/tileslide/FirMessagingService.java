/*
 * Receives Firebase Cloud Messaging messages and only passes them to the base service, adding no
 * handling of its own.
 */
package games.spearmint.tileslide;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
    }
    
}
