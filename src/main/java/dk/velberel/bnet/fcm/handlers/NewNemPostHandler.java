/*
 * Builds the notification for received mail. Unlike most handlers, tapping it opens LoginActivity
 * with no extras. The text names the sender and the count, and the title is formatted from a mail
 * label. The notification uses an inbox image as large icon and is assembled by the shared
 * BuildNotification.
 */
package dk.velberel.bnet.fcm.handlers;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.LoginActivity;
import dk.velberel.bnet.models.cloudmessaging.CloudMessage;

public class NewNemPostHandler extends AbstractHandler {

    @Override
    public Notification getNotification(CloudMessage cm, Service s) {


        // No followUpClass extra is attached, so the opened screen is not told which message type
        // led there.
        Intent activity = new Intent(s, LoginActivity.class);
        // The clock-based request code still separates this PendingIntent from those of earlier
        // notifications.
        PendingIntent pIntent = PendingIntent.getActivity(s, (int)System.currentTimeMillis(), activity, 0);
        Uri alarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The sender's name fills the first placeholder and Count the second, for example the
        // sender's name and 3 for three letters. No singular/plural branch is made.
        String notificationText = String.format(s.getString(R.string.notification_handler_nempost_mail_received_from_sender), cm.CloudMessageSender.Name, cm.Count);
        // The title comes from the "new nempost" string formatted with the mail label string, not
        // with the app name.
        String notificationTitle = String.format(s.getString(R.string.notification_handler_nempost_new_nempost), s.getString(R.string.notification_handler_nempost_mail));

        Notification.BigTextStyle notificationTextStyle = new Notification.BigTextStyle();
        notificationTextStyle.bigText(notificationText);

        notificationTextStyle.setBigContentTitle(notificationTitle);

        return BuildNotification(
                s,
                notificationTitle,
                notificationText,
                R.drawable.ic_app_notification,
                BitmapFactory.decodeResource(s.getResources(), R.drawable.nav_inbox),
                pIntent,
                alarm,
                notificationTextStyle,
                true);
    }
}
