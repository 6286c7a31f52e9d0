/*
 * Shows one child's invoicing basis for a single month: the check-in times in a list, the product
 * name, and a total-overtime line whose wording and color depend on the hour count. A shared
 * Calendar, mCurrentMonthCal, acts as the month cursor. onCreate moves it back one month and
 * derives the label and the first and last dates from it. getRealView binds the views and starts
 * the first request. The arrow listeners then step the cursor and request that month again. Each
 * response, or a failure as null, goes through initAdapter, which either fills the list and header
 * or shows the empty-state text. setChild must have been called before any request, because both
 * fetch methods read currentUser.
 */
package dk.velberel.bnet.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import dk.velberel.bnet.Interfaces.ChildConsumer;
import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.invoice.CheckInContractOverviewTimeItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.StickyScrollView;
import dk.velberel.bnet.utils.klax.InvoiceAttendanceTimeAdapter;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BasisForInvoicingFragment extends BaseFragment implements ChildConsumer {
    private Child currentUser;

    /**
     * Start and end of the displayed month in yyyy-MM-dd form, passed straight to getInvoice; both
     * are recomputed from mCurrentMonthCal after every month step.
     */
    private String mStartDate;
    private String mEndDate;
    /**
     * Localized "MMMM yyyy" label of the displayed month, shown in currentSelectedMonth by
     * initView and updateData.
     */
    private String mCurrentMonth;
    /**
     * Month cursor shared by all four date helpers; it is created lazily on first use and mutated
     * in place, so the order of helper calls decides which day it points at.
     */
    private Calendar mCurrentMonthCal;

    public static final int TYPE_SECTION = 0;

    private TextView currentSelectedMonth;
    private TextView totalOverTimeText;
    private TextView totalOverTimeSum;

    public ProgressBar progress;
    public ProgressBar monthProgress;

    private TextView progressText;
    private ImageView monthBackImage, monthForwardImage;

    private CheckInContractOverviewTimeItem mOverviewItem;
    private InvoiceAttendanceTimeAdapter recycleAdapter;
    private EmptyRecyclerView mRecyclerView;

    private LayoutInflater mInflater;

    public NestedScrollView headerScrollView;
    public RelativeLayout headerLayout;
    private TextView productNameView;

    private TextView emptyContentTextView;
    public StickyScrollView mainScrollView;

    public ImageView background;
    private MenuTopbar topbar;

    /**
     * Used for month changes: only the small monthProgress spinner shows while loading, and the
     * scroll view stays visible with the previous month's content until the response arrives.
     */
    private void fetchData(final View rootView) {
        int institutionId = currentUser.InstitutionId;
        int userId = currentUser.id;

        String startDate = mStartDate;
        String endDate = mEndDate;
        monthProgress.setVisibility(View.VISIBLE);

        VolleyFeedHandles handles = new VolleyFeedHandles(getActivity());
        handles.getInvoice(userId, institutionId, startDate, endDate, true, new NetworkListener<CheckInContractOverviewTimeItem>() {
            @Override
            public void onError(String errorMessage, int statusCode) {
                // A failure is routed through acceptResponse with null, so initAdapter switches to
                // the empty-state text instead of leaving the old month's rows visible.
                acceptResponse(null);
                if (getContext() != null) {
                    Toast.makeText(getContext(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void acceptResponse(final CheckInContractOverviewTimeItem response) {
                // The response can arrive after the fragment has detached; without a context,
                // getString and the view updates below would fail, so the result is dropped.
                if (getContext() == null) {
                    return;
                }
                BasisForInvoicingFragment.this.monthProgress.setVisibility(View.GONE);
                mOverviewItem = response;
                initAdapter(mOverviewItem, rootView);
            }
        });
    }

    /**
     * Used for the first load: the whole scroll view is hidden behind the full-screen progress bar
     * and text until the response arrives, then it is shown again even when the response is null.
     */
    private void fetchDataPager(final View rootView) {
        int institutionId = currentUser.InstitutionId;
        int userId = currentUser.id;

        String startDate = mStartDate;
        String endDate = mEndDate;
        setProgressVisibility(getString(R.string.timemanagement_fetching_data), true, false);


        VolleyFeedHandles handles = new VolleyFeedHandles(getActivity());
        handles.getInvoice(userId, institutionId, startDate, endDate, true, new NetworkListener<CheckInContractOverviewTimeItem>() {
            @Override
            public void onError(String errorMessage, int statusCode) {
                acceptResponse(null);
                if (getContext() != null) {
                    Toast.makeText(getContext(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void acceptResponse(final CheckInContractOverviewTimeItem response) {
                if (getContext() == null) {
                    return;
                }
                setProgressVisibility(getString(R.string.timemanagement_fetching_data), false, true);
                mOverviewItem = response;
                initAdapter(mOverviewItem, rootView);

            }
        });
    }


    /**
     * A non-null item shows the list, header, product name and overtime line and hides the empty
     * text; null does the reverse. The adapter is created once and afterwards receives new rows
     * through UpdateData, so the list keeps the same adapter across month changes.
     */
    private void initAdapter(CheckInContractOverviewTimeItem contractItem, View rootView) {
        if (contractItem != null) {
            mRecyclerView.setVisibility(View.VISIBLE);
            totalOverTimeText.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            productNameView.setVisibility(View.VISIBLE);
            emptyContentTextView.setVisibility(View.GONE);
            if (recycleAdapter == null) {
                recycleAdapter = new InvoiceAttendanceTimeAdapter(contractItem.CheckInTimes, getActivity());
                mRecyclerView.setAdapter(recycleAdapter);
            } else {
                if (recycleAdapter != null) {
                    mRecyclerView.setAdapter(recycleAdapter);
                }
                recycleAdapter.UpdateData(contractItem.CheckInTimes, getActivity());
            }

            String overTimeHoursText = "";
            // Exactly 1 hour picks the singular unit string; every other value, including 0, picks
            // the plural.
            if (contractItem.TotalOvertimeHours == 1) {
                overTimeHoursText = getString(R.string.timemanagement_hour);
            } else {
                overTimeHoursText = getString(R.string.timemanagement_hours);
            }

            totalOverTimeText.setText(getString(R.string.timemanagement_total_overtime) + ": ");

            // A nonzero total is prefixed with "+" and drawn red, for example 3 becomes "+3"
            // followed by the plural unit; a zero total is shown without a sign in dark gray.
            if (contractItem.TotalOvertimeHours != 0) {
                totalOverTimeSum.setText(new StringBuilder("+")
                        .append(String.valueOf(contractItem.TotalOvertimeHours + " " + overTimeHoursText)).toString());
                totalOverTimeSum.setTextColor(Color.RED);
            } else {
                totalOverTimeSum.setText(String.valueOf(contractItem.TotalOvertimeHours + " " + overTimeHoursText));
                totalOverTimeSum.setTextColor(Color.DKGRAY);
            }

            productNameView.setText(contractItem.Product);

        } else {
            emptyContentTextView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            totalOverTimeText.setVisibility(View.GONE);
            productNameView.setVisibility(View.GONE);

            headerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view used by the other methods, so it must run before any fetch or click handler
     * touches them. It also shows the month label computed in onCreate and turns off nested
     * scrolling on the list so it scrolls with the outer scroll view.
     */
    private void initView(View rootView) {
        progress = rootView.findViewById(R.id.fragment_basisforinvoicing_progress);
        monthProgress = rootView.findViewById(R.id.fragment_basisforinvoicing_load_data);
        progressText = rootView.findViewById(R.id.fragment_basisforinvoicing_progress_text);

        totalOverTimeText = rootView.findViewById(R.id.fragment_basisforinvoicing_totalovertime_text);
        totalOverTimeSum = rootView.findViewById(R.id.fragment_basisforinvoicing_totalovertime_text_sum);

        currentSelectedMonth = rootView.findViewById(R.id.fragment_basisforinvoicing_current_month);

        monthBackImage = rootView.findViewById(R.id.fragment_basisforinvoicing_previous_month_arrow);
        monthForwardImage = rootView.findViewById(R.id.fragment_basisforinvoicing_next_month_arrow);
        headerLayout = rootView.findViewById(R.id.fragment_basisforinvoicing_header_layout);
        productNameView = rootView.findViewById(R.id.fragment_basisforinvoicing_productname);
        emptyContentTextView = rootView.findViewById(R.id.fragment_basisforinvoicing_empty);
        mainScrollView = rootView.findViewById(R.id.fragment_basisforinvoicing_scrollview);

        topbar = rootView.findViewById(R.id.fragment_basisforinvoicing_topbar);

        currentSelectedMonth.setText(mCurrentMonth);
        emptyContentTextView.setText(getText(R.string.timemanagement_no_data));

        mRecyclerView = rootView.findViewById(R.id.basis_for_invoice_list);
        mRecyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);

        topbar.setTitle(getString(R.string.basis_for_invoicing_toolbar_header));
    }

    /**
     * Moves the cursor to day 1 of its month and formats it. Because the cursor is modified, it
     * must run before getLastDateOfCurrenctMonth to leave the cursor at the month's end for the
     * next step.
     */
    private String getFirstDateOfCurrenctMonth() {
        if (mCurrentMonthCal == null) {
            mCurrentMonthCal = Calendar.getInstance();
        }
        mCurrentMonthCal.set(Calendar.DAY_OF_MONTH, mCurrentMonthCal.getActualMinimum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(mCurrentMonthCal.getTime());
    }

    /**
     * Moves the cursor to the month's actual last day, so a 30-day month gives day 30 and February
     * gives day 28 or 29, and formats it as yyyy-MM-dd.
     */
    private String getLastDateOfCurrenctMonth() {
        if (mCurrentMonthCal == null) {
            mCurrentMonthCal = Calendar.getInstance();
        }
        mCurrentMonthCal.set(Calendar.DAY_OF_MONTH, mCurrentMonthCal.getActualMaximum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(mCurrentMonthCal.getTime());
    }

    /**
     * Steps the cursor forward one month and returns its "MMMM yyyy" label in the default locale.
     * Calendar.add clamps the day, so a cursor on day 31 lands on the next month's last day rather
     * than spilling into the following month.
     */
    private String getNextMonth() {
        if (mCurrentMonthCal == null) {
            mCurrentMonthCal = Calendar.getInstance();
        }
        mCurrentMonthCal.add(Calendar.MONTH, +1);
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
        return sdf.format(mCurrentMonthCal.getTime());
    }

    /**
     * Same as getNextMonth but one month back; onCreate calls it once, so the first month shown is
     * the month before the current one.
     */
    private String getPreviousMonth() {
        if (mCurrentMonthCal == null) {
            mCurrentMonthCal = Calendar.getInstance();
        }
        mCurrentMonthCal.add(Calendar.MONTH, -1);
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
        return sdf.format(mCurrentMonthCal.getTime());
    }

    public void init() {
    }

    public static BasisForInvoicingFragment newInstance() {
        BasisForInvoicingFragment fragment = new BasisForInvoicingFragment();
        fragment.init();
        return fragment;
    }

    public BasisForInvoicingFragment() {

    }

    /**
     * Toggles the full-screen progress bar and its text together, and shows or hides the main
     * scroll view independently, so the caller decides whether content is visible while loading.
     */
    private void setProgressVisibility(String updateText, boolean progressVisible, boolean scrollViewVisible) {
        mainScrollView.setVisibility(scrollViewVisible ? View.VISIBLE : View.GONE);
        progressText.setText(updateText);
        progress.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
        progressText.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
    }


    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        // Keeps the inflater from the first call and reuses it on later view creations.
        if (mInflater == null) {
            mInflater = inflater;
        }

        // Inflate the layout for this fragment
        final View view = mInflater.inflate(R.layout.fragment_invoice_list, container, false);

        // initializing views
        initView(view);

        //fetch inital data from API
        fetchDataPager(view);

        //inital set of month
        updateData();

        monthBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the month step must come first, then the start date (which sets
                // day 1), then the end date (which sets the last day), and only then the request
                // that reads mStartDate and mEndDate.
                mCurrentMonth = getPreviousMonth();
                mStartDate = getFirstDateOfCurrenctMonth();
                mEndDate = getLastDateOfCurrenctMonth();
                fetchData(view);

                // Stepping back always leaves a later month to go forward to, so a forward arrow
                // hidden by the other listener becomes visible again.
                if (monthForwardImage.getVisibility() == View.INVISIBLE)
                    monthForwardImage.setVisibility(View.VISIBLE);

                updateData();

            }
        });

        monthForwardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentMonth = getNextMonth();
                mStartDate = getFirstDateOfCurrenctMonth();
                mEndDate = getLastDateOfCurrenctMonth();
                fetchData(view);
                updateData();

                //if the forward button is pressed and it is the current month, then hide it.
                Calendar cal = Calendar.getInstance();
                int dateMonth = cal.get(Calendar.MONTH);
                int curMonth = mCurrentMonthCal.get(Calendar.MONTH);

                if (curMonth == dateMonth && mCurrentMonthCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
                    monthForwardImage.setVisibility(View.INVISIBLE);
                }
            }
        });

        return view;
    }

    /**
     * Refreshes the month label when both the view and the label exist, and redraws the overtime
     * text only once an overview item has been loaded.
     */
    private void updateData() {
        if (currentSelectedMonth != null && mCurrentMonth != null)
            currentSelectedMonth.setText(mCurrentMonth);
        if (mOverviewItem != null) {
            if (totalOverTimeText != null)
                totalOverTimeText.invalidate();
        }
    }

    @Override
    public void normalResume() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the initial month before any view exists, so initView can show its label and
        // fetchDataPager can use its date range.
        mCurrentMonth = getPreviousMonth();
        mStartDate = getFirstDateOfCurrenctMonth();
        mEndDate = getLastDateOfCurrenctMonth();


    }

    @Override
    public void setChild(@NonNull Child child) {
        currentUser = child;
    }

    /**
     * RelativeLayout whose performClick runs the normal click handling and then always reports the
     * click as handled by returning true.
     */
    public final class ClickableLayout extends RelativeLayout {

        public ClickableLayout(Context context, AttributeSet attrs) {
            super(context, attrs);

        }

        @Override
        public boolean performClick() {
            super.performClick();
            return true;
        }
    }

}
