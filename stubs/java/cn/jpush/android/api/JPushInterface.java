// Stand-in for the JPush SDK: no push server; alias kept in memory, local notifications shown through AlarmManager and NotificationManager.
package cn.jpush.android.api;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.service.LocalNotificationReceiver;

import java.util.HashMap;
import java.util.Map;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String TAG = "JPush";
    private static final Map<Integer, BasicPushNotificationBuilder> BUILDERS = new HashMap<>();
    private static boolean debug;
    private static String alias;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    /**
     * Only logs when debug mode is on; the JPush SDK's init starts its push service and
     * registration here, which this stub never does.
     */
    public static void init(Context context) {
        if (debug) {
            Log.d(TAG, "init (local stand-in, no push server)");
        }
    }

    /** Keeps the alias; no server is told. */
    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
        if (debug) {
            Log.d(TAG, "setAlias " + sequence + ": " + alias);
        }
    }

    public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
        synchronized (BUILDERS) {
            BUILDERS.put(builderId, builder);
        }
    }

    /** The builder registered under an id, or null for JPush's default look. */
    public static BasicPushNotificationBuilder getPushNotificationBuilder(int builderId) {
        synchronized (BUILDERS) {
            return BUILDERS.get(builderId);
        }
    }

    /**
     * Shows the notification at its broadcast time through an AlarmManager alarm, or at once if
     * that time has passed; then the app's receiver gets ACTION_NOTIFICATION_RECEIVED.
     */
    public static void addLocalNotification(Context context, JPushLocalNotification notification) {
        Intent intent = alarmIntent(context, notification.getNotificationId())
                .putExtra(EXTRA_NOTIFICATION_TITLE, notification.getTitle())
                .putExtra(EXTRA_ALERT, notification.getContent())
                .putExtra(EXTRA_EXTRA, notification.getExtras())
                .putExtra(LocalNotificationReceiver.EXTRA_BUILDER_ID, (int) notification.getBuilderId());
        if (notification.getBroadcastTime() <= System.currentTimeMillis()) {
            LocalNotificationReceiver.show(context, intent);
            return;
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, notification.getBroadcastTime(), pendingIntent(context, intent));
    }

    /** Cancels the alarm of a local notification and takes it off the status bar. */
    public static void removeLocalNotification(Context context, long notificationId) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent(context, alarmIntent(context, notificationId)));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel((int) notificationId);
    }

    private static Intent alarmIntent(Context context, long notificationId) {
        return new Intent(context, LocalNotificationReceiver.class)
                .setData(android.net.Uri.parse("jpushlocal://" + notificationId))
                .putExtra(EXTRA_NOTIFICATION_ID, (int) notificationId);
    }

    private static PendingIntent pendingIntent(Context context, Intent intent) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }
}
