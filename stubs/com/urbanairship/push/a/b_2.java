// Stand-in for the Urban Airship SDK's notification factory: the icon and accent colour the app gives, and
// the notification it makes of a push's alert.
package com.urbanairship.push.a;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class b_2 {
    private static final String CHANNEL = "com.urbanairship.default";

    private final Context context;
    private int smallIconId;
    private int color;

    public b_2(Context context) {
        this.context = context;
    }

    /** The small icon. */
    public void a(int smallIconId) {
        this.smallIconId = smallIconId;
    }

    /** The accent colour. */
    public void b(int color) {
        this.color = color;
    }

    /** The notification of a push's alert, titled with the app's name; a tap sends the given intent. */
    public Notification create(String alert, PendingIntent open) {
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        return new NotificationCompat.Builder(context, CHANNEL).setSmallIcon(smallIconId).setColor(color)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(alert).setContentIntent(open).setAutoCancel(true).build();
    }
}
