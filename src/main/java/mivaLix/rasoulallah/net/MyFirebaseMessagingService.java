/*
 * Records incoming push data for the app to pick up later. When a message's data contains a
 * "category" key, it saves that value and sets the notificationRec flag in the mivaLix_settings
 * preferences.
 */
package mivaLix.rasoulallah.net;

import com.google.firebase.messaging.RemoteMessage;

import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        if (!remoteMessage.getData().isEmpty()) {
            try {
                if (remoteMessage.getData().containsKey("category")) {
                    SharedPreferences.Editor editor = getSharedPreferences("mivaLix_settings", MODE_PRIVATE).edit();
                    String category = remoteMessage.getData().getOrDefault("category", null);
                    editor.putBoolean("notificationRec", true);
                    editor.putString("category", category);
                    // commit writes synchronously, so both values are stored before the handler
                    // returns. Any exception on the way is ignored.
                    editor.commit();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
