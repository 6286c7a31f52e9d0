/*
 * Feeds push data maps to MyFirebaseMessagingService and checks the result through Robolectric's
 * NotificationManager shadow. receive builds a map with a type, a count and a JSON receiver for
 * child 2001 named Emil, delivers it to a newly set-up service and returns every notification
 * posted so far. opens reads the intent saved in a notification's PendingIntent. The tests check
 * titles and texts, launch BNetActivity with that intent to see which fragment it shows, or turn
 * notifications off in preferences and expect none.
 */
package dk.velberel.bnet.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.fragments.FeedFragment;
import dk.velberel.bnet.fragments.HolidayPeriodFragment;
import dk.velberel.bnet.fragments.QuestionaireFragment;
import dk.velberel.bnet.models.cloudmessaging.CloudMessageType;

/** Push messages: the data map the server sends becomes a notification that opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private AppSession session;

    @Before
    public void login() throws Exception {
        session = AppSession.start();
    }

    @After
    public void stop() {
        session.stop();
    }

    private static List<Notification> receive(String type, String count) {
        // Every value is a string, as RemoteMessage data requires, and the receiver is carried as
        // JSON text.
        Map<String, String> data = new HashMap<>();
        data.put("CloudMessageType", type);
        data.put("Count", count);
        data.put("CloudMessageReceiver", "{\"Id\":2001,\"Name\":\"Emil\"}");
        // A new service instance is made per call, while notifications from earlier calls in the
        // same test stay in the manager.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("bnet@fcm.googleapis.com").setData(data).build());
        Context context = ApplicationProvider.getApplicationContext();
        // Returns all notifications posted in this test, not just the latest, which is why the
        // permission check below filters by text.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent opens(Notification notification) {
        // The shadow gives back the Intent the PendingIntent was made with, without sending it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aBulletinPushNotifiesAboutTheChildAndOpensTheApp() {
        List<Notification> shown = receive("Bulletin", "1");
        assertEquals(1, shown.size());
        assertEquals("New from BNet", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New bulletin for Emil in BNet", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent intent = opens(shown.get(0));
        assertEquals(BNetActivity.class.getName(), intent.getComponent().getClassName());
        // The extra equals the CloudMessageType constant itself, stored under followUpClass.
        assertEquals(CloudMessageType.Bulletin, intent.getSerializableExtra("followUpClass"));
    }

    @Test
    public void aHolidayPeriodPushOpensTheHolidayPeriods() {
        List<Notification> shown = receive("HolidayPeriod", "2");
        // With Count 2 the text names holiday periods in the plural.
        assertEquals("New holiday periods for Emil in BNet", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Building BNetActivity with the notification's intent reproduces what a tap on it starts.
        BNetActivity activity = Robolectric.buildActivity(BNetActivity.class, opens(shown.get(0))).setup().get();
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof HolidayPeriodFragment);
    }

    @Test
    public void busCheckInAndPermissionPushesOpenTheFeedAndThePermissions() {
        BNetActivity bus = Robolectric.buildActivity(BNetActivity.class, opens(receive("BusCheckin", "1").get(0))).setup().get();
        AppSession.settle();
        // A bus check-in push leads to the feed rather than a screen of its own.
        assertTrue(bus.getCurrentFragment() instanceof FeedFragment);
        // Both pushes are in the manager by now, so the permission one is picked by its text; get
        // throws if none matches.
        Notification permission = receive("Permission", "1").stream().filter(n ->
                "New permission request for Emil in BNet".equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())).findFirst().get();
        BNetActivity activity = Robolectric.buildActivity(BNetActivity.class, opens(permission)).setup().get();
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof QuestionaireFragment);
    }

    @Test
    public void noNotificationWhenTheUserTurnedThemOff() {
        // commit writes the preference synchronously, so it is in place before the message is
        // received.
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).edit().putBoolean("pref_notification", false).commit();
        // With pref_notification false, not even a single notification is posted.
        assertTrue(receive("Bulletin", "1").isEmpty());
    }
}
