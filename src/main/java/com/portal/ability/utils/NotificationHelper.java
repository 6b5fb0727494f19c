/*
 * Posts a notification through the system NotificationManager, which is fetched on the first Show
 * call and then reused. On Android O and later it makes sure the "com.portal.ability" channel
 * exists, creating it with low importance and vibration. Both branches then build the same
 * NotificationCompat notification, post it under the caller's id and call the OnSuccess hook. The
 * class is abstract but declares no abstract methods, so callers use a subclass, often an
 * anonymous one that overrides OnSuccess.
 */
package com.portal.ability.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public abstract class NotificationHelper {
    private NotificationManager notifManager;
    private Context mContext;

    public NotificationHelper(Context mContext) {
        this.mContext = mContext;
    }


    public void Show(String title, String message, int icon, int icoId, PendingIntent pi) {

        // Lazy lookup, so a helper can be built before the context is ready to give out system
        // services.
        if (notifManager == null) {
            notifManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            // The existing channel is reused, so its name and settings stay fixed after the first
            // creation.
            NotificationChannel notificationChannel = notifManager.getNotificationChannel("com.portal.ability");

            if (notificationChannel == null) {
                // The channel name is taken from the title of the first call that creates it;
                // later titles do not rename it.
                notificationChannel = new NotificationChannel("com.portal.ability", title, NotificationManager.IMPORTANCE_LOW);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notifManager.createNotificationChannel(notificationChannel);

            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "com.portal.ability");

            // Channel-specific settings such as the channel's vibration take effect only on O and
            // later; the builder's setVibrate is the pre-O path.
            builder.setContentTitle(title) // required
                    .setSmallIcon(icon) // required
                    .setContentText(message) // required
                    .setSound(null)
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .setTicker(message)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notification = builder.build();
        } else {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "com.portal.ability");

            builder.setContentTitle(title) // required
                    .setSmallIcon(icon) // required
                    .setContentText(message) // required
                    .setSound(null)
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .setTicker(message)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notification = builder.build();

        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Posting again with the same icoId replaces the earlier notification instead of adding a
        // new one.
        notifManager.notify(icoId, notification);
        // Called only when notify returns without throwing; the default body does nothing.
        OnSuccess();
    }

    public void OnSuccess() {

    }
}
