/*
 * Builds one row of a pickup schedule editor: for a single weekday, or a single dated override,
 * the user picks a pickup type, who or what does the pickup, arrival and departure times, an
 * alternative person's name and a comment. The constructors only load the pickup persons, buses
 * and afternoon activities from the AttendanceManager singleton and look up the child views.
 * Either init or setupViewAsOverride must run before setData or getScheduleDay, because they set
 * the child id, build the type list and set up the time pickers. The single "pickerupper" spinner
 * is shared: its adapter is swapped between persons, buses and activities depending on the
 * selected type, and every adapter writes the chosen entity's id into proxyId.
 */
package dk.velberel.bnet.area.attendance.old.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.area.attendance.manager.AttendanceManager;
import dk.velberel.bnet.area.attendance.old.models.BusinessHours;
import dk.velberel.bnet.area.attendance.old.models.PickupDay;
import dk.velberel.bnet.models.GenericPickup;
import dk.velberel.bnet.models.PickupAfternoonActivities;
import dk.velberel.bnet.models.PickupBus;
import dk.velberel.bnet.models.PickupPerson;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.schedule.ScheduleDays;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.LocaleUtils;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.views.CustomTimePickerButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Input for pickup day of week when creating pickup schedule.
 */
public class PickupCreateRollingDay extends RelativeLayout {

    private TextView name;
    /**
     * Pickup type choice, backed by typeAdapter; its labels are mapped to and from
     * ScheduleDays.PickupType through typeStringList.
     */
    public Spinner typeSpinner;

    /**
     * Id of the person, bus or activity chosen in pickerupper, written by whichever listener is
     * attached to it; it is 0 when the extra "alternative person" entry is chosen, and it is
     * copied into ProxyId on save.
     */
    public int proxyId;
    /**
     * One spinner reused for persons, buses and afternoon activities; each init*Spinner method
     * swaps its adapter and selection listener.
     */
    public Spinner pickerupper;

    /**
     * Free-text name that is shown only when the last "alternative person" entry is selected, and
     * saved only in that case.
     */
    public EditText alternate;
    public CustomTimePickerButton timeLeave;
    public CustomTimePickerButton timeArrive;
    /**
     * These three arrays are read once in the constructor, so later changes in AttendanceManager
     * are not seen by an existing row.
     */
    private PickupPerson[] mPickuppers;
    private PickupBus[] mPickupBusses;
    private PickupAfternoonActivities[] mPickupAfternoonActivities;
    private EditText comment;
    private TextView businessHoursTV;

    /**
     * The three pickerupper adapters are created on first use and then reused, so the names array
     * passed on later calls is ignored.
     */
    private ArrayAdapter<String> typeAdapter;
    private ArrayAdapter pickerupperAdapter;
    private ArrayAdapter busAdapter;
    private ArrayAdapter adapterAfternoonActivities;


    /**
     * Opening hours for this day, or null; when null the whole row is hidden and getScheduleDay
     * returns null.
     */
    private BusinessHours mBusinessHours;
    /**
     * Calendar DAY_OF_WEEK value (Sunday = 1 ... Saturday = 7) given to init; 0 is also accepted
     * by getScheduleDay.
     */
    private int mDay;
    private final Context mContext;

    private int mChildId;

    /**
     * Labels currently shown in the type spinner, in spinner order; PickupTypeHelper uses it to
     * turn positions into types and back.
     */
    private LinkedList<String> typeStringList;

    /**
     * Schedule day last given to setData or taken from the override; it is reused to restore the
     * activity selection when the user switches the type to afternoon activity.
     */
    private ScheduleDays currentDay;

    /**
     * Layout-inflation constructor; the lists must be loaded before setup, and the view still
     * needs init or setupViewAsOverride afterwards.
     */
    public PickupCreateRollingDay(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPickuppers = AttendanceManager.Companion.getInstance().getSchedule().PickupPersonList;
        mPickupBusses = AttendanceManager.Companion.getInstance().getSchedule().BusList;
        mPickupAfternoonActivities = AttendanceManager.Companion.getInstance().getAfternoonActivities();
        // Inflation must come before setup, because setup looks up views that exist only after the
        // layout is attached to this view.
        RelativeLayout.inflate(context, R.layout.pickup_create_rolling_day, this);
        mContext = context;
        setup();
    }

    public PickupCreateRollingDay(Context context) {
        super(context);
        mPickuppers = AttendanceManager.Companion.getInstance().getSchedule().PickupPersonList;
        mPickupBusses = AttendanceManager.Companion.getInstance().getSchedule().BusList;
        mPickupAfternoonActivities = AttendanceManager.Companion.getInstance().getAfternoonActivities();
        RelativeLayout.inflate(context, R.layout.pickup_create_rolling_day, this);
        mContext = context;
        setup();
    }

    /**
     * Caches references to the inflated child views; each id must exist in
     * pickup_create_rolling_day or the field stays null.
     */
    private void setup() {
        name = findViewById(R.id.pickup_create_rolling_day_name);
        typeSpinner = findViewById(R.id.pickup_create_rolling_day_type);
        pickerupper = findViewById(R.id.pickup_create_rolling_day_pickerupper);
        alternate = findViewById(R.id.pickup_create_rolling_day_alternate);
        timeArrive = findViewById(R.id.pickup_create_rolling_day_time_arrive);
        timeLeave = findViewById(R.id.pickup_create_rolling_day_time_leave);
        comment = findViewById(R.id.pickup_create_rolling_day_comment);
        businessHoursTV = findViewById(R.id.pickup_create_rolling_day_business_hours);
    }

    /**
     * Configures the row for a recurring weekday: stores the day and child, builds the type
     * spinner, shows the opening hours, limits both time pickers to those hours, and lets the
     * times be edited only when the child lacks the contract-hours feature.
     */
    private void afterInitSetup(int day, int childId) {
        mDay = day;
        mChildId = childId;
        mBusinessHours = AttendanceManager.Companion.getInstance().getBusinessHours(mDay);

        Calendar c = Calendar.getInstance(Config.locale);
        // Only the weekday field is changed, so the date lands on that weekday in the current
        // week, which is enough to get its name.
        c.set(Calendar.DAY_OF_WEEK, day);
        SimpleDateFormat df = new SimpleDateFormat("EEEE");
        // Capitalises the first letter of the weekday name, for example "monday" becomes "Monday";
        // the format uses the default locale, while the calendar uses Config.locale.
        String dayString = df.format(c.getTime()).substring(0, 1).toUpperCase() + df.format(c.getTime()).substring(1);
        name.setText(dayString);

        // Must run after mChildId is set, because building the type list looks up the child by
        // that id.
        initTypeSpinner();

        if (mBusinessHours != null) {

            // A missing open or close time is shown as an empty string in the formatted text
            // instead of leaving out the whole line.
            String businessHoursString = String.format(getContext().getString(R.string.attendance_pickup_person_open_between),
                    mBusinessHours.getOpen() != null ? mBusinessHours.getOpen().toString() : "",
                    mBusinessHours.getClose() != null ? mBusinessHours.getClose().toString() : "");
            businessHoursTV.setText(businessHoursString);
        }


        // Builds today's date with the closing hour and minute; seconds and milliseconds keep the
        // current values, which matters only if times are compared below the minute.
        Calendar end = null;
        if (mBusinessHours != null && mBusinessHours.getClose() != null) {
            end = Calendar.getInstance(Config.locale);
            end.set(Calendar.HOUR_OF_DAY, mBusinessHours.getClose().getHour());
            end.set(Calendar.MINUTE, mBusinessHours.getClose().getMinute());
        }

        Calendar start = null;
        if (mBusinessHours != null && mBusinessHours.getOpen() != null) {
            start = Calendar.getInstance(Config.locale);
            start.set(Calendar.HOUR_OF_DAY, mBusinessHours.getOpen().getHour());
            start.set(Calendar.MINUTE, mBusinessHours.getOpen().getMinute());
        }
        // With no known opening hour the pickers start at the current time; check-in defaults to
        // the opening time and check-out to the closing time.
        timeArrive.init(getResources().getString(R.string.attendance_pickup_person_check_in), start != null ? start.getTime() : new Date(), true);
        timeLeave.init(getResources().getString(R.string.attendance_pickup_person_check_out), end != null ? end.getTime() : new Date(), false);


        // A day without business hours is hidden, and a hidden row is skipped when the schedule is
        // saved.
        if (mBusinessHours != null) {
            this.setVisibility(VISIBLE);
            if (mBusinessHours.getOpen() != null) {
                // Both pickers get the same window, so for example 07:00–17:00 limits both
                // check-in and check-out to that range.
                timeArrive.setMinimumTime(mBusinessHours.getOpen().getHour(), mBusinessHours.getOpen().getMinute());
                timeLeave.setMinimumTime(mBusinessHours.getOpen().getHour(), mBusinessHours.getOpen().getMinute());
            }
            if (mBusinessHours.getClose() != null) {
                timeArrive.setMaximumTime(mBusinessHours.getClose().getHour(), mBusinessHours.getClose().getMinute());
                timeLeave.setMaximumTime(mBusinessHours.getClose().getHour(), mBusinessHours.getClose().getMinute());
            }

        } else {
            this.setVisibility(GONE);
        }

        // The names list has one more entry than there are persons; the last one is the
        // "alternative person" label.
        final String[] pickupperNames = getPickupperNames();

        initPickerSpinner(pickupperNames);

        // Times are editable only without the CONTRACT_HOURS feature; with it, the pickers keep
        // the values set here or by setData.
        if (!Profile.getInstance().doesChildHasAccess(childId, ConfigUtils.CustomerFeatureType.CONTRACT_HOURS)) {
            timeArrive.setPickerSelectable(true);
            timeLeave.setPickerSelectable(true);

            // If a new check-in is later than check-out, a toast names the other field and the
            // previous value is put back, so from is never after to.
            timeArrive.setOnDateChangeListener((newValue, oldValue) -> {
                Date from = timeArrive.getDate();
                Date to = timeLeave.getDate();
                if (from != null && to != null && DateUtil.compareTimes(from, to) > 0) {
                    String text = String.format(getResources().getString(R.string.from_is_after_to_date), timeLeave.getHint());
                    Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                    timeArrive.setDate(oldValue);
                }
            });

            // Same guard for check-out: moving it before check-in is undone and the toast names
            // the check-in field.
            timeLeave.setOnDateChangeListener((newValue, oldValue) -> {
                Date from = timeArrive.getDate();
                Date to = timeLeave.getDate();
                if (to != null && from != null && DateUtil.compareTimes(from, to) > 0) {
                    String text = String.format(getResources().getString(R.string.from_is_after_to_date), timeArrive.getHint());
                    Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                    timeLeave.setDate(oldValue);
                }
            });
        } else {
            timeArrive.setPickerSelectable(false);
            timeLeave.setPickerSelectable(false);
        }
    }

    /**
     * Linear search for the person's name; returns "" when no id matches, so a later adapter
     * position lookup normally gives -1.
     */
    private String getPickupperName(int proxyId) {
        for (GenericPickup pickup : mPickuppers) {
            if (pickup.getId() == proxyId) {
                return pickup.Name;
            }
        }
        return "";
    }

    /**
     * Same lookup for buses and activities; returns "" for an unknown id.
     */
    private String getBusName(int proxyId) {
        for (GenericPickup pickup : mPickupBusses) {
            if (pickup.Id == proxyId) {
                return pickup.Name;
            }
        }
        return "";
    }

    private String getAfternoonActivityName(int proxyId) {
        for (GenericPickup pickup : mPickupAfternoonActivities) {
            if (pickup.Id == proxyId) {
                return pickup.Name;
            }
        }
        return "";
    }

    /**
     * For example three persons give four entries: the three names at 0–2 and the
     * alternative-person label at 3, which matches the proxyId 0 case in the picker listener.
     */
    private String[] getPickupperNames() {
        String[] pickupperNames = new String[mPickuppers.length + 1];
        for (int i = 0; i < mPickuppers.length; i++) {
            pickupperNames[i] = mPickuppers[i].Name;
        }
        pickupperNames[pickupperNames.length - 1] = getResources().getString(R.string.pickup_alternative_person);

        return pickupperNames;
    }

    /**
     * Returns the type labels to offer, and stores them in typeStringList as a side effect so that
     * type and position mapping matches the spinner.
     */
    private String[] getRelevantAdapterStrings(String[] names) {

        List<String> retList = new ArrayList<>();

        final String pickup = getResources().getString(R.string.PickUp);
        final String bus = getResources().getString(R.string.attendance_pickup_person_bus);
        final String afternoonActivity = getResources().getString(R.string.attendance_pickup_person_afternoonactivity);
        final String none = getResources().getString(R.string.attendance_pickup_person_none);

        // Starts from the full resource list; this is replaced below for the Child type.
        typeStringList = new LinkedList<>(Arrays.asList(names));

        // For the Child type the given names are ignored and a fixed list is built: Pickup, Bus
        // only if buses exist, Afternoon activity only if activities exist, and None last.
        if (Profile.getInstance().getChildById(mChildId).Type == Child.ChildType.Child) {


            retList.add(pickup);

            if (mPickupBusses != null && mPickupBusses.length > 0) {
                retList.add(bus);
            }
            if (mPickupAfternoonActivities != null && mPickupAfternoonActivities.length > 0) {
                retList.add(afternoonActivity);
            }
            retList.add(none);

            typeStringList = new LinkedList<>(retList);
            return typeStringList.toArray(new String[typeStringList.size()]);

        } else {

            // For other child types the resource list is kept, except that the bus and activity
            // labels are removed when there is nothing to choose.
            if (mPickupBusses != null && mPickupBusses.length != 0) {
                /// do nothing
            } else {
                typeStringList.remove(getResources().getString(R.string.attendance_pickup_person_bus));
            }

            if (mPickupAfternoonActivities == null || mPickupAfternoonActivities.length == 0) {
                typeStringList.remove(getResources().getString(R.string.attendance_pickup_person_afternoonactivity));
            }


            return typeStringList.toArray(new String[typeStringList.size()]);
        }
    }

    /**
     * Inits the spinner which shows who will pick-up.
     */
    private void initPickerSpinner(String names[]) {

        // Re-enables the spinner, which may have been disabled by the afternoon-activity setup
        // when changes are not allowed.
        this.pickerupper.setEnabled(true);
        // The adapter is built once, so the person list is fixed after the first call.
        if (pickerupperAdapter == null) {
            pickerupperAdapter = new ArrayAdapter(mContext, R.layout.single_line_spinner_item, names);
        }

        pickerupper.setAdapter(pickerupperAdapter);

        // Update the textfield when a new value is selected
        pickerupper.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Selecting the last entry shows the alternate field; for example with three persons,
            // position 3 shows it and sets proxyId to 0, and positions 0–2 hide it and take that
            // person's id.
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                alternate.setVisibility((position == pickerupperAdapter.getCount() - 1 ? View.VISIBLE : View.GONE));
                proxyId = pickerupper.getSelectedItemPosition() == mPickuppers.length ? 0 : mPickuppers[pickerupper.getSelectedItemPosition()].getId();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Inits the spinner which shows the pickup type.
     *
     */
    private void initTypeSpinner() {

        // Builds the labels (and typeStringList) before the adapter, so the spinner positions and
        // the helper's mapping agree.
        String[] retList = getRelevantAdapterStrings(getResources().getStringArray(R.array.pickup_types));

        typeAdapter = new ArrayAdapter(mContext, R.layout.single_line_spinner_item, retList);

        // One object serves as both selection and touch listener, so that only selections that
        // follow a touch change the layout.
        TypeSpinnerInteractionListener listener = new TypeSpinnerInteractionListener();

        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(listener);
        typeSpinner.setOnTouchListener(listener);
    }

    /**
     * Shows buses in the shared spinner; proxyId becomes the id of the bus at the selected
     * position.
     */
    private void initBusSpinner(String[] busNames) {

        this.pickerupper.setEnabled(true);
        if (busAdapter == null) {
            busAdapter = new ArrayAdapter<>(mContext, R.layout.single_line_spinner_item, busNames);
        }

        pickerupper.setAdapter(busAdapter);

        pickerupper.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                proxyId = pickerupper.getSelectedItemPosition() == mPickupBusses.length ? 0 : mPickupBusses[pickerupper.getSelectedItemPosition()].getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private String[] getBusNames() {
        String[] busNames = new String[mPickupBusses.length];
        for (int i = 0; i < mPickupBusses.length; i++) {
            busNames[i] = mPickupBusses[i].Name;
        }

        return busNames;
    }

    private void initAfternoonActivitySpinner(String[] options) {

        // Built once; later calls reuse the first list of names.
        if (adapterAfternoonActivities == null) {
            adapterAfternoonActivities = new ArrayAdapter(mContext, R.layout.single_line_spinner_item, options);
        }

        pickerupper.setAdapter(adapterAfternoonActivities);


        pickerupper.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                proxyId = pickerupper.getSelectedItemPosition() == mPickupAfternoonActivities.length ? 0 : mPickupAfternoonActivities[pickerupper.getSelectedItemPosition()].getId();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // When changes are not allowed the spinner is disabled, but it still shows the preselected
        // activity.
        Boolean allowChangingAfternoonActivities = AttendanceManager.Companion.getInstance().getAllowChangingAfternoonActivities();
        if (!allowChangingAfternoonActivities) {
            pickerupper.setEnabled(false);
        }
    }

    private String[] getAfternoonActivitiesNames() {
        String[] names = new String[mPickupAfternoonActivities.length];
        for (int i = 0; i < mPickupAfternoonActivities.length; i++) {
            names[i] = mPickupAfternoonActivities[i].Name;
        }

        return names;
    }

    /**
     * Gets the schedule for saving
     *
     * @return containing the pick-up specified by user.
     */
    public ScheduleDays getScheduleDay() {
        // A hidden row (no business hours) gives no day; callers have to handle null.
        if (this.getVisibility() == GONE) {
            return null;
        }
        ScheduleDays retScheduleDay = new ScheduleDays();
        // Seconds are always written as 00, for example 07:45 becomes "07:45:00".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:00");

        // The type is resolved from the type spinner's position through typeStringList, so it
        // relies on initTypeSpinner having run.
        retScheduleDay.Type = PickupTypeHelper.getPickupType(mContext, typeSpinner, typeStringList);
        // Converts the Calendar value to a 0-based day string: mDay 2 (Monday) gives "1", mDay 1
        // (Sunday) gives "0", and mDay 0 is treated as 7, giving "6".
        int dayOfWeek = mDay == 0 ? mDay + 7 : mDay;
        retScheduleDay.DayOfWeek = "".concat(dayOfWeek - 1 + "");
        // A missing check-in is saved as null, while check-out is always formatted.
        retScheduleDay.Arrives = timeArrive.getDate() == null ? null : sdf.format(timeArrive.getDate());
        retScheduleDay.Departs = sdf.format(timeLeave.getDate());

        retScheduleDay.ProxyId = proxyId;
        // The alternative name is saved only when the selected position equals the number of
        // persons, which is the extra last entry in the person list; otherwise it is null.
        retScheduleDay.Alternate = pickerupper.getSelectedItemPosition() == mPickuppers.length ? alternate.getText().toString() : null;
        retScheduleDay.Comment = comment.getText().toString();

        return retScheduleDay;
    }

    /**
     * When loading the editScreen with already created days, this will set the values to the ones of the supplied ScheduleDay.
     *
     * @param day for which to set the values of.
     */
    public void setData(ScheduleDays day) {

        // Saved before the null check, so a null day also clears the remembered day used by the
        // activity handling.
        currentDay = day;
        if (day != null) {

            // None hides all detail fields and only selects the type.
            if (day.Type.equals(ScheduleDays.PickupType.None)) {
                setVisibilityNone();
                typeSpinner.setSelection(PickupTypeHelper.getPositionOfType(mContext, day.Type, typeStringList));
            } else {
                // A bus or activity day with nothing to choose is changed to Pickup on the given
                // object, because those labels were left out of the type list.
                if (day.Type == ScheduleDays.PickupType.Bus && (mPickupBusses == null || mPickupBusses.length == 0)) {
                    day.Type = ScheduleDays.PickupType.Pickup;
                }
                if (day.Type == ScheduleDays.PickupType.AfternoonActivity && (mPickupAfternoonActivities == null || mPickupAfternoonActivities.length == 0)) {
                    day.Type = ScheduleDays.PickupType.Pickup;
                }

                // Selecting by code does not trigger the type listener, because no touch came
                // first, so the fields are set up directly below.
                typeSpinner.setSelection(PickupTypeHelper.getPositionOfType(mContext, day.Type, typeStringList));
                // Leave-by types have no person or bus, so the picker is hidden.
                if (day.Type.equals(ScheduleDays.PickupType.CanLeaveBy) || day.Type.equals(ScheduleDays.PickupType.MustLeaveBy)) {
                    pickerupper.setVisibility(GONE);
                }

                if(day.Type.equals(ScheduleDays.PickupType.Bus)){
                    setBusses(day);
                }

                if(day.Type.equals(ScheduleDays.PickupType.AfternoonActivity)){
                    setAfternoonActivities(day);
                }

                if(day.Type.equals(ScheduleDays.PickupType.Pickup)){
                    setPickeruppers(day);
                }


            }
            // Text and times are filled for every non-null day, also for None, where the fields
            // are hidden.
            alternate.setText(day.Alternate);
            timeArrive.setDate(day.Arrives == null ? null : day.getTime(day.Arrives));
            timeLeave.setDate(day.getTime(day.Departs));

            comment.setText(day.Comment);
        }
    }

    private void setPickeruppers(ScheduleDays day) {
        String[] pickupperNames = getPickupperNames();
        // A non-empty alternative name selects the last "alternative person" entry, whatever
        // ProxyId holds.
        if (day.Alternate != null && !day.Alternate.isEmpty()) {
            pickerupper.setSelection(pickupperNames.length - 1);
        } else {
            if (pickerupperAdapter.getPosition(getPickupperName(day.ProxyId)) != -1) {
                // Id 0 picks the index from the spinner's child-view count instead of from the
                // adapter; any other id uses the adapter position of that person's name.
                int proxyId = day.ProxyId == 0 ? pickerupper.getChildCount() - 1 : pickerupperAdapter.getPosition(getPickupperName(day.ProxyId));
                pickerupper.setSelection(proxyId);
            } else {
                // An id whose name is not in the list falls back to the first person.
                pickerupper.setSelection(0);
            }
        }
    }

    /**
     * Swaps in the bus adapter first, then selects the bus whose name matches ProxyId, or the
     * first bus if none matches.
     */
    private void setBusses( ScheduleDays day) {
        String[] busNames = getBusNames();
        initBusSpinner(busNames);
        if (busAdapter.getPosition(getBusName(day.ProxyId)) != -1) {
            int proxyId = day.ProxyId == 0 ? pickerupper.getChildCount() - 1 : busAdapter.getPosition(getBusName(day.ProxyId));
            pickerupper.setSelection(proxyId);
        } else {
            pickerupper.setSelection(0);
        }
    }

    /**
     * Selects the activity to show: when changes are locked and the contract's values are an
     * afternoon activity, the contract's ProxyId decides; otherwise the day's own ProxyId does.
     */
    private void setAfternoonActivities(ScheduleDays day) {
        String[] adapterAfternoonActivitiesNames = getAfternoonActivitiesNames();
        initAfternoonActivitySpinner(adapterAfternoonActivitiesNames);

        Boolean doChangingAfternoonActivities = AttendanceManager.Companion.getInstance().getAllowChangingAfternoonActivities();

        // Comparing the Boolean with false unboxes it, so the manager must return a non-null value
        // here.
        if (doChangingAfternoonActivities == false && day != null && day.ContractValues != null
                && day.ContractValues.Type == ScheduleDays.PickupType.AfternoonActivity) {
            int index = adapterAfternoonActivities.getPosition(getAfternoonActivityName(day.ContractValues.ProxyId));
            if (index != -1) {
                int proxyId = day.ProxyId == 0 ? pickerupper.getChildCount() - 1 : index;
                pickerupper.setSelection(proxyId);
            } else {
                pickerupper.setSelection(0);
                pickerupper.setSelection(0);
            }

        } else {
            // A null day (for example currentDay when none was loaded) gives index -1 and selects
            // the first activity.
            int index = day != null ? adapterAfternoonActivities.getPosition(getAfternoonActivityName(day.ProxyId)) : -1;

            if (index != -1) {

                int proxyId = day.ProxyId == 0 ? pickerupper.getChildCount() - 1 : adapterAfternoonActivities.getPosition(getAfternoonActivityName(day.ProxyId));
                pickerupper.setSelection(proxyId);
            } else {
                pickerupper.setSelection(0);
            }

        }
    }

    /**
     * Reacts only to selections made by the user, using a touch flag to tell them apart from
     * setSelection calls in code.
     */
    public class TypeSpinnerInteractionListener implements android.widget.AdapterView.OnItemSelectedListener, OnTouchListener {

        /**
         * Set on touch and cleared after one handled selection, so code selections made later are
         * ignored.
         */
        public boolean userSelect = false;

        private TypeSpinnerInteractionListener() {
        }

        /**
         * Each branch compares the position with the adapter position of a label; a label missing
         * from the list gives -1 and never matches.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (userSelect) {
                // Pickup rebuilds the person spinner so that the shared spinner shows persons
                // again after bus or activity was chosen.
                if (pos == typeAdapter.getPosition(getResources().getString(R.string.PickUp))) {
                    initPickerSpinner(getPickupperNames());
                    setVisibilityPickup();
                } else if (pos == typeAdapter.getPosition(getResources().getString(R.string.attendance_pickup_person_bus))) {
                    initBusSpinner(getBusNames());
                    setVisibilityBus();
                } else if (pos == typeAdapter.getPosition(getResources().getString(R.string.attendance_pickup_person_none))) {
                    setVisibilityNone();
                } else if (pos == typeAdapter.getPosition(getResources().getString(R.string.attendance_pickup_person_afternoonactivity))) {
                    // After swapping in activities, the remembered day's activity is selected
                    // again, or the first one if there is none.
                    initAfternoonActivitySpinner(getAfternoonActivitiesNames());
                    setVisibilityAfternoonActivities();
                    setAfternoonActivities(currentDay);


                } else {
                    // Any other type, for example a leave-by type, keeps the times and comment but
                    // hides the picker and alternate field.
                    setVisibilityOther();
                }

                // Cleared so that a later selection made in code does not run these branches.
                userSelect = false;
            }
        }

        /**
         * Returns false so the spinner still gets the touch and opens as usual.
         */
        public boolean onTouch(View v, MotionEvent event) {
            userSelect = true;
            return false;
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    private void setVisibilityAfternoonActivities() {
        pickerupper.setVisibility(View.VISIBLE);
        alternate.setVisibility(View.GONE);
        timeArrive.setVisibility(View.VISIBLE);
        timeLeave.setVisibility(View.VISIBLE);
        comment.setVisibility(View.VISIBLE);
    }

    /**
     * Used for types without a person or bus: only times and comment are shown.
     */
    private void setVisibilityOther() {
        pickerupper.setVisibility(View.GONE);
        alternate.setVisibility(View.GONE);
        timeArrive.setVisibility(View.VISIBLE);
        timeLeave.setVisibility(View.VISIBLE);
        comment.setVisibility(View.VISIBLE);
    }

    /**
     * Hides every detail field; the type spinner and the name stay visible.
     */
    private void setVisibilityNone() {
        pickerupper.setVisibility(View.GONE);
        timeArrive.setVisibility(View.GONE);
        timeLeave.setVisibility(View.GONE);
        comment.setVisibility(View.GONE);
        alternate.setVisibility(View.GONE);
    }

    private void setVisibilityBus() {
        pickerupper.setVisibility(View.VISIBLE);
        alternate.setVisibility(View.GONE);
        timeArrive.setVisibility(View.VISIBLE);
        timeLeave.setVisibility(View.VISIBLE);
        comment.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the alternate field as it is; the person spinner's listener shows or hides it for the
     * selected entry.
     */
    private void setVisibilityPickup() {
        pickerupper.setVisibility(VISIBLE);
        timeArrive.setVisibility(VISIBLE);
        timeLeave.setVisibility(VISIBLE);
        comment.setVisibility(VISIBLE);
    }

    /**
     * Entry point for a recurring weekday; day is a Calendar DAY_OF_WEEK value and childId is
     * looked up in Profile.
     */
    public void init(int day, int childId) {
        afterInitSetup(day, childId);
    }

    /**
     * Same setup as init, but for one dated override day: business hours come from the actual
     * date, the title shows that date, and the stored schedule day is loaded at the end. mDay is
     * left unchanged here.
     */
    public void setupViewAsOverride(PickupDay day, Child child) {
        mChildId = child.id;
        // Business hours are looked up by the full calendar date instead of a weekday number, so
        // the hours for that date are used.
        mBusinessHours = AttendanceManager.Companion.getInstance().getBusinessHours(day.getCalendar());

        // Stored before initTypeSpinner, so that a later switch to afternoon activity can restore
        // from it.
        currentDay = day.getScheduleDay();

        Date date = day.getCalendar().getTime();
        // Shows the weekday with the date, for example "Monday (03. March)", in the app's locale.
        String dayString = DateUtil.getFormattedDateStringFromDate("EEEE (dd. MMMM)", LocaleUtils.getAppLocale(), date);

        name.setText(dayString);

        initTypeSpinner();

        if (mBusinessHours != null) {

            String businessHoursString = String.format(getContext().getString(R.string.attendance_pickup_person_open_between),
                    mBusinessHours.getOpen() != null ? mBusinessHours.getOpen().toString() : "",
                    mBusinessHours.getClose() != null ? mBusinessHours.getClose().toString() : "");
            businessHoursTV.setText(businessHoursString);
        }


        Calendar end = null;
        if (mBusinessHours != null && mBusinessHours.getClose() != null) {
            end = Calendar.getInstance(Config.locale);
            end.set(Calendar.HOUR_OF_DAY, mBusinessHours.getClose().getHour());
            end.set(Calendar.MINUTE, mBusinessHours.getClose().getMinute());
        }

        Calendar start = null;
        if (mBusinessHours != null && mBusinessHours.getOpen() != null) {
            start = Calendar.getInstance(Config.locale);
            start.set(Calendar.HOUR_OF_DAY, mBusinessHours.getOpen().getHour());
            start.set(Calendar.MINUTE, mBusinessHours.getOpen().getMinute());
        }
        timeArrive.init(getResources().getString(R.string.attendance_pickup_person_check_in), start != null ? start.getTime() : new Date(), true);
        timeLeave.init(getResources().getString(R.string.attendance_pickup_person_check_out), end != null ? end.getTime() : new Date(), false);


        if (mBusinessHours != null) {
            this.setVisibility(VISIBLE);
            if (mBusinessHours.getOpen() != null) {
                timeArrive.setMinimumTime(mBusinessHours.getOpen().getHour(), mBusinessHours.getOpen().getMinute());
                timeLeave.setMinimumTime(mBusinessHours.getOpen().getHour(), mBusinessHours.getOpen().getMinute());
            }
            if (mBusinessHours.getClose() != null) {
                timeArrive.setMaximumTime(mBusinessHours.getClose().getHour(), mBusinessHours.getClose().getMinute());
                timeLeave.setMaximumTime(mBusinessHours.getClose().getHour(), mBusinessHours.getClose().getMinute());
            }

        } else {
            this.setVisibility(GONE);
        }

        final String[] pickupperNames = getPickupperNames();

        initPickerSpinner(pickupperNames);

        // Same rule as for weekdays: times can be edited only without the contract-hours feature.
        if (!Profile.getInstance().doesChildHasAccess(child.id, ConfigUtils.CustomerFeatureType.CONTRACT_HOURS)) {
            timeArrive.setPickerSelectable(true);
            timeLeave.setPickerSelectable(true);

            timeArrive.setOnDateChangeListener((newValue, oldValue) -> {
                Date from = timeArrive.getDate();
                Date to = timeLeave.getDate();
                if (from != null && to != null && DateUtil.compareTimes(from, to) > 0) {
                    String text = String.format(getResources().getString(R.string.from_is_after_to_date), timeLeave.getHint());
                    Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                    timeArrive.setDate(oldValue);
                }
            });

            timeLeave.setOnDateChangeListener((newValue, oldValue) -> {
                Date from = timeArrive.getDate();
                Date to = timeLeave.getDate();
                if (to != null && from != null && DateUtil.compareTimes(from, to) > 0) {
                    String text = String.format(getResources().getString(R.string.from_is_after_to_date), timeArrive.getHint());
                    Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                    timeLeave.setDate(oldValue);
                }
            });
        } else {
            timeArrive.setPickerSelectable(false);
            timeLeave.setPickerSelectable(false);
        }

        // Runs last, after the type list, pickers and person spinner exist, so that setData can
        // select positions in them.
        setData(currentDay);

    }
}
