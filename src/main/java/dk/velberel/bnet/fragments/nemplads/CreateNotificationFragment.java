/*
 * Builds a waiting-list notification for a child: the user picks a start date and then a day care
 * offered for that date, and sends both to the server. The start date begins as the first day of
 * next month. Each date change clears the chosen day care and reloads the institutions relevant to
 * that child and date. The date picker and the day-care dialog report back through the listener
 * interfaces this fragment implements, and after recreation only the date picker is reconnected.
 * Creation shows a toast and pops the back stack once the server answers.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.pickers.DatePickerFragment;
import dk.velberel.bnet.models.nemplads.Answer;
import dk.velberel.bnet.models.nemplads.Institution;
import dk.velberel.bnet.models.nemplads.Notification;
import dk.velberel.bnet.views.nemplads.CreateNotificationView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class CreateNotificationFragment extends Fragment implements CreateNotificationView.CreateNotificationListener, DatePickerDialog.OnDateSetListener, SelectDayCareDialogFragment.SelectDayCareListener {

    /**
     * Read from the "childId" argument in onActivityCreated and sent with both the institution
     * lookup and the new notification.
     */
    public int childId;
    public Calendar selectedStartDate;
    public CreateNotificationView createView;
    /**
     * Filled only after updateInstitutions succeeds, so it is null until a date has been picked
     * and loaded.
     */
    public List<Institution> currentInstitutions;
    public Institution selectedInstitution;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {

            // Dialogs are found again by the tags used when they were shown, "datePicker" and
            // "dayCareSelect".
            DatePickerFragment datePickerFragment = (DatePickerFragment) getFragmentManager().findFragmentByTag("datePicker");
            SelectDayCareDialogFragment selectDayCareFragment = (SelectDayCareDialogFragment) getFragmentManager().findFragmentByTag("dayCareSelect");
            if (datePickerFragment != null) {
                // Points the surviving date picker at this new instance so its result is still
                // delivered.
                datePickerFragment.setCallback(this);
            }
            if (selectDayCareFragment != null) {
                // The day-care dialog is closed instead of reconnected, because
                // currentInstitutions is not restored and would be null.
                selectDayCareFragment.dismiss();
            }
        }

        childId = getArguments().getInt("childId");
        Calendar nextMonthStart = Calendar.getInstance(Config.locale);

        //Step forward day by day until the start of next month
        nextMonthStart.add(Calendar.DAY_OF_MONTH, 1);
        // The first add means a start on day 1 still moves forward a full month; starting on day
        // 31 of a 31-day month, one add reaches day 1 and the loop never runs.
        while (nextMonthStart.get(Calendar.DAY_OF_MONTH) != 1) {
            nextMonthStart.add(Calendar.DAY_OF_MONTH, 1);
        }

        selectedStartDate = nextMonthStart;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateDayCareClicked() {
        // selectedInstitution must have been set through onDayCareSelected, since its name and id
        // go straight into the notification.
        Notification notification = new Notification(selectedInstitution.getName(), selectedInstitution.getObjectId(), selectedStartDate.getTime(), childId);

        VolleyFeedHandles feedHandles = new VolleyFeedHandles(getActivity());
        // The same call serves create and delete; the last argument names the server path.
        feedHandles.nemplads_createDeleteNotification(notification, new NetworkListener<Answer>() {
            @Override
            public void acceptResponse(Answer data) {
                Toast.makeText(getActivity(), getString(R.string.notification_create_created), Toast.LENGTH_LONG).show();
                getFragmentManager().popBackStack();
            }

            @Override
            public void onError(String error, int statusCode) {
                // The status code is appended to the error text so the user sees which HTTP code
                // came back.
                Toast.makeText(getActivity(), getString(R.string.notification_create_error) + statusCode, Toast.LENGTH_LONG).show();
            }
        }, "api/notification/createnotification");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nemplads_notification_create_fragment, container, false);
        createView = (CreateNotificationView) view;
        createView.setNotificationListener(this);
        return view;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar selctedDate = Calendar.getInstance(Config.locale);
        // Setting 23:59:59 lets today itself count as in the future, as today at 23:59:59 is after
        // the current time except in the day's last second; monthOfYear is zero-based, as Calendar
        // expects.
        selctedDate.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
        Calendar currentDate = Calendar.getInstance(Config.locale);

        if (currentDate.before(selctedDate)) {
            selectedStartDate = selctedDate;
            // The institutions depend on the date, so an earlier choice is dropped before the new
            // list loads.
            selectedInstitution = null;
            createView.setSelectedDayCare(null);
            createView.setSelectedDate(selctedDate.getTime());
            createView.startLoadingDayCares();
            updateInstitutions();
        } else {
            Toast.makeText(getActivity(), getString(R.string.notification_create_chose_date_in_future), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDayCareSelected(Institution dayCare) {
        selectedInstitution = dayCare;
        createView.setSelectedDayCare(selectedInstitution);
    }

    @Override
    public void onSelectDateClicked() {
        Bundle extras = new Bundle();
        // The picker starts on the current start date; the month passed is Calendar's zero-based
        // month.
        extras.putInt("day", selectedStartDate.get(Calendar.DAY_OF_MONTH));
        extras.putInt("Month", selectedStartDate.get(Calendar.MONTH));
        extras.putInt("Year", selectedStartDate.get(Calendar.YEAR));
        DatePickerFragment datePicker = new DatePickerFragment();
        datePicker.setArguments(extras);
        datePicker.setCallback(this);
        datePicker.show(getFragmentManager(), "datePicker");
    }

    @Override
    public void onSelectDayCareClicked() {
        SelectDayCareDialogFragment select = new SelectDayCareDialogFragment();
        // Passes whatever list the last successful load left, which is null before any load.
        select.setDayCares(currentInstitutions);
        select.setCallback(this);
        select.show(getFragmentManager(), "dayCareSelect");
    }

    private void updateInstitutions() {
        NetworkListener<Institution[]> networkListener = new NetworkListener<Institution[]>() {
            @Override
            public void acceptResponse(Institution[] data) {
                // Loading ends only on success; the error path shows the message and leaves the
                // loading state as it was.
                createView.finishLoadingDayCares();
                // Arrays.asList gives a fixed-size list backed by the returned array.
                currentInstitutions = Arrays.asList(data);
            }

            @Override
            public void onError(String error, int statusCode) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            }
        };

        VolleyFeedHandles feedHandles = new VolleyFeedHandles(getActivity());
        feedHandles.nemplads_getRelevantInstitutions(childId, selectedStartDate.getTime(), networkListener);
    }
}
