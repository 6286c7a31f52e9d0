/*
 * Screen for creating or editing a child's rolling weekly pickup plan. On create it reads the
 * child id, an optional bus array and an optional existing ScheduleWeeks from the intent. It then
 * fetches the institution's opening hours, then the pickup persons from cache or the server, and
 * only after that builds seven day rows and fills them from the existing plan. The accept button
 * gathers the rows into a PostPickupWeek. It posts the plan as new when none was passed, or puts
 * it under the existing plan's id, and either request closes the screen on success.
 */
package dk.velberel.bnet.area.attendance.old.other;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.attendance.old.models.PostPickupWeek;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.models.PickupBus;
import dk.velberel.bnet.models.PickupOptionsContainer;
import dk.velberel.bnet.models.PickupPerson;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.schedule.ScheduleDays;
import dk.velberel.bnet.models.schedule.ScheduleWeeks;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.MyContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PickupCreateRollingActivity extends BaseActivity {

    private LinearLayout dayContainer;
    private EditText title;
    private Child child;
    /**
     * Null means a new plan is being created; when set, the screen edits that plan and saves with
     * a put.
     */
    private ScheduleWeeks item = null;
    private InstitutionOpeningHours institutionOpeningHours;

    private PickupPerson[] pickupPersons;
    private PickupBus[] pickupBuses;

    /**
     * Day rows are built only once pickup persons are known, whether from the cache or from the
     * network; a network failure closes the screen.
     */
    private void fetchPickupPersons() {
        if (AppCacheUtils.getInstance(this).getPickupPersons(child.id) != null) {
            pickupPersons = AppCacheUtils.getInstance(this).getPickupPersons(child.id);
            for (int i = 0; i < 7; i++) {
                PickupCreateRollingDay pickupCreateRollingDay = new PickupCreateRollingDay(PickupCreateRollingActivity.this);
                // (i + 1) % 7 + 1 gives 2, 3, 4, 5, 6, 7 for the first six rows and 1 for the
                // last, the same values as java.util.Calendar's MONDAY to SATURDAY and then SUNDAY
                // constants.
                pickupCreateRollingDay.init((i + 1) % 7 + 1, child.id);
                dayContainer.addView(pickupCreateRollingDay);
            }

            // Must run after the rows are added, because it fills them by index.
            setUpPreviousData();
        } else {
            VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(this);
            volleyFeedHandles.getPickupPersons(child.id, child.InstitutionId, new NetworkListener<PickupOptionsContainer>() {
                @Override
                public void acceptResponse(PickupOptionsContainer data) {
                    pickupPersons = data.Proxies;
                    for (int i = 0; i < 7; i++) {
                        PickupCreateRollingDay pickupCreateRollingDay = new PickupCreateRollingDay(PickupCreateRollingActivity.this);
                        pickupCreateRollingDay.init((i + 1) % 7 + 1, child.id);
                        dayContainer.addView(pickupCreateRollingDay);
                    }

                    setUpPreviousData();
                }

                @Override
                public void onError(String error, final int statusCode) {
                    finish();
                }
            });
        }
    }

    /**
     * Opening hours are fetched first, and fetchPickupPersons runs whether that call succeeds or
     * fails, so institutionOpeningHours can stay null.
     */
    private void getPickupHours() {
        VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(this);
        volleyFeedHandles.getOpeningHours(child.InstitutionId, new NetworkListener<InstitutionOpeningHours>() {
            @Override
            public void acceptResponse(InstitutionOpeningHours data) {
                institutionOpeningHours = data;
                fetchPickupPersons();
            }

            @Override
            public void onError(String error, int errorCode) {
                fetchPickupPersons();
            }
        });
    }

    /**
     * Rows whose getScheduleDay returns null are left out, so Days keeps row order but can hold
     * fewer than seven entries.
     */
    private PostPickupWeek getWeekPlan() {
        PostPickupWeek postPickupWeek = new PostPickupWeek();
        postPickupWeek.Title = title.getText().toString();
        List<ScheduleDays> scheduleDaysList = new ArrayList<>();
        for (int i = 0; i < dayContainer.getChildCount(); i++) {
            PickupCreateRollingDay pickupCreateRollingDay = (PickupCreateRollingDay) dayContainer.getChildAt(i);
            ScheduleDays scheduleDay = pickupCreateRollingDay.getScheduleDay();
            if (scheduleDay != null) {
                scheduleDaysList.add(scheduleDay);
            }
        }

        postPickupWeek.Days = scheduleDaysList.toArray(new ScheduleDays[scheduleDaysList.size()]);

        return postPickupWeek;
    }

    /**
     * Closes only on success; on error the screen stays open and nothing is shown.
     */
    private void postPickupWeek(PostPickupWeek ppw) {
        VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(this);
        volleyFeedHandles.postWeekPickupPlan(ppw, child.id, new NetworkListener<PostPickupWeek>() {
            @Override
            public void acceptResponse(PostPickupWeek data) {
                finish();
            }

            @Override
            public void onError(String error, int errorCode) {

            }
        });
    }

    /**
     * Only reached when item is set, since the plan id comes from it.
     */
    private void putPickupWeek(PostPickupWeek ppw) {
        VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(this);
        volleyFeedHandles.putRollingWeek(item.Id, child.id, ppw, new NetworkListener<JSONObject>() {
            @Override
            public void acceptResponse(JSONObject data) {
                finish();
            }

            @Override
            public void onError(String error, int errorCode) {

            }
        });
    }

    private void setUpPreviousData() {
        if (item != null) {
            title.setText(item.Title);
            for (int i = 0; i < dayContainer.getChildCount(); i++) {
                PickupCreateRollingDay pickupCreateRollingDay = (PickupCreateRollingDay) dayContainer.getChildAt(i);
                // Row i reads day (i + 1) % 7 from the plan, so row 0, initialised with 2, reads
                // day 1, and row 6, initialised with 1, reads day 0. A day missing from the plan
                // leaves its row as initialised.
                ScheduleDays day = item.getDay((i + 1) % 7);

                if (day != null) {
                    pickupCreateRollingDay.setData(day);
                }
            }
        }
    }

    private void setupOnCreate() {
        setContentView(R.layout.activity_pickup_create_rolling);
        // Keeps the keyboard hidden when the screen opens, even though it has a title field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        MenuTopbar menuTopbar = findViewById(R.id.create_rolling_topbar);
        menuTopbar.setTitle(getString(R.string.PickUp));
        menuTopbar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                PostPickupWeek ppw = getWeekPlan();
                if (item == null) {
                    postPickupWeek(ppw);
                } else {
                    putPickupWeek(ppw);
                }
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);

        menuTopbar.registerLeftButton(new MenuTopbar.OnMenuLeftClicked() {
            @Override
            public void onMenuLeftClick() {
                finish();
            }
        }, MenuTopbar.MenuButtonType.CANCEL);

        dayContainer = findViewById(R.id.create_rolling_container);
        title = findViewById(R.id.create_rolling_title);

        // A missing childId gives 0, and then no child is looked up.
        int childId = getIntent().getIntExtra("childId", 0);
        pickupBuses = (PickupBus[]) getIntent().getSerializableExtra("pickupBuses");

        if (childId != 0) {
            child = Profile.getInstance().getChildById(childId);
        }

        item = getIntent().getSerializableExtra("item") == null ? null : (ScheduleWeeks) getIntent().getSerializableExtra("item");

        // Starts the load chain that ends with the day rows being built.
        getPickupHours();
    }

    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context with the app's chosen locale so that resources load in that
        // language.
        super.attachBaseContext(MyContextWrapper.wrap(base, ApplicationContext.getInstance().getLocale()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup is skipped entirely when the profile id is 0, which leaves the screen without
        // content.
        if (Profile.getInstance().id != 0) {
            setupOnCreate();
        }
    }
}
