/*
 * Lets a parent answer one child's vacation period. onCreate fills an institution spinner and adds
 * one row per day, preselecting the institution the child already has. accept gathers each row's
 * answer together with the chosen institution and sends them all in one request, then closes with
 * RESULT_OK once the server accepts.
 */
package dk.velberel.bnet.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriod;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodCreateItemView;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodDayModel;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodInstitutionModel;
import dk.velberel.bnet.sharedmenu.MenuTopbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The parent's answer to a vacation period (extra "item": the {@link VacationPeriod} of one
 * child): for each day whether the child attends, and at which of the offered institutions.
 */
public class VacationPeriodActivity extends BaseActivity {

    /**
     * Read from the intent in onCreate; its Days and Institutions lists drive the rows and the
     * spinner.
     */
    private VacationPeriod vacationPeriod;
    private Spinner institutions;
    private LinearLayout days;

    /**
     * One institution covers the whole period: the spinner's choice is passed into every day's
     * answer.
     */
    private void accept() {
        int institutionId = ((VacationPeriodInstitutionModel) institutions.getSelectedItem()).InstitutionId;
        List<VacationPeriodDayModel> answers = new ArrayList<>();
        // Rows were added in the order of vacationPeriod.Days, so the answers follow that order.
        for (int i = 0; i < days.getChildCount(); i++) {
            answers.add(((VacationPeriodCreateItemView) days.getChildAt(i)).getModel(institutionId));
        }

        new VolleyFeedHandles(this).putVacationPeriod(vacationPeriod.ChildId, vacationPeriod.VacationPeriodId, answers, new NetworkListener<JSONObject>() {
            @Override
            public void acceptResponse(JSONObject response) {
                Toast.makeText(VacationPeriodActivity.this, getString(R.string.vacation_period_activity_alert_saved), Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String message, int code) {
                // On failure the screen stays open with the answers kept, so the parent can press
                // accept again.
                Toast.makeText(VacationPeriodActivity.this, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacation_period);
        vacationPeriod = (VacationPeriod) getIntent().getSerializableExtra("item");

        institutions = findViewById(R.id.activity_vacation_period_institution);
        // The spinner shows each institution model through ArrayAdapter's default text, which is
        // its toString.
        ArrayAdapter<VacationPeriodInstitutionModel> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, vacationPeriod.Institutions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        institutions.setAdapter(adapter);

        days = findViewById(R.id.activity_vacation_period_days);
        for (VacationPeriodDayModel day : vacationPeriod.Days) {
            VacationPeriodCreateItemView dayView = new VacationPeriodCreateItemView(this);
            dayView.init(day);
            days.addView(dayView);
            // Show the institution the child already attends in the period
            VacationPeriodInstitutionModel institution = vacationPeriod.getInstitutionById(day.InstitutionId);
            // Each day with a known institution moves the selection, so the last such day wins:
            // for days at A, at none and at B, B is selected. When no day has a known institution,
            // the spinner keeps its first item.
            if (institution != null) {
                institutions.setSelection(vacationPeriod.Institutions.indexOf(institution));
            }
        }

        MenuTopbar menu = findViewById(R.id.activity_vacation_period_menu);
        menu.setTitle(vacationPeriod.VacationPeriodName);
        // Accept sends the answers; cancel closes and leaves the default cancelled result.
        menu.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                accept();
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);
        menu.registerLeftButton(new MenuTopbar.OnMenuLeftClicked() {
            @Override
            public void onMenuLeftClick() {
                finish();
            }
        }, MenuTopbar.MenuButtonType.CANCEL);
    }
}
