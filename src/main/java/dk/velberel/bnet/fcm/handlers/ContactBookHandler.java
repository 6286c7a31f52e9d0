/*
 * Builds the notification for a message for a child in the contact book. Tapping opens
 * BNetActivity with the message type attached. A configuration key chooses between the standard
 * and an alternative wording, and both name the child and the app. The shared BuildNotification
 * assembles the result with the default sound, and the notification is dismissed when tapped.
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
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.cloudmessaging.CloudMessage;

/*
 Presents the user with a default notification that they must open in the app
 */
public class ContactBookHandler extends AbstractHandler {

    @Override
    public Notification getNotification(CloudMessage cm, Service s) {

        Intent activity = new Intent(s, BNetActivity.class);
        activity.putExtra("followUpClass", cm.CloudMessageType);

        // The millisecond-based request code keeps separate notifications from sharing one
        // PendingIntent, which with flags 0 would keep its first extras.
        PendingIntent pIntent = PendingIntent.getActivity(s, (int)System.currentTimeMillis(), activity, 0);
        Uri alarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // This wording has no count, so one text covers any number of messages. It is filled with
        // the child's name and then the app name.
        String notificationText = String.format(s.getString(R.string.notification_handler_contactbook_message_for_child), cm.CloudMessageReceiver.Name, s.getString(R.string.solution_name));

        // When the client's contact-book translation key is exactly "contact_book_title_alt", the
        // default text is replaced by the alternative string, with the same arguments. Any other
        // key leaves the default in place.
        if (Config.client_translation_key_contactbook.equals("contact_book_title_alt")) {
            notificationText = String.format(s.getString(R.string.notification_handler_contactbook_message_for_child_alt), cm.CloudMessageReceiver.Name, s.getString(R.string.solution_name));
        }


        Notification.BigTextStyle notificationTextStyle = new Notification.BigTextStyle();
        notificationTextStyle.bigText(notificationText);

        // The title formats the "new from app" string with the app name and is shared by the
        // collapsed and expanded views.
        String contentTitle = String.format(s.getString(R.string.notification_handler_new_from_app), s.getString(R.string.solution_name));
        notificationTextStyle.setBigContentTitle(contentTitle);

        return BuildNotification(s, contentTitle, notificationText, R.drawable.ic_app_notification, BitmapFactory.decodeResource(s.getResources(), R.mipmap.ic_launcher), pIntent, alarm, notificationTextStyle, true);
    }


}
