/*
 * Builds the self-service screen for one child: a search link, a list of actions, the current
 * enrollment, other enrollments, and an optional municipality proposal confirmed through a dialog.
 * Constructors store the context and inflater, onFinishInflate resolves the child views, and the
 * setters fill them afterwards, so they must run after inflation. setEnrollments routes each
 * enrollment through handleEnrollment, which picks the current or the list branch. That choice is
 * recorded in two flags that then decide section visibility. User choices go out through the
 * SelfServiceListener set at the time of the event.
 */
package dk.velberel.bnet.views.nemplads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.nemplads.Action;
import dk.velberel.bnet.models.nemplads.ActionTypes;
import dk.velberel.bnet.models.nemplads.Enrollment;
import dk.velberel.bnet.models.nemplads.MunicipalityPropose;

import java.util.Date;
import java.util.List;

public class SelfServiceView extends RelativeLayout {

    private SelfServiceListener listener;

    private View scrContentView, pbLoading, llCurrentEnrollment;
    private LinearLayout llFutureEnrollments, llActions;
    private View llMunicipalityProposes;
    private TextView tvCurrentEnrollmentInstitution, tvCurrentEnrollmentStartDateTitle, tvCurrentEnrollmentEndDateTitle;
    private TextView tvCurrentEnrollmentStartDate, tvCurrentEnrollmentEndDate, tvMunicipalityProposesContent, tvSearch;
    public Button btnProposedAction;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Set by handleEnrollment on every enrollment before either branch formats dates.
     */
    private String dateFormat;
    private Date today;

    /**
     * Set only by the two handlers and never cleared, so once true they stay true across later
     * setEnrollments calls.
     */
    private boolean hasCurrentEnrollment = false, hasFutureEnrollment = false;

    public SelfServiceView(Context context) {
        super(context);
        init(context);
    }

    public SelfServiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelfServiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        scrContentView = findViewById(R.id.scrContentView);
        pbLoading = findViewById(R.id.pbLoading);
        llCurrentEnrollment = findViewById(R.id.llCurrentEnrollment);
        tvCurrentEnrollmentInstitution = (TextView)findViewById(R.id.tvCurrentEnrollmentInstitution);
        tvCurrentEnrollmentStartDateTitle = (TextView)findViewById(R.id.tvCurrentEnrollmentStartDateTitle);
        tvCurrentEnrollmentEndDateTitle = (TextView)findViewById(R.id.tvCurrentEnrollmentEndDateTitle);
        tvCurrentEnrollmentStartDate = (TextView)findViewById(R.id.tvCurrentEnrollmentStartDate);
        tvCurrentEnrollmentEndDate = (TextView)findViewById(R.id.tvCurrentEnrollmentEndDate);
        llFutureEnrollments = (LinearLayout)findViewById(R.id.llFutureEnrollments);
        llMunicipalityProposes = findViewById(R.id.llMunicipalityProposes);
        tvMunicipalityProposesContent = (TextView)findViewById(R.id.tvMunicipalityProposesContent);
        btnProposedAction = (Button)findViewById(R.id.btnProposedAction);
        llActions = (LinearLayout)findViewById(R.id.llActions);
        tvSearch = (TextView)findViewById(R.id.tvSearch);
    }

    /**
     * Each call appends a divider and a row per action to llActions and removes no rows from
     * earlier calls.
     */
    public void setActions(String childsFullName, final List<Action> actions) {
        tvSearch.setText(String.format(mContext.getString(R.string.nemplads_find_institution_formatted_placeholder), childsFullName));
        tvSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onSearchClicked();
            }
        });

        if(actions != null) {
            for(final Action action : actions) {
                View listElement = inflater.inflate(R.layout.nemplads_action_view, null);
                ((TextView)listElement.findViewById(R.id.tvAction)).setText(action.getDescription());
                // Empty actions still show their description but get no click listener, so tapping
                // them does nothing.
                if(action.getActionType() != ActionTypes.Empty)
                    listElement.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null)
                                listener.onActionClicked(action);
                        }
                    });
                // Each action row is preceded by its own divider, so n actions add 2n children.
                View divider = inflater.inflate(R.layout.divider, null);
                divider.setBackgroundColor(getResources().getColor(R.color.divider_color));
                llActions.addView(divider);
                llActions.addView(listElement);
            }
        }

    }

    /**
     * A null list is handled like an empty one: no enrollment is processed, and the flags alone
     * decide visibility and the placeholder.
     */
    public void setEnrollments(List<Enrollment> enrollments) {
        if(enrollments != null) {
            for(Enrollment enrollment : enrollments) {
                handleEnrollment(enrollment);
            }
        }

        llCurrentEnrollment.setVisibility(hasCurrentEnrollment ? VISIBLE : GONE);
        llFutureEnrollments.setVisibility(hasFutureEnrollment ? VISIBLE : GONE);

        // Only when neither kind has been handled does a single row with the no-daycare text go
        // into the future-enrollment layout.
        if(!hasCurrentEnrollment && !hasFutureEnrollment) {
            RelativeLayout listElement = (RelativeLayout)inflater.inflate(R.layout.nemplads_action_view, null);
            ((TextView)listElement.findViewById(R.id.tvAction)).setText(mContext.getString(R.string.nemplads_selfservice_enrollment_no_daycare_registered));
            llFutureEnrollments.addView(listElement);
        }
    }

    public void setLoading(boolean isLoading) {
        pbLoading.setVisibility(isLoading ? VISIBLE : GONE);
        scrContentView.setVisibility(isLoading ? GONE : VISIBLE);
    }

    public void setProposal(MunicipalityPropose municipalityPropose) {
        // A proposal without a button action is treated the same as a missing proposal.
        if(municipalityPropose == null || municipalityPropose.getButtonAction() == null) {
            llMunicipalityProposes.setVisibility(GONE);
            return;
        }
        final Action proposedAction = municipalityPropose.getButtonAction();
        tvMunicipalityProposesContent.setText(municipalityPropose.getDescription());
        // ConfirmRegistration gets the book-slot label; every other action type gets the
        // confirm-resignation label.
        if(proposedAction.getActionType() == ActionTypes.ConfirmRegistration)
            btnProposedAction.setText(mContext.getString(R.string.nemplads_selfservice_proposed_action_book_slot));
        else btnProposedAction.setText(mContext.getString(R.string.nemplads_selfservice_proposed_action_confirm_resignation));
        btnProposedAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until the user confirms. The positive button forwards the
                // captured proposedAction, and the negative one only dismisses the dialog.
                new AlertDialog.Builder(getContext()).setTitle(proposedAction.getTitle()).setMessage(proposedAction.getConfirmDescription()).setPositiveButton(mContext.getString(R.string.nemplads_selfservice_proposed_action_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(listener != null)
                            listener.onMunicipalityProposalAccepted(proposedAction);
                    }
                }).setNegativeButton(mContext.getString(R.string.nemplads_selfservice_proposed_action_deny), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });
    }

    public void setSelfServiceListener(SelfServiceListener listener) {
        this.listener = listener;
    }

    /**
     * An enrollment counts as current only if now is strictly after its start and strictly before
     * its end. One starting later, already ended, or with a bound equal to now goes to the list
     * instead.
     */
    private void handleEnrollment(Enrollment enrollment) {
        today = new Date();
        // Unpadded day of month, a period, the full month name, a period and the four-digit year,
        // formatted with the default locale.
        dateFormat = "%1$te. %1$tB. %1$tY";
        if(today.after(enrollment.getStartDate()) && today.before(enrollment.getEndDate())) {
            handleCurrentEnrollment(enrollment);
        } else {
            handleFutureEnrollment(enrollment);
        }
    }

    /**
     * Writes into the single current-enrollment block, so with several current enrollments the
     * last one handled is shown.
     */
    private void handleCurrentEnrollment(Enrollment enrollment) {
        tvCurrentEnrollmentInstitution.setText(enrollment.getInstitutionName());
        tvCurrentEnrollmentStartDateTitle.setText(mContext.getString(R.string.nemplads_selfservice_enrollment_registered));
        // A confirmed end date is titled as resigned, otherwise as expected resignation.
        tvCurrentEnrollmentEndDateTitle.setText(enrollment.isDateEndConfirmed() ?
                mContext.getString(R.string.nemplads_selfservice_enrollment_resigned) :
                mContext.getString(R.string.nemplads_selfservice_enrollment_expected_resignation));

        tvCurrentEnrollmentStartDate.setText(String.format(dateFormat, enrollment.getStartDate()));
        tvCurrentEnrollmentEndDate.setText(String.format(dateFormat, enrollment.getEndDate()));
        hasCurrentEnrollment = true;
    }

    private void handleFutureEnrollment(Enrollment enrollment) {
        // A divider precedes every row but the first. With one existing child no divider is added
        // and the row makes the count 2. The next enrollment sees 2 > 1 and adds a divider before
        // its row.
        if(llFutureEnrollments.getChildCount() > 1) {
            View divider = inflater.inflate(R.layout.divider, null);
            divider.setBackgroundColor(getResources().getColor(R.color.divider_color));
            llFutureEnrollments.addView(divider);
        }
        View listElement = inflater.inflate(R.layout.nemplads_enrollment_view, null);
        ((TextView)listElement.findViewById(R.id.tvEnrollmentInstitution)).setText(enrollment.getInstitutionName());
        ((TextView)listElement.findViewById(R.id.tvEnrollmentStartDateTitle)).setText(mContext.getString(R.string.nemplads_selfservice_enrollment_registered));
        ((TextView)listElement.findViewById(R.id.tvEnrollmentEndDateTitle)).setText(enrollment.isDateEndConfirmed() ?
                mContext.getString(R.string.nemplads_selfservice_enrollment_resigned) :
                mContext.getString(R.string.nemplads_selfservice_enrollment_expected_resignation));
        ((TextView)listElement.findViewById(R.id.tvEnrollmentStartDate)).setText(String.format(dateFormat, enrollment.getStartDate()));
        ((TextView)listElement.findViewById(R.id.tvEnrollmentEndDate)).setText(String.format(dateFormat, enrollment.getEndDate()));

        llFutureEnrollments.addView(listElement);
        hasFutureEnrollment = true;
    }

    /**
     * Shared by all constructors; the inflater and context are used later to build rows and read
     * strings.
     */
    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    public interface SelfServiceListener {
        void onActionClicked(Action action);
        void onSearchClicked();
        void onMunicipalityProposalAccepted(Action proposedAction);
    }
}
