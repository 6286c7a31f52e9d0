/*
 * Shows the app's settings as a header list in the chosen language and limits which fragments may
 * be opened. onBuildHeaders filters the headers read from XML through Config.headerBoolArray, and
 * isValidFragment admits only the classes in FRAGMENTS. The fragments then drive the screen
 * through the callback methods: setProgressVisibility toggles a spinner laid over the content,
 * switchFragment opens another preference fragment, and popFragment steps back or closes the
 * screen.
 */
package dk.velberel.bnet.activities;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.fragments.settings.AboutPreferenceFragment;
import dk.velberel.bnet.fragments.settings.CheckinNotificationPreferenceFragment;
import dk.velberel.bnet.fragments.settings.CheckinPinCodePreferenceFragment;
import dk.velberel.bnet.fragments.settings.ContactPermissionsPreferenceFragment;
import dk.velberel.bnet.fragments.settings.FaqPreferenceFragment;
import dk.velberel.bnet.fragments.settings.GeneralPreferenceFragment;
import dk.velberel.bnet.fragments.settings.NotificationPreferenceFragment;
import dk.velberel.bnet.fragments.settings.ProfilePreferenceFragment;
import dk.velberel.bnet.fragments.settings.TermsOfAgreementPreferenceFragment;
import dk.velberel.bnet.utils.MyContextWrapper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The settings: a list of headers (general, notifications, profile, contact permissions, check-in
 * pin code and notifications, terms, about, FAQ, help centre), each opening its preference fragment.
 * A header is shown when {@link Config#headerBoolArray} holds true for its id. Started with
 * {@link android.preference.PreferenceActivity#EXTRA_SHOW_FRAGMENT} it opens that fragment directly.
 */
public class SettingsActivity extends BasePreferenceActivity implements PreferenceActivityCallbackListener {

    /**
     * Every fragment that a header or an EXTRA_SHOW_FRAGMENT intent may open must be listed here
     * by its exact class name, or isValidFragment refuses it.
     */
    private static final List<String> FRAGMENTS = Arrays.asList(
            GeneralPreferenceFragment.class.getName(),
            NotificationPreferenceFragment.class.getName(),
            ProfilePreferenceFragment.class.getName(),
            ContactPermissionsPreferenceFragment.class.getName(),
            CheckinPinCodePreferenceFragment.class.getName(),
            CheckinNotificationPreferenceFragment.class.getName(),
            TermsOfAgreementPreferenceFragment.class.getName(),
            AboutPreferenceFragment.class.getName(),
            FaqPreferenceFragment.class.getName(),
            // the help centre (Kotlin), named as in pref_headers.xml
            "dk.velberel.bnet.menu.helpcenter.HelpCenterFragment");

    /**
     * Created hidden in onCreate, so setProgressVisibility must not run before onCreate.
     */
    private ProgressBar progress;

    @Override
    protected void attachBaseContext(Context newBase) {
        // in the chosen language, as BaseActivity; GeneralPreferenceFragment recreates until it shows
        super.attachBaseContext(MyContextWrapper.wrap(newBase, ApplicationContext.getInstance().getLocale()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The spinner is added on top of the activity's content frame, centred, and stays hidden
        // until a fragment asks for it.
        progress = new ProgressBar(this);
        progress.setVisibility(View.GONE);
        ViewGroup content = findViewById(android.R.id.content);
        content.addView(progress, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
        // Removing through the iterator lets headers be dropped while the list is walked; a header
        // whose id maps to false is not shown.
        Iterator<Header> headers = target.iterator();
        while (headers.hasNext()) {
            if (!Config.headerBoolArray.get((int) headers.next().id)) {
                headers.remove();
            }
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // PreferenceActivity checks this before it opens a fragment named by an intent; a name
        // that is not listed is refused, and the framework then throws instead of showing it.
        return FRAGMENTS.contains(fragmentName);
    }

    @Override
    public void setProgressVisibility(boolean isVisible) {
        progress.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void switchFragment(Fragment fragment, boolean addToBackStack) {
        startPreferenceFragment(fragment, addToBackStack);
    }

    @Override
    public void popFragment() {
        // With fragments on the back stack the previous one returns; with none left the settings
        // screen itself closes.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
