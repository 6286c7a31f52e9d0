/*
 * Shows a child's care requirement days in a RecyclerView, grouped by week, with a header item
 * placed before the first day of each new week. The constructor builds this mixed list once, and
 * every position used by the adapter and its holders counts the headers too. The view type is the
 * ordinal of the item's type enum, which getLayout and getView turn back into a layout and a
 * holder. Holders receive the adapter as a callback so they can change one day's type or times, or
 * a whole week through updateDaysTo. getCareRequirements then turns each day into an
 * AddCareRequirements using the opening hours of the child's institution.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.AppCacheUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * An adapter for handling the recycler view
 */
public class HolidayPeriodAdapter extends RecyclerView.Adapter<CareRequirementsAbstract> {
    /**
     * Used to look up the child and its institution, and passed to each day holder.
     */
    private final int mChildId;
    /**
     * Holds header and day items together, so an index here is an adapter position, not a day
     * number.
     */
    private List<ICareRequirementsItem> mDataset;
    private final Context mContext;
    /**
     * Passed to both holder kinds so they can enable or disable editing.
     */
    private final boolean mIsEditable;


    /**
     * Constructor
     *
     * @param myDataset the data set
     * @param context   the context
     * @param childId   the childId
     * @param editable  set if the item is editable
     */
    public HolidayPeriodAdapter(List<ICareRequirementsItem> myDataset, Context context, int childId, boolean editable) {
        mDataset = getListWithHeaders(myDataset);
        mContext = context;
        mChildId = childId;
        mIsEditable = editable;
    }

    /**
     * The view type is an ordinal, so values() maps it back to HEADER or DAY; an ordinal outside
     * the enum's range would throw before reaching the default branch.
     */
    private int getLayout(int viewType) {
        switch (ICareRequirementsItem.type.values()[viewType]) {
            case HEADER:
                return R.layout.care_requirements_header;
            case DAY:
                return R.layout.care_requirement_item;
            default:
                return 0;
        }
    }

    /**
     * Drops any item that is not a CareRequirements, including headers already in the input, and
     * adds a header whenever a day's week number differs from the previous kept day's; days in
     * weeks 10, 10, 11 become header, day, day, header, day, so the input is expected to be in
     * date order.
     */
    private List<ICareRequirementsItem> getListWithHeaders(List<ICareRequirementsItem> items) {
        ArrayList<ICareRequirementsItem> temp = new ArrayList<>();
        // -1 is never a week number, so the first day always gets a header.
        int week = -1;
        for (ICareRequirementsItem item : items) {
            if (item instanceof CareRequirements) {
                CareRequirements carReq = (CareRequirements) item;
                // Only the week number is compared, not the year.
                if (week != carReq.getCalendar().get(Calendar.WEEK_OF_YEAR)) {
                    CareRequirementsHeader careReqHeader = new CareRequirementsHeader(carReq.getCalendar());
                    // The header's initial selection is computed over the whole input list, not
                    // just the days already grouped.
                    careReqHeader.setSelectedIndex(getSelectedIndex(items, carReq.getCalendar()));
                    temp.add(careReqHeader);
                    temp.add(item);
                    week = carReq.getCalendar().get(Calendar.WEEK_OF_YEAR);
                } else {
                    temp.add(item);
                }
            }
        }
        return temp;
    }

    /**
     * Gets the selected index for the drop down menu
     *
     * @param items    the item in the week of a given date
     * @param calendar the calendar with the date
     * @return the selected index
     */
    private int getSelectedIndex(List<ICareRequirementsItem> items, Calendar calendar) {
        // Scans every day whose week number matches the given calendar; one NoReply or Require day
        // is enough to return -1, otherwise the result is 0.
        boolean closed = false;
        for (ICareRequirementsItem item : items) {
            if (item instanceof CareRequirements) {
                CareRequirements carReq = (CareRequirements) item;
                if (carReq.getCalendar().get(Calendar.WEEK_OF_YEAR) == calendar.get(Calendar.WEEK_OF_YEAR)) {
                    if (carReq.holidayType == CareRequirements.PeriodType.NoReply || carReq.holidayType == CareRequirements.PeriodType.Require) {
                        closed = true;
                    }
                }
            }
        }
        if (closed) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Day holders also get the child id; header holders do not.
     */
    private CareRequirementsAbstract getView(int viewType, View view) {
        switch (ICareRequirementsItem.type.values()[viewType]) {
            case HEADER:
                return new CareRequirementsHeaderView(view, mContext, this, mIsEditable);
            case DAY:
                return new CareRequirementsView(view, mContext, this, mChildId, mIsEditable);
            default:
                return null;
        }
    }

    /**
     * Appends at the end with no header and no notify call, so the caller must refresh the view.
     */
    public void addItem(CareRequirements requirement) {
        mDataset.add(requirement);
    }

    public synchronized void addItems(CareRequirements[] requirements) {
        Collections.addAll(mDataset, requirements);
    }

    /**
     * Unlike addItem and the update methods, this redraws the list itself.
     */
    public void clear() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    /**
     * Headers are skipped, so the result holds one entry per day in list order, all sharing the
     * same cached opening hours.
     */
    public List<AddCareRequirements> getCareRequirements() {
        Child child = Profile.getInstance().getChildById(mChildId);
        InstitutionOpeningHours openingHours = AppCacheUtils.getInstance(mContext).getOpeningHours(child.InstitutionId);
        List<AddCareRequirements> crs = new ArrayList<>();
        for (ICareRequirementsItem item : mDataset) {
            if (item instanceof CareRequirements) {
                crs.add(new AddCareRequirements((CareRequirements) item, openingHours));
            }
        }
        return crs;
    }

    /**
     * The index includes header rows.
     */
    public ICareRequirementsItem getItem(int index) {
        return mDataset.get(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mDataset.get(position).getType().ordinal();
    }

    /**
     * Redraws the whole list after removal; later positions shift down by one.
     */
    public void removeItemAtPosition(int index) {
        mDataset.remove(index);
        notifyDataSetChanged();
    }

    /**
     * The position must hold a day, not a header, or the cast fails. The object is changed in
     * place and put back at the same index, and no notify call is made.
     */
    public void update(int pos, CareRequirements.PeriodType type) {
        CareRequirements requirement = (CareRequirements) mDataset.get(pos);
        requirement.holidayType = type;
        mDataset.remove(pos);
        mDataset.add(pos, requirement);
    }

    /**
     * Updates the values in the care requirement list
     *
     * @param type     the type to set
     * @param calendar the calendar to use to find the given week
     */
    public void updateDaysTo(CareRequirements.PeriodType type, Calendar calendar) {
        for (int position = 0; position < mDataset.size(); position++) {
            ICareRequirementsItem item = mDataset.get(position);
            if (item instanceof CareRequirementsHeader) {
                CareRequirementsHeader requirement = (CareRequirementsHeader) item;
                if (requirement.getCalendar().get(Calendar.WEEK_OF_YEAR) == calendar.get(Calendar.WEEK_OF_YEAR)) {
                    requirement.setSelectedIndex(type == CareRequirements.PeriodType.Vacation ? 0 : 1);
                }
            } else {
                CareRequirements requirement = (CareRequirements) item;
                if (requirement.getCalendar().get(Calendar.WEEK_OF_YEAR) == calendar.get(Calendar.WEEK_OF_YEAR)
                        && requirement.holidayType != CareRequirements.PeriodType.Closed) {
                    requirement.holidayType = type;
                    notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * Sets both times on the day at this position and puts it back at the same index, with no
     * notify call.
     */
    public void update(int pos, Date dateFrom, Date dateTo) {
        CareRequirements item = (CareRequirements) mDataset.get(pos);
        item.From = dateFrom;
        item.To = dateTo;
        mDataset.remove(pos);
        mDataset.add(pos, item);
    }

    /**
     * Matches with isEqual and returns the position in the mixed list, headers included, or -1
     * when no day matches.
     */
    public int getItem(CareRequirements item) {
        for (ICareRequirementsItem icr : mDataset) {
            if (icr instanceof CareRequirements) {
                CareRequirements carReq = (CareRequirements) icr;
                if (carReq.isEqual(item)) {
                    return mDataset.indexOf(icr);
                }
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(final CareRequirementsAbstract holder, final int position) {
        // getItem(int) is used here, so headers and days both pass through holder.init.
        holder.init(getItem(position));
    }

    @Override
    public CareRequirementsAbstract onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(getLayout(viewType), parent, false);
        // The layout is inflated against the parent without attaching it, since the RecyclerView
        // attaches the row itself.
        return getView(viewType, v);
    }
}
