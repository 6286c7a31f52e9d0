/*
 * Screen that edits one pickup day as an override for a child. It reads the day, list position and
 * child id from the launching intent and fills a PickupCreateRollingDay view. On accept it
 * validates the inputs, builds a PickupOverride whose arrive and leave times sit on the day's
 * date, and posts it. On success it returns the override with the server's Id to the caller and
 * finishes. Setup runs only when the profile id is nonzero.
 */
package dk.velberel.bnet.area.attendance.old.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.attendance.old.dataobjects.PickupOverride;
import dk.velberel.bnet.area.attendance.old.models.PickupDay;
import dk.velberel.bnet.area.attendance.old.models.TimeStamp;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.schedule.ScheduleDays;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.MyContextWrapper;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import java.util.Date;

public class PickupSingleDayCreateActivity extends BaseActivity {

    private PickupDay            pickupDay;
    private PickupCreateRollingDay pickupDayView;
    private MenuTopbar topbar;
    private int                  mChildId;
    private int                  dayItemPosition;

    private boolean checkBeforeSend() {

        // When the first type entry is selected and the last picker entry is chosen, the alternate
        // text must not be empty. After that, an arrival time and a leave-time view are required.
        if (pickupDayView.typeSpinner.getSelectedItemPosition() == 0) {
            if (pickupDayView.pickerupper.getSelectedItemPosition() == pickupDayView.pickerupper.getCount() - 1 && pickupDayView.alternate.getText().toString().equals("")) {
                Toast.makeText(PickupSingleDayCreateActivity.this, getString(R.string.Ingen_afhenter_angivet), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        if (pickupDayView.timeArrive.getDate() == null) {
            Toast.makeText(this, getString(R.string.schedule_days_no_arival_time), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (pickupDayView.timeLeave == null) {
            Toast.makeText(this, getString(R.string.schedule_days_no_pickup_time), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Takes only the time of day from each time view and places it on pickupDay's date. It is
     * called again after success, so the returned object reflects the view state at that moment.
     */
    private PickupOverride getPickupOverride() {
        ScheduleDays scheduleDays = pickupDayView.getScheduleDay();

        TimeStamp leaveStamp = DateUtil.getTimeStamp(pickupDayView.timeLeave.getDate());
        TimeStamp arriveStamp = DateUtil.getTimeStamp(pickupDayView.timeArrive.getDate());

        Date leaveTime = DateUtil.addTimestamp(pickupDay.getDate(), leaveStamp);
        Date arriveTime = DateUtil.addTimestamp(pickupDay.getDate(), arriveStamp);

        PickupOverride overrideRequest = new PickupOverride();
        overrideRequest.Alternate = scheduleDays.Alternate;
        overrideRequest.ProxyId = scheduleDays.ProxyId;
        overrideRequest.Comment = scheduleDays.Comment;
        overrideRequest.Type = scheduleDays.Type;
        overrideRequest.Leave = leaveTime;
        overrideRequest.Arrive = arriveTime;
        return overrideRequest;
    }

    private void setupDayView() {
        // The child is looked up by id in the Profile singleton.
        pickupDayView.setupViewAsOverride(pickupDay, Profile.getInstance().getChildById(mChildId));

    }

    private void setupOnCreate() {
        setContentView(R.layout.activity_pickup_single_day_create);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        topbar = (MenuTopbar) findViewById(R.id.single_day_create_topbar);
        topbar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                if (checkBeforeSend()) {
                    VolleyFeedHandles handler = new VolleyFeedHandles(PickupSingleDayCreateActivity.this);

                    handler.postPickupOverride(getPickupOverride(), mChildId, new NetworkListener<PickupOverride>() {
                        @Override
                        public void onError(String result, int statusCode) {

                        }

                        @Override
                        public void acceptResponse(PickupOverride response) {
                            Intent data = new Intent();
                            // The response supplies only the Id; every other field is rebuilt from
                            // the views.
                            PickupOverride newPickup = getPickupOverride();
                            newPickup.Id = response.Id;
                            data.putExtra("position", dayItemPosition);
                            data.putExtra("overrideDay", newPickup);
                            // The child id is sent back as a string, so 42 becomes "42", while
                            // position stays an int.
                            data.putExtra("childId", "" + mChildId);
                            data.putExtra("day", pickupDay);
                            // Uses result code 1, which is RESULT_FIRST_USER, not RESULT_OK (-1),
                            // so the caller must compare against 1.
                            setResult(1, data);
                            finish();
                        }
                    });
                } else {

                    // Validation failed, so the topbar progress indicator is hidden.
                    topbar.setProgressVisible(false);
                }
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);

        topbar.registerLeftButton(new MenuTopbar.OnMenuLeftClicked() {
            @Override
            public void onMenuLeftClick() {
                finish();
            }
        }, MenuTopbar.MenuButtonType.CANCEL);

        pickupDay = (PickupDay) getIntent().getSerializableExtra("day");
        // Missing extras make the position and child id default to 0.
        dayItemPosition = getIntent().getIntExtra("position", 0);
        mChildId = getIntent().getIntExtra("childId", 0);
        pickupDayView = (PickupCreateRollingDay) findViewById(R.id.create_override_pickup_day);
        if (pickupDay != null && pickupDay.getDepartTime() != null)
            pickupDay.getDepartTime().getTime();

        setupDayView();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen locale so resources resolve in that
        // language.
        ApplicationContext context = ApplicationContext.getInstance();
        super.attachBaseContext(MyContextWrapper.wrap(newBase, context.getLocale()));
    }

    @Override public void onBackPressed() {
        // Finishes without setting a result, so the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a profile id of 0 no layout is set and no buttons are registered.
        if (Profile.getInstance().id != 0) {
            setupOnCreate();
        }
    }
}
