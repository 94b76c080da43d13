/*
 * Registers a low-importance channel under a fixed id, then builds the notification a service
 * shows in the foreground, titled with the app name and using the router icon.
 */
package license;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;

import androidx.core.app.NotificationCompat;

import com.xm.daemon.R;

/** The licence service's foreground notification. */
public final class NotificationHelper {

    public static final NotificationHelper INSTANCE = new NotificationHelper();

    private static final String CHANNEL_ID = "xm.daemon.license";

    public Notification buildNotification(Service service) {
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists does not fail, so this can run on every
        // build. NotificationChannel needs Android 8 (API 26).
        manager.createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "License", NotificationManager.IMPORTANCE_LOW));
        return new NotificationCompat.Builder(service, CHANNEL_ID)
                .setContentTitle(service.getString(R.string.app_name))
                .setSmallIcon(R.drawable.router)
                .build();
    }
}
