/*
 * Binds a week header row: it shows the week number and, when editable, a type spinner. A choice
 * in that spinner sends a period type for the header's week to HolidayPeriodAdapter.updateDaysTo,
 * so the whole week can be set from one control.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.utils.SpinnerWithDefaultText;

public class CareRequirementsHeaderView extends dk.velberel.bnet.holidayperiods.holidayperiods.CareRequirementsAbstract {
    private final Context mContext;
    private final TextView week;
    private final HolidayPeriodAdapter adapter;
    private final SpinnerWithDefaultText spinner;
    private CareRequirementsHeader crh;
    private ArrayAdapter<String> typeAdapter;
    private boolean mIsEditable;

    public CareRequirementsHeaderView(View itemView, Context context, HolidayPeriodAdapter adapter, boolean isEditable) {
        super(itemView, context);
        mContext = context;
        this.adapter = adapter;
        week = ((TextView) itemView.findViewById(R.id.care_requirements_header_header_number));
        mIsEditable = isEditable;
        spinner = itemView.findViewById(R.id.care_requirements_header_spinner);
    }

    /**
     * A fresh string adapter is built on each bind from the holiday_period_type array, the same
     * array the day rows use.
     */
    private void initTypeSpinner() {

        String[] array;
        array = mContext.getResources().getStringArray(R.array.holiday_period_type);
        typeAdapter = new ArrayAdapter<>(mContext, R.layout.single_line_spinner_item, array);
        spinner.setLayout(R.layout.single_line_spinner_item);
        spinner.setAdapter(typeAdapter);

        // A stored index from an earlier bind is restored before the listener is attached.
        if (crh.getSelectedIndex() != -1) {
            spinner.setSelection(crh.getSelectedIndex());
        }

        spinner.setPrompt(mContext.getString(R.string.Vælg));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 marks the week as Vacation; every other position marks it NoReply
                // rather than Require.
                if (position == 0) {
                    adapter.updateDaysTo(CareRequirements.PeriodType.Vacation, crh.getCalendar());
                } else {
                    adapter.updateDaysTo(CareRequirements.PeriodType.NoReply, crh.getCalendar());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public void init(ICareRequirementsItem item) {
        crh = (CareRequirementsHeader) item;

        week.setText(crh.getWeekNumber());
        // Read-only headers keep a disabled spinner with no adapter or listener, so nothing can
        // change the week.
        spinner.setEnabled(mIsEditable);
        if (mIsEditable) {
            initTypeSpinner();
        }
    }
}
