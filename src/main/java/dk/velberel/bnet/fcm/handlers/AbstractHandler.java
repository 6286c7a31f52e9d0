/*
 * Defines the shared path from a cloud message to an Android Notification. Each subclass
 * implements getNotification to choose the texts, icons and tap target, then passes them to
 * BuildNotification, which assembles the notification for the device's API level. None of the
 * shown subclasses has fields, so a handler carries nothing from one message to the next.
 */
package dk.velberel.bnet.fcm.handlers;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.graphics.Bitmap;
import android.net.Uri;

import dk.velberel.bnet.models.cloudmessaging.CloudMessage;

public abstract class AbstractHandler {
    /*
    Implement this abstract method with a specific message handling
     */
    public abstract Notification getNotification(CloudMessage cm, Service s);

    /*
    Build a basic notification w/o extras
    Based on channels, if required by OS version
     */
    public Notification BuildNotification(Service s, String contentTitle, String contentText, int icon, Bitmap largeIcon, PendingIntent pIntent, Uri sound, Notification.BigTextStyle style, boolean autoCancel) {
        Notification notification;

        // API 26 (O) and later require a channel id on every notification; older levels have no
        // channels, so they use the one-argument Builder with otherwise identical settings.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            notification = new Notification.Builder(s)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setSmallIcon(icon)
                    .setLargeIcon(largeIcon)
                    .setContentIntent(pIntent)
                    .setSound(sound)
                    .setStyle(style)
                    .setAutoCancel(autoCancel)
                    .build();
        } else {
            // Every shown handler posts on the "firebase" channel. On API 26+ the system shows the
            // notification only if a channel with that id is registered, and that channel's
            // settings, rather than setSound, decide the sound.
            notification = new Notification.Builder(s, "firebase")
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setSmallIcon(icon)
                    .setLargeIcon(largeIcon)
                    .setContentIntent(pIntent)
                    .setSound(sound)
                    .setStyle(style)
                    .setAutoCancel(autoCancel)
                    .build();
        }
        return notification;
    }

}
