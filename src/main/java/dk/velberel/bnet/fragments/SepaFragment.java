/*
 * Shows and edits the SEPA direct-debit details stored on the server for the current profile
 * (account holder, bank name, BIC, IBAN), and switches automatic withdrawal on or off. getRealView
 * loads the saved details into the form. Both the top-bar accept button and the agreement switch
 * go through setupPostData, which builds a DebitorCreditInfoDto from the form, validates it when
 * asked, and posts it. A successful post reloads the form from the server, and the top-bar
 * progress indicator is shown while requests run.
 */
package dk.velberel.bnet.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.DebitorCreditInfoDto;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.DateTimeUtils;

import java.util.Date;

public class SepaFragment extends BaseFragment {

    private View mainView;
    private MenuTopbar topbar;
    private EditText etAccountHolder;
    private EditText etCreditInstitution;
    private EditText etBIC;
    private EditText etIBAN;
    private Switch acceptSwitch;
    private TextView tvSepaApprovalTime;
    private TextView tvIdentificationDescription;

    /**
     * Tells setupPostData where a save came from. If validation fails for a save from the switch,
     * the switch is also unchecked; a failed save from the top bar leaves the switch as it is.
     */
    public enum RequestType {TOPBAR, SWITCH}

    public static SepaFragment newInstance() {
        SepaFragment fragment = new SepaFragment();
        fragment.init();
        return fragment;
    }

    private void init() {

    }

    @Override
    public void normalResume() {

    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_sepa, container, false);
        // initTopbar must run first because getData uses the top bar's progress indicator. The
        // form views that getData fills in are looked up in initViews.
        initTopbar();
        getData();
        initViews();
        setupTextViewValues();
        return mainView;
    }

    private void setupTextViewValues(){
        // Fills the format string with the creditor identification number, the app name and the
        // payment deadline from Config, in that order.
        String text = String.format(getString(R.string.more_sepa_description_of_accept), Config.sepaIdentificationNumber, getString(R.string.app_name), Config.sepaPaymentDeadline);

        tvIdentificationDescription.setText(text);
    }


    private void initTopbar(){
        this.topbar = mainView.findViewById(R.id.fragment_sepa_top);
        topbar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                // The switch state decides whether the form is validated: with automatic
                // withdrawal on, the form is checked before posting; with it off, the form is
                // posted without checks.
                setupPostData(acceptSwitch.isChecked(),RequestType.TOPBAR);
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);
    }

    private void initViews(){
        etAccountHolder = mainView.findViewById(R.id.edittext_sepa_account_holder_name);
        etCreditInstitution = mainView.findViewById(R.id.edittext_sepa_credit_institution_name);
        etBIC = mainView.findViewById(R.id.edittext_sepa_BIC);
        etIBAN = mainView.findViewById(R.id.edittext_sepa_IBAN);
        tvIdentificationDescription = mainView.findViewById(R.id.textview_sepa_identification);
        acceptSwitch= mainView.findViewById(R.id.switch_sepa_agreement);
        tvSepaApprovalTime = mainView.findViewById(R.id.textview_sepa_aproval_time);

        // A click listener rather than a checked-change listener, so calls to setChecked made in
        // code do not re-enter this handler.
        acceptSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isChecked already holds the new state. Turning the switch off asks for
                // confirmation first; turning it on validates and posts.
                if(!acceptSwitch.isChecked()){
                    withrawSepaDialog();
                }else {
                    setupPostData(true,RequestType.SWITCH);
                }
            }
        });
    }

    /**
     * Standard IBAN check: the first four characters move to the end, letters become two-digit
     * numbers, and the resulting number must leave remainder 1 when divided by 97.
     */
    private boolean isIbanValid(String iban) {

        iban = iban.trim();

        // Anything shorter than 15 or longer than 34 characters fails before any arithmetic.
        if (iban.length()==0||iban.length() < 15 || iban.length() > 34) {
            return false;
        }


        String newIban = iban.substring(4) + iban.substring(0, 4);
        long total = 0;

        for (int i = 0; i < newIban.length(); i++) {
            // getNumericValue gives 0 to 9 for digits and 10 to 35 for letters of either case. Any
            // other character gives a value outside that range and fails the check.
            int charValue = Character.getNumericValue(newIban.charAt(i));
            if (charValue < 0 || charValue > 35) {
                return false;
            }

            // A letter's value has two digits, so the running number shifts two places. Example: a
            // total of 12 followed by 'B' (11) gives 12*100+11 = 1211, and a following '7' gives
            // 12117.
            int multiplier = (charValue > 9) ? 100 : 10;
            total = total * multiplier + charValue;
            // Reducing mod 97 once the total passes nine digits keeps it within a long. The final
            // remainder is unchanged, because (a*m+b) mod 97 depends only on a mod 97.
            if (total > 999999999) {
                total %= 97;
            }
        }

        return total % 97 == 1;
    }

    /**
     * Asks before turning automatic withdrawal off, and the dialog cannot be dismissed without a
     * choice. Accept posts the form without validation, with the switch now off; cancel puts the
     * switch back on.
     */
    private void withrawSepaDialog(){

        String title = getString(R.string.more_sepa_alert_turn_off_title);
        String message = getString(R.string.more_sepa_alert_turn_off_message);
        String accept = getString(R.string.more_sepa_alert_turn_off_action_accept);
        String decline = getString(R.string.more_sepa_alert_turn_off_action_cancel);

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setCancelable(false);
        b.setTitle(title)
                .setMessage(message)
                .setPositiveButton(accept, (dialogInterface, i) -> setupPostData(false, RequestType.SWITCH))
                .setNegativeButton(decline, (dialogInterface, i) -> acceptSwitch.setChecked(true));
        b.show();
    }

    /**
     * Shows progress and requests the profile's saved details. On success with a body, the form
     * and switch are filled in; a null body leaves the form unchanged. Any error shows the general
     * error toast, and both paths hide the progress indicator.
     */
    private void getData() {
        topbar.setProgressVisibleOnlyAccept(true);

        Context ctx = getContext();
        VolleyFeedHandles API = new VolleyFeedHandles(ctx);

        API.getDebitorCreditInfo(Profile.getInstance().id, new NetworkListener<DebitorCreditInfoDto>() {
            @Override
            public void onError(String errorMsg, int statusCode) {
                if(statusCode==500) {
                    Toast.makeText(getContext(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                }else if(statusCode == 406) {

                    Toast.makeText(getContext(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getContext(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                }
                topbar.setProgressVisibleOnlyAccept(false);
            }

            @Override
            public void acceptResponse(DebitorCreditInfoDto data) {
                if(data!=null) {

                    setupFormFieldValues(data);
                }

                topbar.setProgressVisibleOnlyAccept(false);
            }
        });
    }

    /**
     * Reads the four fields and the switch state into a DTO. When validate is set, it shows a
     * toast and returns null if the IBAN fails the check (spaces are removed before checking) or
     * any other field is empty. The IBAN is stored as typed, spaces included.
     */
    private DebitorCreditInfoDto getDebitorInfo(boolean validate){
        String accountHolder = etAccountHolder.getText().toString();
        String creditInstitution = etCreditInstitution.getText().toString();
        String iban = etIBAN.getText().toString();
        String bic = etBIC.getText().toString();

        if(validate){
            if(!isIbanValid(iban.replaceAll(" ", ""))){
                Toast.makeText(getContext(), getString(R.string.more_sepa_alert_iban_not_valid), Toast.LENGTH_SHORT).show();
                return null;
            }
            // matches("") is true only for an empty string, so this rejects fields left completely
            // blank.
            if(accountHolder.matches("")||creditInstitution.matches("")||bic.matches("")){
                Toast.makeText(getContext(), getString(R.string.more_sepa_alert_all_fields_required), Toast.LENGTH_SHORT).show();
                return null;
            }
        }

        DebitorCreditInfoDto dto = new DebitorCreditInfoDto();
        dto.setAllowAutoWithdrawal(acceptSwitch.isChecked());
        dto.setBankAccountNumber(iban);
        dto.setBankIdentificationNumber(bic);
        dto.setBankName(creditInstitution);
        dto.setUserFullName(accountHolder);

        return dto;
    }

    /**
     * The approval date line is shown only when a date exists and withdrawal is allowed; otherwise
     * it is cleared.
     */
    private void setupFormFieldValues(DebitorCreditInfoDto data) {
        etAccountHolder.setText(data.getUserFullName());
        etCreditInstitution.setText(data.getBankName());
        etIBAN.setText(data.getBankAccountNumber());
        etBIC.setText(data.getBankIdentificationNumber());
        Date date= data.getDateAutoWithdrawalWasAccepted();
        if(date != null && data.isAllowAutoWithdrawal()) {
            String text = getString(R.string.more_sepa_last_changed);
            String dateText = DateTimeUtils.getDateAsString("MMM dd, yyyy", date);
            tvSepaApprovalTime.setText(String.format(text, dateText));
        }else {
            tvSepaApprovalTime.setText("");
        }
        // setChecked does not fire the click listener, so loading data never starts a post or the
        // confirmation dialog.
        acceptSwitch.setChecked(data.isAllowAutoWithdrawal());
    }

    /**
     * When the DTO is null, progress is hidden. For a save from the switch, the switch is also
     * turned back off, since only a switch-on save is validated and the failed check means nothing
     * was saved.
     */
    private void setupPostData(boolean checkIfValidation, RequestType type){

        DebitorCreditInfoDto data =  this.getDebitorInfo(checkIfValidation);
        if(data != null) {
            postData(data);
        }else {
            topbar.setProgressVisibleOnlyAccept(false);

            if(type.equals(RequestType.SWITCH))
                acceptSwitch.setChecked(false);
        }
    }

    /**
     * Posts the DTO for the profile id. Status 406 shows the missing-email message and any other
     * error shows the general one. On success the data is reloaded, so the form and approval date
     * show what the server stored.
     */
    public void postData(DebitorCreditInfoDto data){
        topbar.setProgressVisibleOnlyAccept(true);


        VolleyFeedHandles API = new VolleyFeedHandles(getContext());

        API.postDebitorCreditInfo(data, Profile.getInstance().id, new NetworkListener<String>() {
            @Override
            public void onError(String errorMsg, int statusCode) {
                if(statusCode == 406){
                    Toast.makeText(getActivity(), getString(R.string.more_sepa_alert_user_missing_email), Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                }
                topbar.setProgressVisibleOnlyAccept(false);
            }

            @Override
            public void acceptResponse(String data) {
                getData();
                topbar.setProgressVisibleOnlyAccept(false);
            }
        });
    }



}
