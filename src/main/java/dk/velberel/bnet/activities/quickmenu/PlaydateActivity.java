/*
 * Builds a playdate invitation for one of the profile's children and posts it to the server.
 * onCreate wires the top bar and calls initComponents, which finds the views and runs
 * setupComponents. setupComponents seeds the date and time pickers and links them so a same-day
 * end does not fall before the start, then runs initPager, which selects the first child with
 * playdate access. Each page change swaps the selected child, clears the invitee selection and
 * refetches that child's playmates. The playmates are kept in playPersonData so chosen list
 * positions can later be mapped back to person ids. The accept button runs isLegalData and calls
 * save only when it passes; save assembles the request from the pickers.
 */
package dk.velberel.bnet.activities.quickmenu;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.attendance.old.other.PickupChildPager;
import dk.velberel.bnet.models.PlaydateInvitationCreate;
import dk.velberel.bnet.models.PlaydatePerson;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.CustomDatePickerButton;
import dk.velberel.bnet.views.CustomTimePickerButton;
import dk.velberel.bnet.views.MultiSelect;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlaydateActivity extends BaseActivity {
    private CustomDatePickerButton dateStart, dateEnd;
    private CustomTimePickerButton timeStart, timeEnd;
    private EditText description;
    private MultiSelect invitees;
    private ImageView background;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private LinearLayout dotHolder;
    /**
     * Child whose playdate is being arranged. It is set to the first child in initPager, replaced
     * on each page change, and null when no child has playdate access.
     */
    private Child currentSelectedChild;
    /**
     * Last playmate array returned for currentSelectedChild. Its order matches the names handed to
     * invitees, so a selected index i maps to playPersonData[i].
     */
    private PlaydatePerson[] playPersonData;

    /**
     * Loads the playmates of currentSelectedChild and refills the invitee picker with their names.
     * It dereferences currentSelectedChild, so it must only run once a child is selected.
     */
    private void fetchPlayMates() {
        new VolleyFeedHandles(this).getPlayMates(currentSelectedChild.id, new NetworkListener<PlaydatePerson[]>() {
            @Override
            public void acceptResponse(PlaydatePerson[] data) {
                // Stored before the picker is filled so that getInvitees can translate the
                // picker's indices into ids in the same order.
                playPersonData = data;
                String[] mates = new String[playPersonData.length];
                for (int i = 0; i < playPersonData.length; i++) {
                    mates[i] = playPersonData[i].Name;
                }
                invitees.init(mates, getString(R.string.playdate_activity_invite_people));
            }

            // A failed request leaves playPersonData and the picker as they were, with nothing
            // shown to the user.
            @Override
            public void onError(String msg , int errorCode) {

            }
        });
    }

    /**
     * Every field comes from the current UI state. The host parent is the logged-in profile and
     * the host child is the child on the visible pager page.
     */
    private PlaydateInvitationCreate getCreateData() {
        PlaydateInvitationCreate createData = new PlaydateInvitationCreate();
        createData.HostParentId = Profile.getInstance().id;
        createData.HostChildId = currentSelectedChild.id;
        createData.DateFrom = getDateFromTimeAndDate(dateStart, timeStart);
        createData.DateTo = getDateFromTimeAndDate(dateEnd, timeEnd);
        createData.Description = description.getText().toString();
        createData.Invitees = getInvitees();
        return createData;

    }

    /**
     * Merges the day from the date picker with the hour and minute from the time picker. For
     * example, the 12th in the date picker and 14:30 in the time picker give the 12th at 14:30:00.
     * Seconds are zeroed, but milliseconds are kept from the date picker's value.
     */
    private Date getDateFromTimeAndDate(CustomDatePickerButton datePicker, CustomTimePickerButton timePicker) {
        Locale locale = Config.locale;
        Calendar date = Calendar.getInstance(locale);
        date.setTime(datePicker.getDate());
        Calendar time = Calendar.getInstance(locale);
        time.setTime(timePicker.getDate());
        date.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        date.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        date.set(Calendar.SECOND, 0);
        return date.getTime();
    }

    /**
     * Maps each selected picker position to a playmate id. For example, selections [0, 2] give the
     * Ids of playPersonData[0] and playPersonData[2]. This relies on playPersonData still matching
     * the list the picker shows.
     */
    private List<Integer> getInvitees() {
        List<Integer> invs = new ArrayList<>();

        List<Integer> selections = invitees.getSelectedIndicies();

        for (Integer selection : selections) {
            invs.add(playPersonData[selection].Id);
        }
        return invs;
    }


    /**
     * Must run after setContentView because it looks views up in the inflated layout.
     * setupComponents then uses the fields assigned here.
     */
    private void initComponents() {

        dateStart = (CustomDatePickerButton) findViewById(R.id.activity_playdate_date_start);
        dateEnd = (CustomDatePickerButton) findViewById(R.id.activity_playdate_date_end);
        timeStart = (CustomTimePickerButton) findViewById(R.id.activity_playdate_time_start);
        timeEnd = (CustomTimePickerButton) findViewById(R.id.activity_playdate_time_end);
        description = (EditText) findViewById(R.id.activity_playdate_description);
        invitees = (MultiSelect) findViewById(R.id.activity_playdate_invitees);
        background = (ImageView) findViewById(R.id.activity_playdate_background);
        setupComponents();
    }


    /**
     * Shows one pager page per child with playdate access, plus a dot indicator. The pager starts
     * on page 0, so the first child is selected here directly, since no page change event fires
     * for it.
     */
    private void initPager() {
        pager = (ViewPager) findViewById(R.id.pickup_pager);
        dotHolder = (LinearLayout) findViewById(R.id.pickup_pager_dotholder);
        final List<Child> children = Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.PLAYDATE);
        PickupChildPager adapter = new PickupChildPager(PlaydateActivity.this, children, false, 0);
        pager.setAdapter(adapter);
        // With no children the selection stays null, and setupComponents then skips the first
        // playmate fetch.
        currentSelectedChild = children.size() == 0 ? null : children.get(0);
        ViewUtils.changeDot(children.size(), dotHolder, 0, true);


        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ViewUtils.changeDot(children.size(), dotHolder, position, true);
                // The selection is cleared before refetching because indices chosen from the old
                // child's playmates would point into the new list.
                currentSelectedChild = children.get(position);
                invitees.clearSelection();
                fetchPlayMates();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        pager.addOnPageChangeListener(pageChangeListener);


    }

    /**
     * Expects isLegalData to have passed already. On success the activity closes; on failure the
     * server's message is toasted and the screen stays open.
     */
    private void save() {
        PlaydateInvitationCreate createData = getCreateData();

        new VolleyFeedHandles(this).postPlaydateInvitation(createData, new NetworkListener<String>() {
            @Override
            public void acceptResponse(String data) {
                finish();
            }

            @Override
            public void onError(String msg , int errorCode) {
                Toast.makeText(PlaydateActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });

    }

    private void setupComponents() {
        // The default is the top of the next hour: at 13:47 the minute becomes 0 and one hour is
        // added, giving 14:00. Seconds are left as they are. This one instant seeds all four
        // pickers and the earliest selectable day.
        final Calendar cal = Calendar.getInstance(Config.locale);
        cal.set(Calendar.MINUTE, 0);
        cal.add(Calendar.HOUR_OF_DAY, 1);
        dateStart.init(getString(R.string.playdate_activity_date_start), cal.getTime());
        dateStart.setMinDate(cal.getTimeInMillis());
        dateEnd.init(getString(R.string.playdate_activity_date_end), cal.getTime());
        dateEnd.setMinDate(cal.getTimeInMillis());

        dateStart.setOnDateChangeListener(new CustomDatePickerButton.OnDateChangeListener() {
            @Override
            public void dateChanged(Date newDate) {
                // A start day moved past the end day pushes the end day forward to match. With
                // both days now equal, the end time is raised to the start time if it was earlier.
                if (dateEnd.getCalendar().getTime().before(newDate)) {
                    dateEnd.setDate(newDate);
                    if (timeEnd.getDate().before(timeStart.getDate())) {
                        timeEnd.setDate(timeStart.getDate());
                    }
                }
            }
        });

        dateEnd.setOnDateChangeListener(new CustomDatePickerButton.OnDateChangeListener() {
            @Override
            public void dateChanged(Date newDate) {
                // If the end day moves before the start day, the start day follows it. Otherwise,
                // when both fall on the same calendar day (same year and day of year), the end
                // time is raised to the start time if needed. Either way a same-day range does not
                // end before it starts.
                if (dateStart.getCalendar().getTime().after(newDate)) {
                    dateStart.setDate(newDate);
                    if (timeEnd.getDate().before(timeStart.getDate())) {
                        timeEnd.setDate(timeStart.getDate());
                    }
                } else if (dateStart.getCalendar().get(Calendar.YEAR) == dateEnd.getCalendar().get(Calendar.YEAR)
                        && dateStart.getCalendar().get(Calendar.DAY_OF_YEAR) == dateEnd.getCalendar().get(Calendar.DAY_OF_YEAR)) {
                    if (timeEnd.getDate().before(timeStart.getDate())) {
                        timeEnd.setDate(timeStart.getDate());
                    }
                }
            }
        });

        timeStart.init(getString(R.string.playdate_activity_time_start), cal.getTime(), false);
        timeEnd.init(getString(R.string.playdate_activity_time_end), cal.getTime(), false);

        timeStart.setOnDateChangeListener(new CustomTimePickerButton.OnDateChangeListener() {
            @Override
            public void dateChanged(Date newDate, Date oldDate) {
                // Moving the start time later than the current end time pushes the end time up to
                // it.
                if (timeEnd.getDate().before(newDate)) {
                    timeEnd.setDate(newDate);
                }
            }
        });
        timeEnd.setOnDateChangeListener(new CustomTimePickerButton.OnDateChangeListener() {
            @Override
            public void dateChanged(Date newDate, Date oldDate) {
                // Pulling the end time before the start time drags the start time back, but only
                // when the start day is not before the end day. Across different days an earlier
                // clock time for the end is accepted.
                if (timeStart.getDate().after(newDate) && !(dateStart.getCalendar().getTime().before(dateEnd.getCalendar().getTime()))) {
                    timeStart.setDate(newDate);
                }
            }
        });

        invitees.setButtonText(getString(R.string.Inviter));

        background.setImageResource(ViewUtils.getBackgroundPicture());

        // initPager runs after the pickers and invitee button are set up. It assigns
        // currentSelectedChild, which fetchPlayMates below needs.
        initPager();

        // Repeats the pager's child query so fetchPlayMates is skipped when currentSelectedChild
        // would be null.
        if (Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.PLAYDATE).size() != 0)
            fetchPlayMates();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playdate);
        final MenuTopbar header = findViewById(R.id.menu_illness_activity_top);
        header.registerRightButton(new MenuTopbar.
                OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                // On invalid data the top bar's progress indicator is switched off again. On valid
                // data, save starts the request and the cache flag is set at once, without waiting
                // for the server's reply.
                if (isLegalData()) {
                    save();
                    AppCacheUtils.getInstance(PlaydateActivity.this).setIllnessAbsense(true);
                } else {
                    header.setProgressVisible(false);
                }
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);
        header.registerLeftButton(new MenuTopbar.
                OnMenuLeftClicked() {
            @Override
            public void onMenuLeftClick() {
                finish();
            }
        }, MenuTopbar.MenuButtonType.CANCEL);
        header.setTitle(getResources().getString(R.string.playdate_activity_toolbar_header));
        initComponents();
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * First rejects a start (start day plus start hour and minute) that is already before the
     * current time, then rejects an empty invitee selection. Each failure shows its own toast and
     * returns false. The end date and time are not checked here.
     */
    private boolean isLegalData() {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(dateStart.getDate());
        final Calendar cal2 = Calendar.getInstance();
        cal2.setTime(timeStart.getDate());
        cal.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
        if (cal.getTime().before(new Date())) {
            Toast.makeText(this, getString(R.string.playdate_activity_error_start_time_in_the_past), Toast.LENGTH_LONG).show();
            return false;
        } else if (invitees.getSelectedIndicies().size() == 0) {
            Toast.makeText(this, getString(R.string.playdate_activity_error_no_people_invited), Toast.LENGTH_LONG).show();
            return false;
        } else
            return true;
    }
}
