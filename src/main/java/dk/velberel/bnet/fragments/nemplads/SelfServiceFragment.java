/*
 * Shows a child's institution self-service page and sends the user's enrollment, cancellation and
 * resignation choices to the server. When the activity is created, the fragment reads the child id
 * and name from its arguments and starts three requests: enrollments, the municipality proposal
 * and the available actions. Each reply fills part of the SelfServiceView. A shared counter hides
 * the loading state once all three have answered, whether with data or with an error. The view
 * reports user choices back through the SelfServiceListener methods, and every server answer is
 * shown in an alert while the activity's current fragment is rebuilt.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.pickers.DatePickerFragment;
import dk.velberel.bnet.models.nemplads.Action;
import dk.velberel.bnet.models.nemplads.Answer;
import dk.velberel.bnet.models.nemplads.AnswerTypes;
import dk.velberel.bnet.models.nemplads.Enrollment;
import dk.velberel.bnet.models.nemplads.MunicipalityPropose;
import dk.velberel.bnet.models.nemplads.strategies.ResignationEndDateStrategy;
import dk.velberel.bnet.views.nemplads.SelfServiceView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SelfServiceFragment extends Fragment implements
		SelfServiceView.SelfServiceListener {

	/**
	 * Static, so every instance of this fragment shares one name: the last instance to reach
	 * onActivityCreated sets it, and getActionTask passes it to the view.
	 */
	public static String childName;
	public SelfServiceView selfServiceView;
	/**
	 * Counts requests that have answered in the current round; getData sets it to 0 and
	 * updateViewLoading adds one per answer.
	 */
	public int runningTasks = 0;
	public int childId;

	/**
	 * Requests the actions for childId and hands them, with childName, to the view; success and
	 * error both count toward the three answers that end loading.
	 */
	private void getActionTask(VolleyFeedHandles vfh) {

		NetworkListener<Action[]> actionListener = new NetworkListener<Action[]>() {

			@Override
			public void onError(String errorMessage, int status) {
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
				updateViewLoading();
			}

			@Override
			public void acceptResponse(Action[] data) {
				// Arrays.asList returns a fixed-size list backed by the response array, so the
				// view cannot add to or remove from it.
				List<Action> actions = Arrays.asList(data);
				selfServiceView.setActions(childName, actions);
				updateViewLoading();
			}
		};
		vfh.nemplads_getActionsTask(childId, actionListener);

	}

	/**
	 * The counter is reset before the three requests start, so the third answer of this round is
	 * the one that reaches 3.
	 */
	private void getData() {
		runningTasks = 0;
		VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
		getEnrollmentsTask(vfh);

		getMunicipalityProposesTask(vfh);

		getActionTask(vfh);
	}

	/**
	 * Loads the child's existing enrollments into the view and, like its two siblings, reports
	 * each answer to updateViewLoading.
	 */
	private void getEnrollmentsTask(VolleyFeedHandles vfh) {
		NetworkListener<Enrollment[]> enrollmentListener = new NetworkListener<Enrollment[]>() {
			@Override
			public void onError(String errorMessage, int status) {
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
				updateViewLoading();
			}

			@Override
			public void acceptResponse(Enrollment[] enrollments) {
				List<Enrollment> data = Arrays.asList(enrollments);
				selfServiceView.setEnrollments(data);
				updateViewLoading();
			}

		};
		vfh.nemplads_getEnrollmentsTask(childId, enrollmentListener);
	}

	/**
	 * Loads the single municipality proposal; its listener takes one object rather than an array.
	 */
	private void getMunicipalityProposesTask(VolleyFeedHandles vfh) {

		NetworkListener<MunicipalityPropose> proposeListener = new NetworkListener<MunicipalityPropose>() {

			@Override
			public void onError(String errorMessage, int status) {
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
				updateViewLoading();
			}

			@Override
			public void acceptResponse(MunicipalityPropose data) {
				selfServiceView.setProposal(data);
				updateViewLoading();
			}

		};
		vfh.nemplads_getMunicipalityProposesTask(childId, proposeListener);

	}

	/**
	 * Sends the action's child object id, institution object id and date; an error only shows a
	 * toast and clears loading, while any answer, Yes or not, is shown in an alert followed by
	 * refresh.
	 */
	private void performCancellationTask(Action proposedAction) {
		VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(
				getActivity());
		volleyFeedHandles.nemplads_performCancellationTask(
				proposedAction.getChildObjectId(),
				proposedAction.getInstitutionObjectId(),
				proposedAction.getDate(), new NetworkListener<Answer>() {

					@Override
					public void onError(String errorMessage, int status) {
						Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG)
								.show();
						selfServiceView.setLoading(false);
					}

					@Override
					public void acceptResponse(Answer data) {
						String title = (data.getAnswerType() == AnswerTypes.Yes) ? getString(R.string.nemplads_selfservice_registration_canceled)
								: getString(R.string.nemplads_selfservice_registration_cancellation_not_completed);
						showAlert(data, title);
						// refresh runs right after the alert is shown, so the dialog stays open
						// while the fragment view behind it is rebuilt.
						refresh();
					}
				});

	}

	//Tilmelding
	private void performEnrollment(Action proposedAction) {

		// The action's date fills both the first and the last date argument, with the end date
		// between them.
		VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(
				getActivity());
		volleyFeedHandles.nemplads_performEnrollmentTask(
				proposedAction.getChildObjectId(),
				proposedAction.getInstitutionObjectId(),
				proposedAction.getDate(), proposedAction.getEndDate(),
				proposedAction.getDate(), new NetworkListener<Answer>() {

					@Override
					public void onError(String errorMessage, int status) {
						Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG)
								.show();
						selfServiceView.setLoading(false);
					}

					@Override
					public void acceptResponse(Answer data) {
						String title = (data.getAnswerType() == AnswerTypes.Yes) ? getString(R.string.nemplads_selfservice_registration_registered)
								: getString(R.string.nemplads_selfservice_registration_not_completed);
						showAlert(data, title);
						refresh();
					}
				});
	}

	private void performResignationTask(Action proposedAction) {
		VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(
				getActivity());
		// Unlike the other two requests, this one sends the fragment's childId rather than the
		// action's child object id.
		volleyFeedHandles.nemplads_performResignationTask(childId,
				proposedAction.getInstitutionObjectId(),
				proposedAction.getDate(), proposedAction.getEndDate(),
				new NetworkListener<Answer>() {

					@Override
					public void onError(String errorMessage, int status) {
						Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG)
								.show();
						selfServiceView.setLoading(false);
					}

					@Override
					public void acceptResponse(Answer data) {
						String title = (data.getAnswerType() == AnswerTypes.Yes) ? getString(R.string.nemplads_selfservice_resignation_registered)
								: getString(R.string.nemplads_selfservice_resignation_not_completed);
						showAlert(data, title);
						refresh();
					}
				});
	}

	private void refresh() {
		// Detaching and attaching the same fragment in one transaction tears down its view and
		// builds it again; the host activity must be a BNetActivity or the cast throws.
		Fragment currentFragment = ((BNetActivity) getActivity())
				.getCurrentFragment();
		getActivity().getSupportFragmentManager().beginTransaction()
				.detach(currentFragment).attach(currentFragment).commit();
	}

	private void showAlert(final Answer answer, String title) {
		// A Yes answer shows its description, and any other answer type shows its error message.
		String message = (answer.getAnswerType() == AnswerTypes.Yes) ? answer
				.getDescription() : answer.getErrorMessage();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message)
				.setPositiveButton(getString(R.string.generic_button_text_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// Only after a Yes does OK replace the page with a new
								// SelfServiceFragment that gets the same arguments (childId and
								// childName); otherwise OK just closes the dialog.
								if (answer.getAnswerType() == AnswerTypes.Yes) {
									Fragment fragment = new SelfServiceFragment();
									fragment.setArguments(getArguments());
									((BNetActivity) getActivity())
											.switchFragment(fragment);
								}
							}
						});
		builder.create().show();
	}

	/**
	 * Synchronized because the three request callbacks each call it. For example, enrollments
	 * succeed (1), the proposal fails (2) and the actions arrive (3), so loading ends on the third
	 * call whatever the outcomes.
	 */
	private synchronized void updateViewLoading() {
		runningTasks++;
		if (runningTasks == 3) {
			selfServiceView.setLoading(false);
		}
	}

	/** Callbacks */

	@Override
	public void onActionClicked(final Action action) {
		// ConfirmRegistration is ignored here; ConfirmResignation asks for confirmation and then
		// runs the cancellation request; ConfirmCancellation opens a date picker whose callback
		// runs the resignation request.
		switch (action.getActionType()) {
		case ConfirmRegistration:
			break;
		case ConfirmResignation:
			new AlertDialog.Builder(getActivity())
					.setTitle(
							getString(R.string.nemplads_selfservice_registration_cancel_registration))
					.setMessage(action.getConfirmDescription())
					.setPositiveButton(
							getString(R.string.nemplads_selfservice_registration_cancel_registration),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Loading is switched on only after the user confirms; Aflys
									// has no listener and just closes the dialog.
									selfServiceView.setLoading(true);
									performCancellationTask(action);
								}
							}).setNegativeButton(getString(R.string.Aflys), null)
					.create().show();
			break;
		case ConfirmCancellation:
			// The picker starts at the action's current end date, read with Config.locale.
			Calendar endDate = Calendar.getInstance(Config.locale);
			endDate.setTime(action.getEndDate());
			Bundle msgBundle = new Bundle();
			// These key names, with their mixed casing, are what DatePickerFragment receives.
			// Renaming one here without matching it there changes what the picker gets.
			msgBundle.putString("Message", action.getConfirmDescription());
			msgBundle.putString("ConfirmText",
					getString(R.string.registration_not_specified));
			msgBundle.putInt("day", endDate.get(Calendar.DAY_OF_MONTH));
			// Calendar.MONTH is zero-based, so 15 March gives day 15 and Month 2.
			msgBundle.putInt("Month", endDate.get(Calendar.MONTH));
			msgBundle.putInt("Year", endDate.get(Calendar.YEAR));
			DatePickerFragment dateFragment = new DatePickerFragment();
			dateFragment.setArguments(msgBundle);
			dateFragment.setCallback(new ActionResignationCallback(action));
			dateFragment.show(getFragmentManager(), "datePicker");
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		// Arguments must be set, or getArguments() is null and this throws; a missing childId
		// reads as 0.
		childId = bundle.getInt("childId");
		childName = getArguments().getString("childName");

		if (childName == null) {
			childName = "intet navn";
		}
		// Runs after onCreateView, so selfServiceView already exists when the request callbacks
		// arrive.
		getData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout's root must be a SelfServiceView or the cast fails; loading stays on until
		// updateViewLoading has counted three answers.
		selfServiceView = (SelfServiceView) inflater.inflate(
				R.layout.nemplads_selfservice_fragment, container, false);
		selfServiceView.setSelfServiceListener(this);
		selfServiceView.setLoading(true);
		return selfServiceView;
	}

	@Override
	public void onMunicipalityProposalAccepted(Action proposedAction) {
		// An accepted proposal goes straight to the server with the action's own dates, without a
		// confirmation dialog or a date picker; other action types are ignored.
		switch (proposedAction.getActionType()) {
		case ConfirmRegistration:
			performEnrollment(proposedAction);
			break;
		case ConfirmCancellation:
			performResignationTask(proposedAction);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSearchClicked() {
		// Only childId is passed on; SearchFragment gets no child name.
		Bundle bundle = new Bundle();
		bundle.putInt("childId", childId);
		Fragment fragment = new SearchFragment();
		fragment.setArguments(bundle);
		((BNetActivity) getActivity()).switchFragment(fragment);
	}

	/**
	 * An inner class, so it can reach selfServiceView and performResignationTask. It checks the
	 * picked date against the action's earliest end date and against the configured strategy.
	 */
	public class ActionResignationCallback implements DatePickerDialog.OnDateSetListener {
		private Action action;
		private ResignationEndDateStrategy endDateStrategy;

		public ActionResignationCallback(Action action) {
			this.action = action;
			this.endDateStrategy = Config.getResignationEndDateStrategy();
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar c = Calendar.getInstance(Config.locale);
			// The time is set to 23:59:59 so that the whole picked day counts. For example, an
			// earliest end date at 00:00 on that same day is passed, because the check is strictly
			// greater than.
			c.set(year, monthOfYear, dayOfMonth, 23, 59, 59);

			if (c.getTimeInMillis() > action.getEarliestEndDate().getTime()
					&& endDateStrategy.isValidDate(c)) {
				selfServiceView.setLoading(true);
				// This mutates the Action passed to onActionClicked, so the request is sent with
				// the picked end date.
				action.setEndDate(c.getTime());
				performResignationTask(action);
			} else {
				// A rejected date only shows the strategy's requirement text; the picker is
				// already closed and nothing is sent.
				Toast.makeText(
						getActivity(),
						endDateStrategy
								.getEndDateRequirementDescription(getActivity()),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
