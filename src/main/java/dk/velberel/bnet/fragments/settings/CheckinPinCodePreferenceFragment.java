/*
 * Lets the user create a new check-in PIN for pickup persons and shows when the current one was
 * made. onCreateView builds the network helper and date format, finds the views and wires the
 * generate button. It then requests the last generation date. Both the date reply and a successful
 * generation call ShowGenerationDate, which reveals the date rows. Generation shows a progress bar
 * while the request runs, then a dialog with the new PIN or an error toast.
 */
package dk.velberel.bnet.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.common.SimpleDateResponse;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.pincode.GeneratePinCodeRequest;
import dk.velberel.bnet.pincode.GeneratePinCodeResponse;
import dk.velberel.bnet.pincode.NewPinCodeDialog;
import dk.velberel.bnet.pincode.UserPinCodeType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckinPinCodePreferenceFragment extends PreferenceFragment {
    /**
     * Set in onCreateView before any request is sent, so every reply can be formatted with it.
     */
    private DateFormat dateFormat;
    private TextView mGenerationDate;
    private LinearLayout mGenerationDateContainer;
    private View mGenerationDateView;
    private VolleyFeedHandles mVolleyFeedHandles;
    private View mView;
    private LinearLayout mGeneratePinCodeButton;
    Context mContext;
    public ProgressBar progress;

    /**
     * Formats with a medium date and a short time in the default locale, then shows both date
     * rows; nothing else in this class makes them visible.
     */
    final void ShowGenerationDate(Date dateToDisplay) {
        String generationDateText = dateFormat.format(dateToDisplay);
        mGenerationDate.setText(generationDateText);
        mGenerationDateContainer.setVisibility(View.VISIBLE);
        mGenerationDateView.setVisibility(View.VISIBLE);
    }

    private void initGenerationDateViews() {
        // Asks about the PickUpPerson PIN of the current profile, the same type the generate
        // button creates.
        GeneratePinCodeRequest req = new GeneratePinCodeRequest(Profile.getInstance().id, UserPinCodeType.PickUpPerson);
        mVolleyFeedHandles.getPinCodeGenerationDate(req, new NetworkListener<SimpleDateResponse>() {
            @Override
            public void acceptResponse(SimpleDateResponse creationDateResponse) {
                ShowGenerationDate(creationDateResponse.getData());
            }

            // A failed lookup is ignored, so the date rows keep the visibility set in the layout.
            @Override
            public void onError(String errorMessage, int errorCode) {
            }
        });
    }

    private void initViews() {
        mGenerationDateContainer = mView.findViewById(R.id.fragment_checkin_pincode_generation_date_container);
        mGenerationDate = mView.findViewById(R.id.fragment_checkin_pincode_generation_date);
        mGenerationDateView = mView.findViewById(R.id.fragment_checkin_pincode_generation_date_view);
        mGeneratePinCodeButton = mView.findViewById(R.id.fragment_checkin_pincode_generate_pincode_button_container);
        progress = mView.findViewById(R.id.fragment_checkin_pincode_progress);
    }

    final void setProgressVisibility(boolean v) {
        progress.setVisibility(v ? View.VISIBLE : View.GONE);
    }

    private void setupOnClickSettings() {
        mGeneratePinCodeButton.setOnClickListener(view -> {
            GeneratePinCodeRequest req = new GeneratePinCodeRequest(Profile.getInstance().id, UserPinCodeType.PickUpPerson);
            // Shown before the request is sent and hidden again in both the error and the success
            // callback.
            setProgressVisibility(true);
            mVolleyFeedHandles.postGenerateNewPinCode(req, new NetworkListener<GeneratePinCodeResponse>() {
                @Override
                public void onError(String errorMessage, int errorCode) {
                    setProgressVisibility(false);
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void acceptResponse(GeneratePinCodeResponse pinCodeResponse) {
                    setProgressVisibility(false);
                    NewPinCodeDialog dialog = new NewPinCodeDialog();
                    // The new PIN is shown in a dialog, and the date rows are updated from the
                    // response's creation time.
                    dialog.showNewPinCodeDialog(mContext, pinCodeResponse.getPinCode().toString());
                    ShowGenerationDate(pinCodeResponse.getCreated());
                }
            });
        });
    }

    public CheckinPinCodePreferenceFragment newInstance() {
        return new CheckinPinCodePreferenceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        mView = inflater.inflate(R.layout.fragment_checkin_pincode, container, false);
        // Created here with mContext, which onCreate has already taken from the activity.
        mVolleyFeedHandles = new VolleyFeedHandles(mContext);
        dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT);

        initViews();
        setupOnClickSettings();
        initGenerationDateViews();
        return mView;
    }
}
