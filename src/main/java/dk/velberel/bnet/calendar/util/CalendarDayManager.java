/*
 * Keeps one shared cache of calendar days fetched over the network, plus the absence intervals
 * found in them, and answers per-day queries through a child filter and a hidden-type filter.
 * Callers get the shared object from instance, ask requestDay or requestDayInterval to make sure a
 * range is loaded, and then wait for the listener. requestDays stores each non-empty day by its
 * day string, widens the dateFrom..dateTo range, rebuilds the EventDay markers and notifies the
 * listener. The vfh field doubles as the in-flight flag, and callback holds only the most recent
 * listener, which is cleared once a request ends.
 */
package dk.velberel.bnet.calendar.util;

import android.content.Context;

import com.applandeo.materialcalendarview.EventDay;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.calendar.models.AbsenceDateInterval;
import dk.velberel.bnet.calendar.models.CalendarAbsenceType;
import dk.velberel.bnet.calendar.models.CalendarDay;
import dk.velberel.bnet.calendar.models.CalendarDayManagerListener;
import dk.velberel.bnet.calendar.models.CalendarItemType;
import dk.velberel.bnet.calendar.models.typeitems.AbsenceCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarDayManager {
    private Date selectedDate = new Date();
    private Date currentDate = new Date();
    private Context ctx;
    private VolleyFeedHandles vfh;
    /**
     * dateFrom and dateTo bound the range believed loaded. Both start at creation time, so the
     * first request is built around now, and responses only ever widen them.
     */
    private Date dateFrom = new Date();
    private Date dateTo = new Date();
    /**
     * Number of days added on either side of the loaded range when requestDay fetches more.
     */
    private int autoFetchDays = 120;
    /**
     * Cached days keyed by DateUtil.dayString. Only days that came back with at least one item are
     * stored, so a missing key reads as an empty day.
     */
    private Map<String, CalendarDay> dictDay = new HashMap<String, CalendarDay>();
    private Map<String, AbsenceCalendarItem> dictAbsenceDayMark = new HashMap<String, AbsenceCalendarItem>();
    private List<AbsenceDateInterval> arrAbsenceIntervals = new ArrayList<AbsenceDateInterval>();
    private List<EventDay> eventDaysPremade = new ArrayList<EventDay>();
    /**
     * Item types the user has hidden: an item whose type is listed here is left out of every
     * filtered result.
     */
    private List<CalendarItemType> filterItemsActivated = new ArrayList<>();
    /**
     * Children whose items are shown; an item passes only if one of its recipient ids equals one
     * of these children's ids.
     */
    private List<Child> childrenSelected = new ArrayList<>();
    private static CalendarDayManager instance;
    /**
     * Listener for the current request. Each requestDay or requestDayInterval call replaces it, so
     * a request already running reports to the latest caller.
     */
    private CalendarDayManagerListener callback;


    public CalendarDayManager() {
        super();
    }

    private boolean doesDateHasFilteredItems(Date date){
        boolean doesDateHasItems = false;

        if(getItemsForDateWithFilter(date).size() > 0){
            doesDateHasItems = true;
        }

        return doesDateHasItems;
    }

    /**
     * Keeps only the markers whose day still has at least one item after the child and type
     * filters, so hidden items leave no marker behind.
     */
    private List<EventDay> filterEventDays(List<EventDay> arr){
        List<EventDay> arrFiltered = new ArrayList<>();

        for(EventDay day : arr){
            Date dayDate = day.getCalendar().getTime();
            if(doesDateHasFilteredItems(dayDate)) arrFiltered.add(day);
        }

        return arrFiltered;
    }

    /**
     * Collects every stored absence interval that covers the date; the contains check keeps an
     * interval out of the result if an equal one is already in it.
     */
    private List<AbsenceDateInterval> getAbsence(Date date){
        List<AbsenceDateInterval> arrAbsenceForDate = new ArrayList<>();

        for(AbsenceDateInterval interval : this.arrAbsenceIntervals){
            if(interval.isDateInInterval(date)){
                if(!arrAbsenceForDate.contains(interval)) arrAbsenceForDate.add(interval);
            }
        }

        return arrAbsenceForDate;
    }

    /**
     * Returns the cached list of the day itself, not a copy, or a fresh empty list when the day is
     * not cached or has no list. A null date gives null.
     */
    private List<BaseCalendarItem> getItemsForDate(Date date){
        List<BaseCalendarItem> arr = null;

        if(date != null){
            String dateString = DateUtil.dayString(date);
            CalendarDay day = this.dictDay.get(dateString);

            if(day != null){
                if(day.calendarItems != null){
                    arr = day.calendarItems;
                }
                else{
                    arr = new ArrayList<>();
                }
            }
            else{
                arr = new ArrayList<>();
            }
        }

        return arr;
    }

    private List<BaseCalendarItem> getItemsForSelectedDate(){
        List<BaseCalendarItem> arr = null;

        if(this.selectedDate != null){

            String dateString = DateUtil.dayString(this.selectedDate);
            CalendarDay day = this.dictDay.get(dateString);

            if(day != null){
                if(day.calendarItems != null){
                    arr = day.calendarItems;
                }
                else{
                    arr = new ArrayList<>();
                }
            }
            else{
                arr = new ArrayList<>();
            }
        }

        return arr;
    }

    /**
     * The first call creates the shared manager and selects all children of the profile, so
     * nothing is filtered by child at start. Every call replaces the stored context, which later
     * requests use to build their network handle.
     */
    public static CalendarDayManager instance(Context ctx){
        if(instance == null){
            instance = new CalendarDayManager();
            instance.addFilterChildAsSelected(Profile.getInstance().getChildList());
        }
        instance.ctx = ctx;
        return instance;
    }

    /**
     * True when any recipient id matches any selected child's id. With no child selected nothing
     * matches, so every item is hidden.
     */
    private boolean isRecipientInSelectedChildren(int[] recipentIds){
        Boolean isInChildren = false;

        for(Child child : this.childrenSelected){
            for(int recipientId : recipentIds){
                if(recipientId == child.id) isInChildren = true;
            }
        }

        return isInChildren;
    }

    /**
     * A new handle is created per request and kept in vfh until the request ends, which is what
     * makes isRequesting return true in the meantime.
     */
    private void requestDays(Date dayFrom, Date dayTo){
        this.vfh = new VolleyFeedHandles(this.ctx);
        this.vfh.getCalendarData(DateUtil.dayString(dayFrom), DateUtil.dayString(dayTo), new NetworkListener<CalendarDay[]>() {
            @Override
            public void onError(String errorMessage, int code) {
                // Clearing vfh and callback after the failure report ends the request, so later
                // calls can start a new one.
                callback.requestedCalendarContentFailed();
                callback = null;
                vfh = null;
            }

            @Override
            public void acceptResponse(CalendarDay[] response) {
                // Absence items are registered for every returned day, but only days with items go
                // into the cache. Each returned day, empty or not, extends the loaded range: e.g.
                // a range of Mar 1..Mar 1 and a response reaching Jun 29 makes dateTo Jun 29.
                for(CalendarDay n : response){
                    for(BaseCalendarItem m : n.calendarItems){
                        if(m.itemType == CalendarItemType.Absence){
                            AbsenceCalendarItem absenceItem = (AbsenceCalendarItem)m;
                            setupAbsence(absenceItem,n.day);

                        }
                    }
                    if(n.calendarItems.size() > 0){
                        String dateKey = DateUtil.dayString(n.day);
                        dictDay.put(dateKey, n);
                    }

                    if(n.day.after(dateTo)) dateTo = n.day;
                    if(n.day.before(dateFrom)) dateFrom = n.day;
                }

                // Markers are rebuilt before the listener is told, so getEventDays called from the
                // callback sees the new days.
                buildEventDays();
                callback.requestedCalendarContentReady();
                callback = null;
                vfh = null;
            }
        });
    }

    /**
     * Marks the day the item was returned on. When the item carries a start date, it also records
     * an interval from its start to its end date with its absence type, which isDateAbsence and
     * absenceTypes later search.
     */
    private void setupAbsence(AbsenceCalendarItem item, Date referenceDate){
        String dateKey = DateUtil.dayString(referenceDate);
        this.dictAbsenceDayMark.put(dateKey,item);
        if(item.startDate != null){
            AbsenceDateInterval interval = new AbsenceDateInterval(item.startDate,item.endDate,item.AbsenceType);

            this.arrAbsenceIntervals.add(interval);
        }
    }

    /**
     * Illness wins over DayOff. A list with neither, including an empty one, gives Unknown, for
     * which no absence styling or marker is applied.
     */
    public CalendarAbsenceType absencePriority(List<CalendarAbsenceType> inputArray){
        CalendarAbsenceType resolveType = CalendarAbsenceType.Unknown;

        if(inputArray.contains(CalendarAbsenceType.Illness)) resolveType = CalendarAbsenceType.Illness;
        else if(inputArray.contains(CalendarAbsenceType.DayOff)) resolveType = CalendarAbsenceType.DayOff;

        return resolveType;
    }

    /**
     * Distinct absence types of all intervals covering the date, in the order first met.
     */
    public List<CalendarAbsenceType> absenceTypes(Date date){
        List<CalendarAbsenceType> typeArr = new ArrayList<>();
        List<AbsenceDateInterval> arr = this.getAbsence(date);

        if(arr != null && arr.size() > 0){
            for(AbsenceDateInterval n : arr){
                if(!typeArr.contains(n.getAbsenceType())){
                    typeArr.add(n.getAbsenceType());
                }
            }
        }

        return typeArr;
    }

    public void addFilterChildAsSelected(Child child){this.childrenSelected.add(child);}

    public void addFilterChildAsSelected(List<Child> resolveArray){
        this.childrenSelected.addAll(resolveArray);
    }

    /**
     * With one child selected and several in the profile, the result is that child's profile index
     * plus one: e.g. children A, B, C with B selected gives 2. With a single profile child it is
     * that child's plain index, and with zero or several selected it is 0.
     */
    public int childFilterIndexToShow(){
        int index = 0;

        if(this.childrenSelected.size() > 1){
            index = 0;
        }
        else if(this.childrenSelected.size() == 1){
            if(Profile.getInstance().getChildList().size() > 1) {
                index = Profile.getInstance().getChildList().indexOf(this.childrenSelected.get(0)) + 1;
            }
            else {
                index = Profile.getInstance().getChildList().indexOf(this.childrenSelected.get(0));
            }
        }

        return index;
    }

    public void clearFilterChildred(){
        this.childrenSelected.clear();
    }

    public void clearTypeFilter(){this.filterItemsActivated.clear();}

    /**
     * Markers are built lazily when none exist, then filtered against the current child and type
     * filters on every call.
     */
    public List<EventDay> getEventDays(){
        List<EventDay> events = new ArrayList<>();
        if(this.eventDaysPremade == null || this.eventDaysPremade.size() <= 0){
            buildEventDays();
        }

        events = filterEventDays(this.eventDaysPremade);
        return events;
    }

    public List<BaseCalendarItem> getItemsForCurrentDateWithFilter(){
        return getItemsForDateWithFilter(this.currentDate);
    }

    /**
     * InstitutionHoliday items are inserted at the front, so they come before other items: e.g.
     * stored Event, InstitutionHoliday returns InstitutionHoliday, Event.
     */
    public List<BaseCalendarItem> getItemsForDateWithFilter(Date date){
        List<BaseCalendarItem> filtered = new ArrayList<>();

        List<BaseCalendarItem> arr = getItemsForDate(date);

        for(BaseCalendarItem n : arr){
            if(isRecipientInSelectedChildren(n.getRecipientIds())){
                if(!this.filterItemsActivated.contains(n.itemType)){
                    if (n.itemType == CalendarItemType.InstitutionHoliday) filtered.add(0,n);
                    else filtered.add(n);
                }
            }
        }

        return filtered;
    }

    public List<BaseCalendarItem> getItemsForDatesWithFilter(List<Date> arr){
        List<BaseCalendarItem> arrResolve = new ArrayList<>();

        for(Date n : arr){
            arrResolve.addAll(getItemsForDateWithFilter(n));
        }

        return arrResolve;
    }

    public List<BaseCalendarItem> getItemsForSelectedDateWithFilter(){
        return getItemsForDateWithFilter(this.selectedDate);
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    public boolean hasDateAnyCalendarItems(Date date){
        Boolean hasAny = false;

        List<BaseCalendarItem> arr = getItemsForDateWithFilter(date);

        if(arr != null && arr.size() > 0){
            hasAny = true;
        }

        return hasAny;
    }

    /**
     * Whether the date lies in the loaded range dateFrom..dateTo, with the bounds judged by
     * DateUtil.isDateInInterval.
     */
    public boolean hasDateBeenCached(Date date){
        return DateUtil.isDateInInterval(date,this.dateFrom,this.dateTo);
    }

    public boolean hasDateIntervalBeenCached(Date start, Date end){
        boolean hasStart = hasDateBeenCached(start);
        boolean hasEnd = hasDateBeenCached(end);

        return (hasStart && hasEnd) ? true : false;
    }

    /**
     * A filter counts as active when the number of selected children differs from the profile's
     * child count, or when any item type is hidden.
     */
    public boolean isAnyFilterActive(){
        Boolean isActive = false;

        if((Profile.getInstance().childList.size() != this.childrenSelected.size()) ? true : false){
            isActive = true;
        }
        else if (this.filterItemsActivated.size() > 0){
            isActive = true;
        }


        return isActive;
    }

    public boolean isDateAbsence(Date date){
        Boolean isAbsence = false;

        List<AbsenceDateInterval> arr = getAbsence(date);

        if(arr != null && arr.size() > 0){
            isAbsence = true;
        }

        return isAbsence;
    }

    public boolean isFilterTypeActivated(CalendarItemType type){
        Boolean isFiltered = false;
        if(this.filterItemsActivated.contains(type)) isFiltered = true;
        return isFiltered;
    }

    /**
     * vfh is set only while a request runs, so its presence is the request flag.
     */
    public boolean isRequesting(){
        Boolean isRequesting = false;

        if(this.vfh != null) isRequesting = true;

        return isRequesting;
    }

    /**
     * The current day always triggers a fetch of the loaded range plus autoFetchDays on each side,
     * even while another request runs. For other days nothing new starts while a request runs; the
     * running one will notify this listener. A date after dateTo fetches forward from dateTo: e.g.
     * range Jan 1..Mar 1 and an April date fetches Mar 1 to Mar 1 plus 120 days. A date before
     * dateFrom fetches back to dateFrom, and a date inside the range reports ready at once.
     */
    public void requestDay(Date date, final CalendarDayManagerListener listener){
        this.callback = listener;

        Date fetchFromDate = DateUtil.addDays(-this.autoFetchDays,this.dateFrom);
        Date fetchToDate = DateUtil.addDays(this.autoFetchDays,this.dateTo);
        if(DateUtil.isSameDay(date,new Date())){
            requestDays(fetchFromDate,fetchToDate);
        }
        else if(!isRequesting()){
            if(date.after(this.dateTo) && date.before(this.dateFrom)){
                requestDays(fetchFromDate,fetchToDate);
            }
            else if(date.after(this.dateTo)){
                requestDays(this.dateTo,fetchToDate);
            }
            else if(date.before(this.dateFrom)){
                requestDays(fetchFromDate,this.dateFrom);
            }
            else{
                listener.requestedCalendarContentReady();
            }
        }
    }

    /**
     * Fetches only the missing side. If neither end is loaded it fetches start..end; a missing
     * start fetches start..dateFrom; a missing end fetches dateTo..end; a fully loaded interval
     * reports ready at once. While a request runs nothing new starts, but the running request will
     * notify this listener.
     */
    public void requestDayInterval(Date start, Date end, final CalendarDayManagerListener listener){
        this.callback = listener;

        if(!isRequesting()){
            boolean hasStart = hasDateBeenCached(start);
            boolean hasEnd = hasDateBeenCached(end);

            if(!hasStart && !hasEnd){
                requestDays(start,end);
            }
            else if(!hasStart){
                requestDays(start,this.dateFrom);
            }
            else if(!hasEnd){
                requestDays(this.dateTo,end);
            }
            else{
                listener.requestedCalendarContentReady();
            }
        }
    }

    /**
     * Cancels the in-flight network call by its tag and drops all cached days, absences and
     * markers, resetting the range to now. The child and type filters and the current date are
     * kept.
     */
    public void resetManager(){
        if(this.vfh != null) this.vfh.cancelRequest("getCalendarData");
        this.vfh = null;
        this.callback = null;
        this.dateFrom = new Date();
        this.dateTo = new Date();
        this.dictDay = new HashMap<>();
        this.dictAbsenceDayMark = new HashMap<>();
        this.arrAbsenceIntervals = new ArrayList<>();
        this.eventDaysPremade = new ArrayList<>();
        this.selectedDate = new Date();
    }

    public void setCurrentDate(Date date){this.currentDate = date;}

    public void setSelectedDate(Date date){
        this.selectedDate = date;
    }

    /**
     * Hides a type that is shown and shows one that is hidden.
     */
    public void toggleFilterType(CalendarItemType type){
        if(this.filterItemsActivated.contains(type)) {
            this.filterItemsActivated.remove(type);
        }
        else {
            this.filterItemsActivated.add(type);
        }
    }

    /**
     * Adds one marker per cached day: a vacation or sickness icon for absence days, chosen by
     * priority, and the plain indicator otherwise. An absence day whose types resolve to Unknown
     * gets no marker.
     */
    private void buildEventDays(){
        for(String key : this.dictDay.keySet()){
            CalendarDay dayObj = this.dictDay.get(key);

            Calendar dayCalendar = Calendar.getInstance();
            dayCalendar.setTime(dayObj.day);

            if(isDateAbsence(dayObj.day)){
                CalendarAbsenceType type = absencePriority(absenceTypes(dayObj.day));
                EventDay event;
                if (type == CalendarAbsenceType.DayOff){
                    event = new EventDay(dayCalendar, R.drawable.calendar_icon_vacation);
                    this.eventDaysPremade.add(event);
                }
                else if (type == CalendarAbsenceType.Illness){
                    event = new EventDay(dayCalendar, R.drawable.calendar_icon_sickness);
                    this.eventDaysPremade.add(event);
                }
            }
            else{
                EventDay event = new EventDay(dayCalendar, R.drawable.calendar_month_event_indicator);
                this.eventDaysPremade.add(event);
            }
        }
    }

    /**
     * Same range choice as the public requestDay, without the today and in-flight checks, and it
     * reports to the stored callback when the date is already loaded.
     */
    private void requestDay(Date date){
        Date fetchFromDate = DateUtil.addDays(-this.autoFetchDays,this.dateFrom);
        Date fetchToDate = DateUtil.addDays(this.autoFetchDays,this.dateTo);
        if(date.after(this.dateTo) && date.before(this.dateFrom)){
            requestDays(fetchFromDate,fetchToDate);
        }
        else if(date.after(this.dateTo)){
            requestDays(this.dateTo,fetchToDate);
        }
        else if(date.before(this.dateFrom)){
            requestDays(fetchFromDate,this.dateFrom);
        }
        else{
            callback.requestedCalendarContentReady();
            callback = null;
        }
    }
}
