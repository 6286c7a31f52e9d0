package dk.velberel.bnet.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;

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

import java.util.Arrays;
import java.util.Locale;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.api.ApplicationContext;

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

    private static ActivityController<SettingsActivity> open(Class<?> fragment) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        AppSession.settle();
        return controller;
    }

    @Test
    public void choosingALanguageSetsTheAppLocale() {
        SettingsActivity activity = open(GeneralPreferenceFragment.class).get();
        PreferenceFragment general = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
        ListPreference language = (ListPreference) general.findPreference("pref_locale");
        assertTrue(language.getOnPreferenceChangeListener().onPreferenceChange(language, "da"));
        assertEquals(new Locale("da"), ApplicationContext.getInstance().getLocale());
    }

    @Test
    public void emailNotificationChoicesAreSavedOnTheServer() {
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
                .edit().putString("pref_profile_email", AppSession.USER).commit();
        ActivityController<SettingsActivity> first = open(NotificationPreferenceFragment.class);
        PreferenceFragment page = (PreferenceFragment) first.get().getFragmentManager().getFragments().get(0);
        CheckBoxPreference news = (CheckBoxPreference) page.findPreference("pref_notification_email_news");
        CheckBoxPreference bulletin = (CheckBoxPreference) page.findPreference("pref_notification_email_bulletin");
        assertTrue(news.isEnabled());
        assertTrue(news.isChecked());
        assertFalse(bulletin.isChecked());
        bulletin.setChecked(true);
        first.pause().stop().destroy();
        AppSession.settle();

        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
                .edit().putBoolean("pref_notification_email_bulletin", false).commit();
        PreferenceFragment again = (PreferenceFragment) open(NotificationPreferenceFragment.class).get().getFragmentManager().getFragments().get(0);
        assertTrue(((CheckBoxPreference) again.findPreference("pref_notification_email_bulletin")).isChecked());
    }

    @Test
    public void generatingAPinCodeShowsItAndItsDate() {
        SettingsActivity activity = open(CheckinPinCodePreferenceFragment.class).get();
        View generationDate = activity.findViewById(R.id.fragment_checkin_pincode_generation_date_container);
        assertEquals(View.GONE, generationDate.getVisibility());
        assertTrue(Views.click(activity.findViewById(android.R.id.content), "Generate a new PIN code"));
        AppSession.settle();
        assertEquals(View.VISIBLE, generationDate.getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Views.find(dialog.getWindow().getDecorView(), "Your new check-in PIN code is ").getText().toString().matches(".* \\d{4}"));
    }

    @Test
    public void faqListsItsQuestionsASearchNarrowsThemAndOneOpensItsAnswer() {
        SettingsActivity activity = open(FaqPreferenceFragment.class).get();
        ExpandableListView list = activity.findViewById(R.id.faq_expandableListView);
        shadowOf(list).populateItems();
        assertEquals(Arrays.asList("How do I get a check-in PIN code?", "How do I report my child sick?",
                "How do I tell the staff about a vacation?", "Where do I write to the staff?"), AppSession.texts(list));
        ((SearchView) activity.findViewById(R.id.faq_search)).setQuery("vacation", false);
        shadowOf(list).clickFirstItemContainingText("How do I tell the staff about a vacation?");
        shadowOf(list).populateItems();
        assertEquals(Arrays.asList("How do I tell the staff about a vacation?", "Open the menu and choose Vacation. Choose the children,"
                + " the first and the last day, and save: the staff see the vacation in BNet.\n\n"), AppSession.texts(list));
    }
}
