/*
 * Supplies an endlessly swipeable ViewPager of week rows, each page being seven CalendarDayView
 * cells styled from the shared CalendarDayManager. Page positions are measured from the middle
 * position, which shows the week of the manager's selected date. Tapping a day reports it to the
 * listener and calls notifyDataSetChanged. Since every page answers POSITION_NONE, the pager then
 * rebuilds its pages and redraws the selection highlight.
 */
package dk.velberel.bnet.calendar.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.CalendarDayView;
import dk.velberel.bnet.calendar.interfaces.DateSelectedListener;
import dk.velberel.bnet.calendar.models.CalendarAbsenceType;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatePagerAdapter extends PagerAdapter{
    /**
     * Middle of the page range. Positions above or below it are weeks after or before the selected
     * date's week, leaving room to swipe far either way.
     */
    private final int mCurrentInt = Integer.MAX_VALUE / 2;
    private final Context mContext;
    public boolean isDateSelectionAvaliable = true;
    private final DateSelectedListener mDateSelectedListener;
    public boolean isFirstLoad = true;
    private int pos = 0;
    /**
     * Page views currently alive, keyed by position, so getItemFromPosition can reach a shown
     * page; destroyItem removes their entries.
     */
    private Map<Integer, LinearLayout> pageMap;

    public DatePagerAdapter(Context context,DateSelectedListener dateSelectedListener){
        super();

        this.mContext = context;
        this.mDateSelectedListener = dateSelectedListener;
        pageMap = new HashMap<>();
    }

    @Override
    public int getCount() {
            return Integer.MAX_VALUE;
    }

    @Override
    public int getItemPosition(Object object){
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
        pageMap.remove(position);
    }

    public LinearLayout getItemFromPosition(int pos)
    {
        return pageMap.get(pos);
    }

    /**
     * Resets background, text colour and absence icon first, then builds the look in layers. A dot
     * is added when the day has filtered items, absence styling follows the priority type, and a
     * selected variant applies when the day is the manager's selected date and selection is
     * enabled. An Unknown absence type keeps the plain look.
     */
    private void setViewStyle(final CalendarDayView view){
        view.setNumberBackground(0);
        view.setNumberTextColor(Color.BLACK);
        view.imgAbsence.setImageResource(0);


        Date date = view.getDate();
        Boolean hasCalendarItems = CalendarDayManager.instance(this.mContext).hasDateAnyCalendarItems(date);
        Boolean isAbsence = CalendarDayManager.instance(this.mContext).isDateAbsence(date);

        if(hasCalendarItems){
            view.dotView.setVisibility(View.VISIBLE);
        }
        else{
            view.dotView.setVisibility(View.INVISIBLE);
        }

        if(isAbsence){
            CalendarAbsenceType type = CalendarDayManager.instance(this.mContext).absencePriority(CalendarDayManager.instance(this.mContext).absenceTypes(view.getDate()));
            if (type == CalendarAbsenceType.DayOff){
                view.setNumberBackground(R.drawable.calendar_style_vacation);
                view.setNumberTextColor(Color.WHITE);
                view.imgAbsence.setImageResource(R.drawable.calendar_icon_vacation);
            }
            else if (type == CalendarAbsenceType.Illness){
                view.setNumberBackground(R.drawable.calendar_style_sickness);
                view.setNumberTextColor(Color.WHITE);
                view.imgAbsence.setImageResource(R.drawable.calendar_icon_sickness);
            }
        }
        else{
            view.setNumberTextColor(Color.BLACK);
        }

        Date selectedDate = CalendarDayManager.instance(this.mContext).getSelectedDate();
        // The selected style overrides the absence style set above; for a selected absence day of
        // Unknown type the reset look stays.
        if(DateUtil.isSameDay(selectedDate,date) && this.isDateSelectionAvaliable){
            if(isAbsence){
                CalendarAbsenceType type = CalendarDayManager.instance(this.mContext).absencePriority(CalendarDayManager.instance(this.mContext).absenceTypes(view.getDate()));
                if(type == CalendarAbsenceType.DayOff){
                    view.setNumberBackground(R.drawable.calendar_style_selected_vacation);
                    view.setNumberTextColor(Color.WHITE);
                }
                else if(type == CalendarAbsenceType.Illness){
                    view.setNumberBackground(R.drawable.calendar_style_selected_sickness);
                    view.setNumberTextColor(Color.WHITE);
                }
            }
            else {
                view.setNumberBackground(R.drawable.calendar_style_selected);
                view.setNumberTextColor(Color.BLACK);
            }
        }
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position){
        LinearLayout v = (LinearLayout) LayoutInflater.from(this.mContext).inflate(
                R.layout.calendar_container_layout, container, false);

        // The offset is taken from the Monday of the selected date's week at the moment the page
        // is built: e.g. position mCurrentInt + 2 shows the week starting two Mondays later.
        Date startOfWeek = DateUtil.getMondayInWeek(CalendarDayManager.instance(this.mContext).getSelectedDate());
        startOfWeek = DateUtil.addWeeks(position - mCurrentInt,startOfWeek);
        List<Date> allDates = new ArrayList<>();

        //Adding each date of the desired week
        for (int i = 0; i < 7; i++){
            Date dateCurrent = DateUtil.addDays(i, startOfWeek);
            CalendarDayView dayView = new CalendarDayView(this.mContext);
            dayView.setDate(dateCurrent);
            allDates.add(dateCurrent);
            dayView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            dayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mDateSelectedListener != null){
                        CalendarDayView c = (CalendarDayView)v;
                        mDateSelectedListener.dateSelected(c.getDate());
                    }
                    // Redraws all pages so the new selection is highlighted.
                    notifyDataSetChanged();
                }
            });
            setViewStyle(dayView);
            v.addView(dayView);
            v.setTag(position);
        }
        // Only the first page built reports its seven dates through datesLoaded; the flag then
        // stays off for good.
        if (this.isFirstLoad){
            mDateSelectedListener.datesLoaded(allDates);
            this.isFirstLoad = !this.isFirstLoad;
        }
        container.addView(v);
        pageMap.put(position, v);
        return v;
    }
}
