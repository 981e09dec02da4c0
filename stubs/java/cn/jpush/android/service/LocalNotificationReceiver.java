// Stand-in for the JPush SDK: shows a local notification when its alarm fires and tells the app's receiver, as JPush's service does.
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

public class LocalNotificationReceiver extends BroadcastReceiver {

    public static final String EXTRA_BUILDER_ID = "cn.jpush.android.BUILDER_ID";
    private static final String CHANNEL = "jpush_local";

    @Override
    public void onReceive(Context context, Intent intent) {
        show(context, intent);
    }

    /** Posts the notification the intent describes, then broadcasts ACTION_NOTIFICATION_RECEIVED to the app. */
    public static void show(Context context, Intent intent) {
        int id = intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0);
        String title = intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        String content = intent.getStringExtra(JPushInterface.EXTRA_ALERT);
        String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        BasicPushNotificationBuilder look = JPushInterface.getPushNotificationBuilder(intent.getIntExtra(EXTRA_BUILDER_ID, 0));
        if (look == null) {
            look = new BasicPushNotificationBuilder(context);
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "JPush", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(context.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title)
                .putExtra(JPushInterface.EXTRA_ALERT, content)
                .putExtra(JPushInterface.EXTRA_EXTRA, extras);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        int icon = look.statusBarDrawable != 0 ? look.statusBarDrawable : context.getApplicationInfo().icon;
        Notification notification = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setDefaults(look.notificationDefaults)
                .setContentIntent(PendingIntent.getBroadcast(context, id, opened, flags))
                .build();
        notification.flags |= look.notificationFlags;
        nm.notify(id, notification);

        Intent received = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(context.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title)
                .putExtra(JPushInterface.EXTRA_ALERT, content)
                .putExtra(JPushInterface.EXTRA_EXTRA, extras);
        context.sendBroadcast(received);
    }
}
