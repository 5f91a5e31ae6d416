/*
 * Notification listener that hands posted and removed notifications to the framework's default
 * handlers and does nothing else. An AbstractMethodError from either super call is printed instead
 * of being thrown.
 */
package glorious.icaller.screen;

import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationReceiverService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        try {
            super.onNotificationPosted(sbn);
        } catch (AbstractMethodError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        try {
            super.onNotificationRemoved(sbn);
        } catch (AbstractMethodError e) {
            e.printStackTrace();
        }
    }
}
