/*
 * Builds the notification for a child's bus check-in events. The message type selects one of three
 * texts: on the bus, off the bus, or back on the bus. Each text is filled with the child's name
 * and the message's extra information. Tapping opens BNetActivity with the type attached, and the
 * parts are assembled by the shared BuildNotification.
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
import dk.velberel.bnet.models.cloudmessaging.CloudMessageType;

public class CheckInStatusHanlder extends AbstractHandler {

    @Override
    public Notification getNotification(CloudMessage cm, Service s) {

        Intent activity = new Intent(s, BNetActivity.class);
        activity.putExtra("followUpClass", cm.CloudMessageType);
        // The request code varies with the millisecond clock, so each check-in notification gets
        // its own PendingIntent and extras instead of reusing an older match.
        PendingIntent pIntent = PendingIntent.getActivity(s, (int)System.currentTimeMillis(), activity, 0);
        Uri alarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Starts as null; if the type is none of the three bus types, no branch assigns it, and
        // null is passed on as the text.
        String notificationText = null;

        // Unlike the count-based handlers, the wording here depends on the type. The second format
        // argument is ExtraInformation rather than the app name, for example a value carried with
        // the BusCheckin message.
        if(cm.CloudMessageType == CloudMessageType.BusCheckin) {
            notificationText = String.format(s.getString(R.string.notification_handler_checkin_in_on_bus), cm.CloudMessageReceiver.Name, cm.ExtraInformation);
        } else if (cm.CloudMessageType == CloudMessageType.BusCheckout) {
            notificationText = String.format(s.getString(R.string.notification_handler_checkin_out_of_bus), cm.CloudMessageReceiver.Name, cm.ExtraInformation);
        } else if (cm.CloudMessageType == CloudMessageType.BusRegretCheckIn) {
            notificationText = String.format(s.getString(R.string.notification_handler_checkin_back_on_bus), cm.CloudMessageReceiver.Name, cm.ExtraInformation);
        }

        // The expanded style repeats the chosen text and the app title, so the collapsed and
        // expanded views agree.
        Notification.BigTextStyle notificationTextStyle = new Notification.BigTextStyle();
        notificationTextStyle.bigText(notificationText);

        String contentTitle = String.format(s.getString(R.string.notification_handler_new_from_app), s.getString(R.string.solution_name));
        notificationTextStyle.setBigContentTitle(contentTitle);

        return BuildNotification(s, contentTitle, notificationText, R.drawable.ic_app_notification, BitmapFactory.decodeResource(s.getResources(), R.mipmap.ic_launcher), pIntent, alarm, notificationTextStyle, true);
    }

}
