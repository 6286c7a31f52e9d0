/*
 * Each test logs in through a fresh AppSession and stops it afterwards, builds BNetActivity and
 * settles so the main screen's work is done, then builds SettingsActivity and reads its list. One
 * test compares the header titles, read by the titles helper, before and after switching off one
 * entry in Config.headerBoolArray. The other clicks the help centre header, checks the URL the web
 * view loaded, and then fetches that page itself.
 */
package dk.velberel.bnet.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceActivity;
import android.webkit.WebView;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;

/** The settings list shows the headers the main screen has prepared in Config.headerBoolArray. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Started before each test and stopped after it; its server supplies the base URL that the
     * help centre check expects.
     */
    private AppSession session;

    @Before
    public void login() throws Exception {
        session = AppSession.start();
    }

    @After
    public void logout() {
        session.stop();
    }

    @Test
    public void showsTheHeadersTheUserHas() {
        Robolectric.buildActivity(BNetActivity.class).setup();
        AppSession.settle();
        List<String> shown = titles(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        assertEquals(Arrays.asList("General", "Notifications", "Profile", "Contact permissions", "Check-in PIN code",
                "Check-in notifications", "Terms of use", "About", "FAQ", "Help centre"), shown);

        // A new SettingsActivity is built to read the changed map; the expected list is the
        // earlier one with Profile removed and the other titles left in the same order.
        Config.headerBoolArray.put(R.id.pref_header_profile, false);
        List<String> after = titles(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        shown.remove("Profile");
        assertEquals(shown, after);
    }

    @Test
    public void theHelpCentreOpensTheStandInsPageInTheAppLanguage() throws Exception {
        Robolectric.buildActivity(BNetActivity.class).setup();
        AppSession.settle();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(settings.getListView()).clickFirstItemContainingText("Help centre");
        AppSession.settle();
        String url = shadowOf((WebView) settings.findViewById(R.id.help_center_webview)).getLastLoadedUrl();
        assertEquals(session.server.baseUrl() + "/helpcenter/en", url);
        // The address and the content are both checked: the page at that URL must actually serve
        // the help centre heading.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>BNet help centre</h1>"));
        }
    }

    /**
     * Resolves each header's title through the activity's resources, because a header may give its
     * title as a resource id rather than as text; the order follows the adapter.
     */
    private static List<String> titles(PreferenceActivity activity) {
        ListAdapter list = activity.getListAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((PreferenceActivity.Header) list.getItem(i)).getTitle(activity.getResources()).toString());
        }
        return titles;
    }
}
