/*
 * Turns each incoming Firebase data message into a CloudMessage with Jackson and, when the
 * "pref_notification" setting allows it, posts a system notification built by a handler chosen
 * from the message type. Parsing happens first; if it fails, nothing more is done for that
 * message. The handler lookup returns null for types it does not list, and those messages are
 * dropped. On Android 8.0 and later the "firebase" channel is created before posting, so handlers
 * can build notifications for that channel ID.
 */
package dk.velberel.bnet.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.fcm.handlers.AbstractHandler;
import dk.velberel.bnet.fcm.handlers.ActivityHandler;
import dk.velberel.bnet.fcm.handlers.BulletinHandler;
import dk.velberel.bnet.fcm.handlers.CheckInStatusHanlder;
import dk.velberel.bnet.fcm.handlers.ContactBookHandler;
import dk.velberel.bnet.fcm.handlers.DiaryHandler;
import dk.velberel.bnet.fcm.handlers.HolidayPeriodHandler;
import dk.velberel.bnet.fcm.handlers.InvitationHandler;
import dk.velberel.bnet.fcm.handlers.NewNemPostHandler;
import dk.velberel.bnet.fcm.handlers.NewsHandler;
import dk.velberel.bnet.fcm.handlers.PermissionHandler;
import dk.velberel.bnet.fcm.handlers.PhotosUploadedHandler;
import dk.velberel.bnet.fcm.handlers.PlaydateHandler;
import dk.velberel.bnet.fcm.handlers.PlaydateReplyHandler;
import dk.velberel.bnet.fcm.handlers.SleepRegistrationAwakeHandler;
import dk.velberel.bnet.fcm.handlers.SleepRegistrationSleepingHandler;
import dk.velberel.bnet.models.cloudmessaging.CloudMessage;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The firebase messaging service for the application, this is called any time a message is
 * delivered to the application, then each single message is dispatched via an appropriate handler.
 * Each of the message types <b>should</b> have a handler, see
 * {@link dk.velberel.bnet.models.cloudmessaging.CloudMessageType}.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private String TAG = "bnetmsg";

    /**
     * Gets the correct message handler, based on the message type.
     *
     * @param cloudMessage The message to handle.
     * @return The appropriate handler instance for the message.
     */
    private AbstractHandler getHandler(CloudMessage cloudMessage) {
        // Each case builds a new handler instance per message. A null CloudMessageType makes this
        // switch throw NullPointerException.
        switch (cloudMessage.CloudMessageType) {
            case PlaydateInvitation:
                return new PlaydateHandler();
            case PlaydateReply:
                return new PlaydateReplyHandler();
            case SleepRegistrationSleeping:
                return new SleepRegistrationSleepingHandler();
            case SleepRegistrationAwake:
                return new SleepRegistrationAwakeHandler();
            case Diary:
                return new DiaryHandler();
            case News:
                return new NewsHandler();
            case Bulletin:
                return new BulletinHandler();
            case Activity:
                return new ActivityHandler();
            case Invitation:
                return new InvitationHandler();
            case HolidayPeriod:
                return new HolidayPeriodHandler();
            case NewNemPost:
                return new NewNemPostHandler();
            case PhotosUploaded:
                return new PhotosUploadedHandler();
            case ContactBook:
                return new ContactBookHandler();
            case BusCheckin:
            case BusCheckout:
            case BusRegretCheckIn:
                // The three bus check-in status types share one handler, which must tell them
                // apart itself.
                return new CheckInStatusHanlder();
            case Permission:
                return new PermissionHandler();

        }
        // Reached for any type not listed above; the caller then shows no notification.
        return null;
    }

    /**
     * Calendar.getInstance(locale) uses the device's default time zone, so the ID returned is that
     * zone's; the locale only affects calendar fields such as the first day of the week.
     */
    private String getTimeZoneByLocale(Locale locale) {
        return Calendar.getInstance(locale).getTimeZone().getID();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        CloudMessage cm = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Sets the zone Jackson uses when it reads date values from the payload, so dates
            // without an explicit offset are read in that zone.
            mapper.setTimeZone(TimeZone.getTimeZone(getTimeZoneByLocale(Config.locale)));
            // The FCM data map holds only string keys and values; Jackson maps each key to the
            // CloudMessage field of the same name. Any conversion error is caught below and leaves
            // cm null.
            cm = mapper.convertValue(message.getData(), CloudMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Creates the notification (only if the user has these turned on)
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so notifications show until the user turns the setting off.
        boolean prefNotification = preferences.getBoolean("pref_notification", true);
        if (cm != null) {
            if (prefNotification == true) {
                AbstractHandler handler = getHandler(cm);
                if (handler != null) {
                    NotificationManager notificationManager;
                    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Notification channels exist only from API 26. Creating a channel whose ID
                    // already exists does not reset the user's settings for it, so doing this on
                    // every message is harmless.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel(
                                "firebase",
                                "Channel Firebase",
                                NotificationManager.IMPORTANCE_DEFAULT);
                        channel.setDescription("Channel used for Firebase notifications");
                        channel.setShowBadge(true);
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(channel);
                        }
                    }
                    // A handler may return null to suppress the notification for this message.
                    Notification notification = handler.getNotification(cm, this);
                    if (notification != null) {
                        // The ID is the low 32 bits of the current time in milliseconds, so
                        // messages normally get separate notifications; two posted in the same
                        // millisecond would share an ID, and the second would replace the first.
                        notificationManager.notify((int) System.currentTimeMillis(), notification);
                    }
                }
            }
        }
    }
}
