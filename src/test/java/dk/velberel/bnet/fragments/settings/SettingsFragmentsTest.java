/*
 * Opens single settings pages in SettingsActivity through EXTRA_SHOW_FRAGMENT and checks them
 * against the server. The pages covered are language, e-mail notification choices, check-in PIN,
 * FAQ search, profile e-mail, contact permissions, terms of use and about. The open helper builds
 * the activity for a page class and settles. The edit helper drives an EditTextPreference through
 * its list row and dialog. meAsOthersSeeMe reads the user's contact entry back from the server, so
 * a saved change is checked where it lands. Pages whose changes are checked after closing are
 * taken through pause, stop and destroy before the server is read.
 */
package dk.velberel.bnet.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.Contact;
import dk.velberel.bnet.models.ContactParent;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

/** The settings pages as SettingsActivity opens them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentsTest {

    private AppSession session;

    @Before
    public void login() throws Exception {
        session = AppSession.start();
    }

    @After
    public void logout() {
        session.stop();
    }

    /**
     * Returns the controller rather than the activity, so callers can drive the page through
     * pause, stop and destroy.
     */
    private static ActivityController<SettingsActivity> open(Class<?> fragment) {
        // PreferenceActivity reads EXTRA_SHOW_FRAGMENT and shows the named fragment class instead
        // of its header list.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        AppSession.settle();
        return controller;
    }

    @Test
    public void choosingALanguageSetsTheAppLocale() {
        SettingsActivity activity = open(GeneralPreferenceFragment.class).get();
        // The first fragment in the framework FragmentManager is the page requested through the
        // extra.
        PreferenceFragment general = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
        ListPreference language = (ListPreference) general.findPreference("pref_locale");
        // Calls the change listener directly, as the list dialog would. The listener must accept
        // the value, and afterwards the app locale must be Danish.
        assertTrue(language.getOnPreferenceChangeListener().onPreferenceChange(language, "da"));
        assertEquals(new Locale("da"), ApplicationContext.getInstance().getLocale());
    }

    @Test
    public void emailNotificationChoicesAreSavedOnTheServer() {
        // opened and left before the e-mail address is known: the server's choices stay
        open(NotificationPreferenceFragment.class).pause().stop().destroy();
        AppSession.settle();
        // Stores the login user as the known e-mail address before the page is opened again.
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
                .edit().putString("pref_profile_email", AppSession.USER).commit();
        ActivityController<SettingsActivity> first = open(NotificationPreferenceFragment.class);
        PreferenceFragment page = (PreferenceFragment) first.get().getFragmentManager().getFragments().get(0);
        CheckBoxPreference news = (CheckBoxPreference) page.findPreference("pref_notification_email_news");
        CheckBoxPreference bulletin = (CheckBoxPreference) page.findPreference("pref_notification_email_bulletin");
        assertTrue(news.isEnabled());
        // The server's initial choices are news on and bulletin off.
        assertTrue(news.isChecked());
        assertFalse(bulletin.isChecked());
        bulletin.setChecked(true);
        // The page is closed, and pending work settles, after the bulletin choice changes.
        first.pause().stop().destroy();
        AppSession.settle();

        // Forces the local bulletin value back to false. A checked box on reopening can then only
        // come from what the server returned.
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
                .edit().putBoolean("pref_notification_email_bulletin", false).commit();
        PreferenceFragment again = (PreferenceFragment) open(NotificationPreferenceFragment.class).get().getFragmentManager().getFragments().get(0);
        assertTrue(((CheckBoxPreference) again.findPreference("pref_notification_email_bulletin")).isChecked());
    }

    @Test
    public void generatingAPinCodeShowsItAndItsDate() {
        SettingsActivity activity = open(CheckinPinCodePreferenceFragment.class).get();
        View generationDate = activity.findViewById(R.id.fragment_checkin_pincode_generation_date_container);
        // The generation date is hidden while no PIN has been generated on this page.
        assertEquals(View.GONE, generationDate.getVisibility());
        assertTrue(Views.click(activity.findViewById(android.R.id.content), "Generate a new PIN code"));
        AppSession.settle();
        assertEquals(View.VISIBLE, generationDate.getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message must end with a space and four digits, and matches tests the whole text
        // against the pattern.
        assertTrue(Views.find(dialog.getWindow().getDecorView(), "Your new check-in PIN code is ").getText().toString().matches(".* \\d{4}"));
    }

    @Test
    public void faqListsItsQuestionsASearchNarrowsThemAndOneOpensItsAnswer() {
        SettingsActivity activity = open(FaqPreferenceFragment.class).get();
        ExpandableListView list = activity.findViewById(R.id.faq_expandableListView);
        // Creates the list rows so that their texts can be read.
        shadowOf(list).populateItems();
        assertEquals(Arrays.asList("How do I get a check-in PIN code?", "How do I report my child sick?",
                "How do I tell the staff about a vacation?", "Where do I write to the staff?"), AppSession.texts(list));
        ((SearchView) activity.findViewById(R.id.faq_search)).setQuery("vacation", false);
        // With the query set, the matching question is clicked, which expands it.
        shadowOf(list).clickFirstItemContainingText("How do I tell the staff about a vacation?");
        shadowOf(list).populateItems();
        // After repopulating, only the matching question and its answer remain, so the search
        // narrowed the four questions to one.
        assertEquals(Arrays.asList("How do I tell the staff about a vacation?", "Open the menu and choose Vacation. Choose the children,"
                + " the first and the last day, and save: the staff see the vacation in BNet.\n\n"), AppSession.texts(list));
    }

    /** Clicks the page's preference (in its list), types the text in its dialog and clicks OK. */
    private static void edit(PreferenceFragment page, String key, String text) {
        // android.R.id.list is the ListView in which a PreferenceFragment shows its preferences.
        ListView list = page.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Compares by identity and clicks the row whose item is the very Preference for key,
            // which opens that preference's dialog.
            if (list.getItemAtPosition(i) == page.findPreference(key)) list.performItemClick(null, i, i);
        }
        EditTextPreference preference = (EditTextPreference) page.findPreference(key);
        // Types into the dialog's EditText before OK is pressed, so the value goes through the
        // preference's change handling.
        preference.getEditText().setText(text);
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work that the OK click posts before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user's contact entry as the other parents of Emil's institution get it from the server. */
    private static ContactParent meAsOthersSeeMe() {
        // The child's institution and id select whose contact list the server returns.
        Child emil = Profile.getInstance().getChildById(2001);
        // await returns the listener's array. The first Contact's first ContactParent is taken as
        // the user's own entry, so the test depends on that order.
        return AppSession.await((NetworkListener<Contact[]> l) -> new VolleyFeedHandles(ApplicationProvider.getApplicationContext())
                .getInstitutionContacts(emil.InstitutionId, emil.id, l))[0].Contacts[0];
    }

    @Test
    public void anInvalidEmailIsRefusedAndAValidOneSaved() {
        PreferenceFragment page = (PreferenceFragment) open(ProfilePreferenceFragment.class).get().getFragmentManager().getFragments().get(0);
        // An address without an at sign is refused with a toast, and the summary stays null.
        edit(page, "pref_profile_email", "parent.bnet.test");
        assertEquals(page.getString(R.string.settings_pref_profile_alert_invalid_email), ShadowToast.getTextOfLatestToast());
        assertEquals(null, page.findPreference("pref_profile_email").getSummary());
        edit(page, "pref_profile_email", "hansen@familie.test");
        // A valid address becomes the summary and is also what the other parents now see.
        assertEquals("hansen@familie.test", page.findPreference("pref_profile_email").getSummary());
        assertEquals("hansen@familie.test", meAsOthersSeeMe().Email);
    }

    @Test
    public void aChangedContactPermissionIsSavedOnTheServer() {
        // Before any change, the other parents see the login e-mail.
        assertEquals(AppSession.USER, meAsOthersSeeMe().Email);
        ActivityController<SettingsActivity> settings = open(ContactPermissionsPreferenceFragment.class);
        PreferenceFragment page = (PreferenceFragment) settings.get().getFragmentManager().getFragments().get(0);
        ListView list = page.getView().findViewById(android.R.id.list);
        int email = 0; // Emil's (the first child's) e-mail
        while (!page.getString(R.string.Email).equals(((Preference) list.getItemAtPosition(email)).getTitle())) email++;
        // Clicking the row whose title is the Email string opens its level dialog.
        list.performItemClick(null, email, email);
        shadowOf(Looper.getMainLooper()).idle();
        // The same row's item is the ListPreference whose dialog is now open.
        ListPreference level = (ListPreference) list.getItemAtPosition(email);
        ((AlertDialog) level.getDialog()).getListView().performItemClick(null, 0, 0); // Nobody
        shadowOf(Looper.getMainLooper()).idle();
        // The summary becomes the level at index 0, the one just clicked.
        assertEquals(page.getResources().getStringArray(R.array.pref_permissions_levels)[0], level.getSummary());
        settings.pause().stop().destroy();
        AppSession.settle();
        // Once the page is closed and work settles, the entry the others see has a null Email.
        assertEquals(null, meAsOthersSeeMe().Email);
    }

    @Test
    public void theTermsOfUseShowTheServersText() {
        // Accepts the terms first, so the page has an acceptance time to show.
        AppSession.await((NetworkListener<String> l) -> new VolleyFeedHandles(ApplicationProvider.getApplicationContext())
                .postTermsOfAgreementAccept(Profile.getInstance().id, Profile.getInstance().termsOfServiceId, l));
        SettingsActivity activity = open(TermsOfAgreementPreferenceFragment.class).get();
        // Reads the HTML most recently passed to the WebView through loadData.
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.terms_of_agreement_content)).getLastLoadData().data
                .startsWith("<h2>Vilkår for brug af BNet</h2>"));
        assertTrue(((TextView) activity.findViewById(R.id.terms_of_agreement_accepted_time_text)).getText().toString().startsWith("You accepted the terms on "));
    }

    @Test
    public void aboutShowsTheAppsVersion() {
        SettingsActivity activity = open(AboutPreferenceFragment.class).get();
        // The expected text is fixed, so it must match the version string the build reports.
        assertEquals("Version: 3.3.1858-afafc31", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
    }
}
