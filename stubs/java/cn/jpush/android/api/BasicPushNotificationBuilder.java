// Stand-in for the JPush SDK: look of the notifications shown under a builder id.
package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;

public class BasicPushNotificationBuilder {

    /** Notification.DEFAULT_* flags: sound, vibration, lights. */
    public int notificationDefaults = Notification.DEFAULT_ALL;
    public int notificationFlags = Notification.FLAG_AUTO_CANCEL;
    /** Small icon; 0 uses the application's icon. */
    public int statusBarDrawable;

    public BasicPushNotificationBuilder(Context context) {
    }
}
