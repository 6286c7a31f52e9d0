/*
 * Shows a child's health registration with an icon, its start and end dates and a sentence. The
 * icon is chosen from the status type and the quality. The sentence is built from localized
 * templates filled with the child's display name, the registered detail and the time.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewwithDateIconTitle;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.HealthStatusCalendarItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

public class HealthStatusItemView extends ItemViewwithDateIconTitle {
    public HealthStatusItemView(View v, Context context) {
        super(v, context);
    }

    /**
     * Picks one of fifteen drawables from the pairing of status type and Bad/Ok/Good quality. For
     * example, NapTime with Good gives healthcare_sleep_good. Every inner switch tests the same
     * three qualities, so any other quality ends at the final return of 0.
     */
    private int getHealthIconId(HealthStatusCalendarItem aci) {
        switch (aci.HealthStatusType) {
            case DiaperChange:
                switch (aci.QualityType) {
                    case Bad:
                        return R.drawable.healthcare_diaper_bad;
                    case Ok:
                        return R.drawable.healthcare_diaper_ok;
                    case Good:
                        return R.drawable.healthcare_diaper_good;
                }
            case NapTime:
                switch (aci.QualityType) {
                    case Bad:
                        return R.drawable.healthcare_sleep_bad;
                    case Ok:
                        return R.drawable.healthcare_sleep_ok;
                    case Good:
                        return R.drawable.healthcare_sleep_good;
                }
            case MealTime:
                switch (aci.QualityType) {
                    case Bad:
                        return R.drawable.healthcare_food_bad;
                    case Ok:
                        return R.drawable.healthcare_food_ok;
                    case Good:
                        return R.drawable.healthcare_food_good;
                }
            case Temperature:
                switch (aci.QualityType) {
                    case Bad:
                        return R.drawable.healthcare_temp_bad;
                    case Ok:
                        return R.drawable.healthcare_temp_ok;
                    case Good:
                        return R.drawable.healthcare_temp_good;
                }
            case GeneralComment:
                switch (aci.QualityType) {
                    case Bad:
                        return R.drawable.healthcare_comment_bad;
                    case Ok:
                        return R.drawable.healthcare_comment_ok;
                    case Good:
                        return R.drawable.healthcare_comment_good;
                }
        }
        return 0;
    }

    /**
     * Matches the meal type without regard to case, so "Lunch" and "LUNCH" both give the localized
     * lunch label. Any unrecognised value is shown as it was received.
     */
    private String getMealTimeString(String mealType) {
        String value = "";
        if (mealType.equalsIgnoreCase("lunch")) {
            value = mContext.getString(R.string.healthcare_meal_lunch);
        } else if (mealType.equalsIgnoreCase("breakfast")) {
            value = mContext.getString(R.string.healthcare_meal_breakfast);
        } else if (mealType.equalsIgnoreCase("dinner")) {
            value = mContext.getString(R.string.healthcare_meal_dinner);
        } else if (mealType.equalsIgnoreCase("snack")) {
            value = mContext.getString(R.string.healthcare_meal_snack);
        } else {
            value = mealType;
        }
        return value;
    }

    /**
     * Builds the row text for each status type. NapTime shows SpecificInformation unchanged, and a
     * null GeneralComment becomes an empty string. Any other type returns an empty string.
     */
    private String getStringFromStatus(HealthStatusCalendarItem input_healthStatus) {
        String result = "";
        String temp = "";

        // The child is looked up in the shared Profile singleton by ChildId so its display name
        // can be used in the templates.
        Child child = Profile.getInstance().getChildById(input_healthStatus.ChildId);

        switch (input_healthStatus.HealthStatusType) {
            case MealTime:
                temp = getMealTimeString(input_healthStatus.SpecificInformation);
                // The arguments go in the order name, meal, time.
                result = String.format(mContext.getString(R.string.child_ate_food_at_time), child.getDisplayName(), temp, input_healthStatus.getTimeOfStatus());
                break;
            case DiaperChange:
                result = mContext.getString(R.string.healthcare_diaper_labeltext);
                temp = input_healthStatus.SpecificInformation;
                // Each English token in SpecificInformation is replaced with its localized word.
                // For example, "Urine, Stool" becomes both localized words, keeping the separator.
                temp = temp.replace("Urine", mContext.getResources().getString(R.string.healthcare_urine));
                temp = temp.replace("Stool", mContext.getResources().getString(R.string.healthcare_stool));
                temp = temp.replace("Diarrhea", mContext.getResources().getString(R.string.healthcare_diarrhea));
                temp = temp.replace("DryDiaper", mContext.getResources().getString(R.string.healthcare_drydiaper));
                temp = temp.replace("Toilet", mContext.getResources().getString(R.string.healthcare_toilet));
                // This template takes time before detail, unlike the meal template, which takes
                // detail before time.
                result = String.format(result, child.getDisplayName(), input_healthStatus.getTimeOfStatus(), temp);
                break;
            case Temperature:
                result = mContext.getString(R.string.healthcare_temperature_labeltext);
                // The temperature value is passed as raw text between the name and the time.
                result = String.format(result, child.getDisplayName(), input_healthStatus.SpecificInformation, input_healthStatus.getTimeOfStatus());
                break;
            case NapTime:
                result = input_healthStatus.SpecificInformation;
                break;
            case GeneralComment:
                result = input_healthStatus.Comment != null ? input_healthStatus.Comment : "";
                break;
        }
        return result;
    }

    @Override
    public void init(BaseCalendarItem item) {
        final HealthStatusCalendarItem aci = (HealthStatusCalendarItem) item;

        int resId = getHealthIconId(aci);
        String text = getStringFromStatus(aci);

        setupView(resId, aci.startDate, aci.endDate, text, aci.recipients);
        divider.setBackgroundResource(R.color.calendar_item_activity);
    }
}
