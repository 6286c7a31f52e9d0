/*
 * Builds the Android notification shown when a cloud message reports that a child has been put to
 * sleep. It opens BNetActivity with the message type as the "followUpClass" extra and shows the
 * sleep start time with the receiver's name. The result is assembled by the shared
 * BuildNotification helper.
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
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.models.cloudmessaging.CloudMessage;

import java.text.SimpleDateFormat;

public class SleepRegistrationSleepingHandler extends AbstractHandler{
    @Override
    public Notification getNotification(CloudMessage cloudMessage, Service service) {

        Intent intent = new Intent(service, BNetActivity.class);
        intent.putExtra("followUpClass", cloudMessage.CloudMessageType);

        // A time-based request code keeps this PendingIntent separate from those of earlier
        // notifications.
        PendingIntent pendingIntent = PendingIntent.getActivity(service, (int) System.currentTimeMillis(), intent, 0);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String contentText = "";
        // Only the start time is needed here; without it the body is empty. "HH:mm" is a 24-hour
        // format, so a start at 9:30 PM shows as "21:30".
        if (cloudMessage.EventTimeStart != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            String sleepTime = dateFormat.format(cloudMessage.EventTimeStart);
            contentText = String.format(service.getString(R.string.notification_handler_sleep_registration_sleeping_child_put_to_sleep_time), cloudMessage.CloudMessageReceiver.Name, sleepTime);
        }

        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.bigText(contentText);
        String title = String.format(service.getString(R.string.notification_handler_new_from_app), service.getString(R.string.solution_name));
        bigTextStyle.setBigContentTitle(title);

        return BuildNotification(service,
                title, contentText,
                R.drawable.ic_app_notification,
                BitmapFactory.decodeResource(service.getResources(), R.drawable.status_sleeping),
                pendingIntent, alarmSound, bigTextStyle,true);
    }
}
