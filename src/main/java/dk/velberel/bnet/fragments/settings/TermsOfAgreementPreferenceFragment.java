package dk.velberel.bnet.fragments.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.termsofagreement.TermsOfAgreementModel;
import dk.velberel.bnet.utils.LocaleUtils;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Preference which is displayed when opening and reading the terms of use preference.
 * It displays a WebView with the accepted terms and a time-stamp for when they were accepted.
 */
public class TermsOfAgreementPreferenceFragment extends PreferenceFragment {

  // View which displays the terms of use data
  private WebView mTermsOfAgreementText;

  // Text-View which displays a time-stamp of when the terms of agreement was accepted
  private TextView mTimeAcceptedText;

  // View of the fragment
  private View mainView;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    mainView = inflater.inflate(R.layout.terms_of_agreement_preference_settings_layout, container, false);
    mTermsOfAgreementText = mainView.findViewById(R.id.terms_of_agreement_content);
    mTimeAcceptedText = mainView.findViewById(R.id.terms_of_agreement_accepted_time_text);

    VolleyFeedHandles feedHandles = new VolleyFeedHandles(getActivity());
    // The accepted terms are fetched for the current profile every time the view is created. Both
    // text views stay empty until the response arrives.
    feedHandles.getAcceptedTermsOfAgreement(Profile.getInstance().id, new NetworkListener<TermsOfAgreementModel>() {
      @Override
      public void acceptResponse(TermsOfAgreementModel data) {
        // Both the terms text and the acceptance date must be present. Otherwise only the no-terms
        // message is shown and the WebView stays blank.
        if (data.AcceptedConditionsOfUse != null && data.AcceptedDate != null) {
          // The charset in the MIME type lets terms containing non-ASCII characters render
          // correctly.
          mTermsOfAgreementText.loadData(data.AcceptedConditionsOfUse, "text/html; charset=utf-8", "UTF-8");

          Calendar c = Calendar.getInstance();
          c.setTime(data.AcceptedDate);
          // The date is formatted in medium style using the app's locale.
          String dateString = DateUtil.getDeviceLocaleFormattedDateString(DateFormat.MEDIUM, LocaleUtils.getAppLocale(), c);
          // The resource string must contain one placeholder, which is filled with the formatted
          // date.
          String timeAcceptedMessage = String.format(getResources().getString(R.string.terms_of_agreements_time_accepted_placeholders), dateString);
          mTimeAcceptedText.setText(timeAcceptedMessage);
        } else {
          mTimeAcceptedText.setText(getString(R.string.setting_menu_terms_of_use_no_terms));
        }
      }

      @Override
      public void onError(String message, int errorCode) {

      }
    });

    return mainView;
  }
}
