/*
 * Fills the About screen with a header, a link-enabled about text and an app version line.
 * onCreateView first finds the three text views. Config.client_has_about_html_version then picks
 * between an HTML template with named placeholders and an older format-string template with a
 * separate header. Last, the installed version name is appended to the version label.
 */
package dk.velberel.bnet.fragments.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.Config;

public class AboutPreferenceFragment extends PreferenceFragment {
    private TextView aboutTextView;
    private TextView headerTextView;
    private TextView versionTextView;

    /**
     * Looks up this package's own PackageInfo and returns null if the lookup fails, so the version
     * line would then end in "null".
     */
    private String GetAppVersionName(ApplicationContext activity) {
        String versionName = null;
        try {

            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private void setAboutTextHtml(String appName, String solutionName) {
        // The HTML template carries its own heading, so the separate header view is removed from
        // the layout.
        headerTextView.setVisibility(View.GONE);

        String aboutText = getString(R.string.more_menu_about_html_text);
        // Literal replacement: every "{APP_NAME}" becomes appName and every "{CUSTOMER_NAME}"
        // becomes solutionName.
        aboutText = aboutText.replace("{APP_NAME}", appName);
        aboutText = aboutText.replace("{CUSTOMER_NAME}", solutionName);

        // LinkMovementMethod makes the anchors produced by Html.fromHtml respond to taps.
        aboutTextView.setMovementMethod(LinkMovementMethod.getInstance());
        aboutTextView.setText(Html.fromHtml(aboutText));
    }

    private void setAboutTextOld(String appName) {
        // Html.fromHtml collapses plain newlines, so they are turned into line-break tags before
        // parsing.
        String aboutText = getString(R.string.more_menu_settings_about_text).replace("\n", "<br>");
        String aboutHeaderText = getString(R.string.settings_menuitem_about_detail_header_about);
        // %1$s is used twice so each link's visible text equals its target.
        String aEmail = String.format("<a href=\"mailto:%1$s\">%1$s</a>", "info@contact.example");
        String aWeb = String.format("<a href=%1$s>%1$s</a>", "http://website.example");

        headerTextView.setText(aboutHeaderText + " " + appName);
        // The template's format arguments are filled in order: app name, web link, email link.
        aboutTextView.setText(Html.fromHtml(String.format(aboutText, appName, aWeb, aEmail)));
        aboutTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        headerTextView = (TextView) view.findViewById(R.id.about_header);
        aboutTextView = (TextView) view.findViewById(R.id.about_text);
        versionTextView = (TextView) view.findViewById(R.id.about_version);

        String appName = getString(R.string.app_name);
        String solutionName = getString(R.string.solution_name);


        if(Config.client_has_about_html_version) {
            setAboutTextHtml(appName, solutionName);
        } else {
            setAboutTextOld(appName);
        }
        String versionName = getString(R.string.settings_menuitem_version);
        // Relies on the application context being an ApplicationContext; any other type makes this
        // cast throw ClassCastException.
        versionName += ": " + GetAppVersionName((ApplicationContext) getActivity().getApplicationContext());
        versionTextView.setText(versionName);

        return view;
    }
}
