/*
 * Lets the user pick a search start date and choose between searching by institution or directly.
 * It then opens SelectInstitutionFragment or SearchResultFragment with the childId and start date.
 * The date defaults to the first day of next month, and onDateSet accepts only dates later than
 * now. The fields keep the state, and searchView is reused across view recreation.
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
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.fragments.pickers.DatePickerFragment;
import dk.velberel.bnet.views.nemplads.SearchView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SearchFragment extends Fragment implements SearchView.SearchListener, DatePickerDialog.OnDateSetListener {

    /**
     * Defaults to true; it decides both the search button's title and the fragment that
     * onSearchClicked opens.
     */
    private boolean favorsInstitution = true;
    private Date selectedStartDate;
    private SearchView searchView;
    private int childId;

    /**
     * The time of day comes from now. For example, 15 March plus one month is 15 April, and
     * setting the day to 1 gives 1 April. For 31 January, adding a month clamps to the end of
     * February, and setting the day then gives 1 February.
     */
    private Date firstDateInComingMonth() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation, the restored date picker is a new instance, so this fragment is set as
        // its callback again. A restored day-care dialog is closed.
        if (savedInstanceState != null) {
            DatePickerFragment dateFragment = (DatePickerFragment) getFragmentManager()
                    .findFragmentByTag("datePicker");
            SelectDayCareDialogFragment dialog = (SelectDayCareDialogFragment) getFragmentManager()
                    .findFragmentByTag("dayCareSelect");
            if (dateFragment != null) {
                dateFragment.setCallback(this);
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        // The default is applied only when no date has been chosen, so an earlier choice kept by
        // this instance is not overwritten.
        if (selectedStartDate == null) {
            selectedStartDate = firstDateInComingMonth();
        }
        childId = getArguments().getInt("childId");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        if (searchView != null) {
            return searchView;
        }
        searchView = (SearchView) inflater.inflate(R.layout.nemplads_search_fragment, container, false);
        searchView.setSearchListener(this);
        searchView.setFavorsInstitution(favorsInstitution);
        // On first creation this method runs before onActivityCreated has set the date, so the
        // default is computed here.
        if (selectedStartDate == null) {
            searchView.setSelectedDate(firstDateInComingMonth());
        } else {
            searchView.setSelectedDate(selectedStartDate);
        }
        return searchView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        Locale locale = Config.locale;
        Calendar c = Calendar.getInstance(locale);
        // The time is set to the end of the chosen day, so today still counts as future. For
        // example, picking today at 14:00 gives 23:59:59 today, which is later than now, while
        // yesterday is rejected.
        c.set(year, monthOfYear, dayOfMonth, 23, 59, 59);

        Calendar nowCal = Calendar.getInstance(locale);

        // When a date is rejected, the previous selection and the view stay unchanged.
        if (nowCal.before(c)) {
            selectedStartDate = c.getTime();
            searchView.setSelectedDate(c.getTime());
        } else {
            Toast.makeText(getActivity(),
                    getString(R.string.nemplads_selfservice_choose_date_in_future),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFavorsInstitutionChanged(boolean favorsInstitution) {
        this.favorsInstitution = favorsInstitution;
        if (favorsInstitution) {
            searchView.setSearchButtonTitle(getString(R.string.nemplads_choose_institution));
        } else {
            searchView.setSearchButtonTitle(getString(R.string.Søg));
        }
    }

    @Override
    public void onSearchClicked() {
        final Bundle b = new Bundle();
        b.putInt("childId", childId);
        // The start date is passed as epoch milliseconds; InstitutionOfferDetailFragment reads the
        // same key with getLong.
        b.putLong("startDate", selectedStartDate.getTime());
        if (favorsInstitution) {
            final Fragment fragment = new SelectInstitutionFragment();
            fragment.setArguments(b);
            ((BNetActivity) getActivity()).switchFragment(fragment);
        } else {
            final Fragment fragment = new SearchResultFragment();
            fragment.setArguments(b);
            ((BNetActivity) getActivity()).switchFragment(fragment);
        }
    }

    @Override
    public void onSelectDateClicked() {
        Bundle b = new Bundle();
        Calendar cal = Calendar.getInstance();
        cal.setTime(selectedStartDate);
        // The month is stored as Calendar's zero-based value, the form that DatePicker uses.
        b.putInt("Day", cal.get(Calendar.DAY_OF_MONTH));
        b.putInt("Month", cal.get(Calendar.MONTH));
        b.putInt("Year", cal.get(Calendar.YEAR));

        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(b);
        fragment.setCallback(this);
        fragment.show(getFragmentManager(), "datePicker");
    }
}
