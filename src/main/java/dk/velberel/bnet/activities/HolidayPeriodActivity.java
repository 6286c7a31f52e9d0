/*
 * Shows and edits the care requirements of the HolidayPeriod passed in the intent as "item",
 * together with an "isEditable" flag that must be present. onCreate lists the period's existing
 * requirements through a HolidayPeriodAdapter. The accept button takes the adapter's
 * AddCareRequirements, validates them with isLegal, and posts them for the period's Id and
 * relavantFor value, finishing once the post succeeds. Cancel just finishes, and no result is set
 * in either case.
 */
package dk.velberel.bnet.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.holidayperiods.holidayperiods.AddCareRequirements;
import dk.velberel.bnet.holidayperiods.holidayperiods.CareRequirements;
import dk.velberel.bnet.holidayperiods.holidayperiods.HolidayPeriod;
import dk.velberel.bnet.holidayperiods.holidayperiods.HolidayPeriodAdapter;
import dk.velberel.bnet.holidayperiods.holidayperiods.ICareRequirementsItem;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HolidayPeriodActivity extends BaseActivity {

    private EmptyRecyclerView history;
    private HolidayPeriodAdapter adapter;
    private HolidayPeriod holidayPeriod;
    private LinearLayoutManager mLayoutManager;
    private MenuTopbar menu;

    private boolean isEditable;

    /**
     * Copies into a list of the interface type, because a List<CareRequirements> cannot be passed
     * where a List<ICareRequirementsItem> is expected.
     */
    private List<ICareRequirementsItem> getConvertedList(List<CareRequirements> requirements) {
        List<ICareRequirementsItem> items = new ArrayList<>();
        items.addAll(requirements);
        return items;
    }

    public void accept() {
        VolleyFeedHandles handle = new VolleyFeedHandles(this);
        List<AddCareRequirements> careRequirementses = adapter.getCareRequirements();

        // Nothing is sent if any entry fails validation, because isLegal has already shown the
        // reason. A failed post leaves the activity open.
        if (isLegal(careRequirementses)) {
            handle.postCareRequirements(careRequirementses, holidayPeriod.relavantFor, holidayPeriod.Id, new NetworkListener<String>() {
                @Override
                public void onError(String errorMessage, int code) {
                }

                @Override
                public void acceptResponse(String response) {
                    finish();
                }
            });
        }

    }

    public void cancel() {
        finish();
    }


    /**
     * Walks every entry instead of stopping at the first problem, so one toast can appear per bad
     * entry. Only Require entries are checked: From and To must both be set, and From must not be
     * later than To. Example: From 16:00 and To 08:00 on the same day fails with the from-after-to
     * message. Entries of other types pass unchecked.
     */
    public boolean isLegal(List<AddCareRequirements> careRequirementses) {
        boolean legal = true;
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        for (AddCareRequirements requirements : careRequirementses) {

            if (requirements.holidayType == CareRequirements.PeriodType.Require && (requirements.From == null || requirements.To == null)) {
                legal = false;
                String message = String.format(getString(R.string.holiday_periods_no_time_periods_set_for_date), formatter.format(requirements.date));
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else if (requirements.holidayType == CareRequirements.PeriodType.Require && requirements.From.getTime() > requirements.To.getTime()) {
                legal = false;
                String message = String.format(getString(R.string.from_is_after_to_date), formatter.format(requirements.From));
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }
        return legal;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holiday_period);
        holidayPeriod = (HolidayPeriod) getIntent().getSerializableExtra("item");
        // Unboxing cast, so the extra has to be a Boolean. A period that is not editable still
        // opens after the deadline toast, and the adapter is told it is read-only.
        isEditable = (Boolean) getIntent().getSerializableExtra("isEditable");

        if (!isEditable) {
            Toast.makeText(this, getResources().getString(R.string.ResponseDeadlineExceeded), Toast.LENGTH_SHORT).show();
        }

        history = (EmptyRecyclerView) findViewById(R.id.activity_holiday_period_recyclerview);
        adapter = new HolidayPeriodAdapter(getConvertedList(holidayPeriod.careRequirements), this, holidayPeriod.relavantFor, isEditable);
        history.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        history.setLayoutManager(mLayoutManager);
        history.setAdapter(adapter);

        menu = (MenuTopbar) findViewById(R.id.activity_holiday_period_menu);
        menu.setTitle(getResources().getString(R.string.holiday_periods_toolbar_header));

        menu.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                accept();
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);

        menu.registerLeftButton(new MenuTopbar.OnMenuLeftClicked() {
            @Override
            public void onMenuLeftClick() {
                cancel();
            }
        }, MenuTopbar.MenuButtonType.CANCEL);

    }
}
