/*
 * Builds the notification for a playdate invitation. Tapping opens BNetActivity with the message
 * type under "followUpClass". The text names both the receiving child and the sender, and a fixed
 * playdate header serves as the title. A playdate image is used as the large icon, and the parts
 * pass through BuildNotification with the default sound and auto-cancel.
 */
package dk.velberel.bnet.fcm.handlers;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.models.cloudmessaging.CloudMessage;

/*
 Presents the user with a default notification that they must open in the app
 */
public class PlaydateHandler extends AbstractHandler {

    @Override
    public Notification getNotification(CloudMessage cm, Service s) {

        Intent activity = new Intent(s, BNetActivity.class);
        activity.putExtra("followUpClass", cm.CloudMessageType);
        // The time-based request code gives each invitation its own PendingIntent rather than an
        // earlier one with unchanged extras.
        PendingIntent pIntent = PendingIntent.getActivity(s, (int)System.currentTimeMillis(), activity, 0);

        Uri alarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // No count branch: the receiver's name fills the first placeholder and the sender's name
        // the second.
        String notificationText = String.format(s.getString(R.string.notification_handler_playdate_invitation_text), cm.CloudMessageReceiver.Name, cm.CloudMessageSender.Name);

        Notification.BigTextStyle notificationTextStyle = new Notification.BigTextStyle();
        notificationTextStyle.bigText(notificationText);
        // The title is the plain header string, not formatted with the app name, and is used for
        // both the expanded and the collapsed view.
        notificationTextStyle.setBigContentTitle(s.getString(R.string.notification_handler_playdate_invitation_header));

        // The large icon is the playdate image rather than the launcher icon used by most
        // handlers.
        Bitmap largeIcon = BitmapFactory.decodeResource(s.getResources(), R.drawable.nav_playdate);
        return BuildNotification(s, s.getString(R.string.notification_handler_playdate_invitation_header), notificationText, R.drawable.ic_app_notification, largeIcon, pIntent, alarm, notificationTextStyle, true);
    }

}
