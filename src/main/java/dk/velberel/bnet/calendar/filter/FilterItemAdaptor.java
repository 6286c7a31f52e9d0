/*
 * Supplies the grid of calendar filter tiles, one per calendar item type, each with an icon and a
 * localized title. The constructor fixes the list: eight types always, then Playdate when the
 * playdate nav item is among the configured item ids, then MealPlan when the meal plan flag is
 * set, so the count is 8, 9 or 10. getView asks the CalendarDayManager singleton whether each
 * type's filter is activated. It draws that tile grey and faded when it is, and in full colour
 * otherwise.
 */
package dk.velberel.bnet.calendar.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.AppConfig;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.calendar.models.CalendarItemType;
import dk.velberel.bnet.calendar.util.CalendarDayManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterItemAdaptor extends BaseAdapter {

    private Context mContext;
    /**
     * The order here is the tile order in the grid; it is built only in the constructor, so Config
     * changes made after construction do not alter it.
     */
    private List<CalendarItemType> arrFilterElementes = new ArrayList<CalendarItemType>();
    /**
     * Public and not read in this class.
     */
    public GridView grid;

    public FilterItemAdaptor(Context context) {
        this.mContext = context;
        this.arrFilterElementes.addAll(Arrays.asList(CalendarItemType.Activity,
                CalendarItemType.CheckinStatus,
                CalendarItemType.DailyMessage,
                CalendarItemType.Diary,
                CalendarItemType.Invitation,
                CalendarItemType.ParentDialog,
                CalendarItemType.SleepRegistration,
                CalendarItemType.HealthStatus));

        if(AppConfig.hasItem(R.id.nav_playdate, Config.itemIds)){
            this.arrFilterElementes.add(CalendarItemType.Playdate);
        }
        if(Config.hasMealPlan){
            this.arrFilterElementes.add(CalendarItemType.MealPlan);
        }
    }

    /**
     * Invitation and ParentDialog share one icon; a type with no case yields 0.
     */
    private int getIconForType(CalendarItemType type) {
        int result = 0;

        switch (type) {
            case Activity:
                result = R.drawable.calendar_filter_icon_activity;
                break;
            case CheckinStatus:
                result = R.drawable.calendar_filter_icon_checkin;
                break;
            case DailyMessage:
                result = R.drawable.calendar_filter_icon_dailymessage;
                break;
            case Diary:
                result = R.drawable.calendar_diary_icon;
                break;
            case Invitation:
            case ParentDialog:
                result = R.drawable.calendar_filter_icon_invitation;
                break;
            case MealPlan:
                result = R.drawable.calendar_icon_mealplan;
                break;
            case Playdate:
                result = R.drawable.nav_playdate;
                break;
            case SleepRegistration:
                result = R.drawable.calendar_filter_icon_sleep;
                break;
            case HealthStatus:
                result = R.drawable.calendar_filter_icon_health;
                break;
            default:
                break;
        }


        return result;
    }

    /**
     * Unlike the icons, Invitation and ParentDialog get separate titles here; an unmatched type
     * returns 0.
     */
    private int getTitleForType(CalendarItemType type) {
        int result = 0;

        switch (type) {
            case Activity:
                result = R.string.calendar_filter_activity;
                break;
            case CheckinStatus:
                result = R.string.calendar_filter_checkin;
                break;
            case DailyMessage:
                result = R.string.calendar_filter_dailyMessage;
                break;
            case Diary:
                result = R.string.calendar_filter_diary;
                break;
            case Invitation:
                result = R.string.calendar_filter_invitation;
                break;

            case MealPlan:
                result = R.string.calendar_filter_mealplan;
                break;

            case Playdate:
                result = R.string.calendar_filter_playdate;
                break;

            case ParentDialog:
                result = R.string.calendar_filter_parentdialog;
                break;

            case SleepRegistration:
                result = R.string.calendar_filter_sleep;
                break;

            case HealthStatus:
                result = R.string.calendar_filter_health;
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public int getCount() {
        return arrFilterElementes.size();
    }

    @Override
    public Object getItem(int i) {
        return arrFilterElementes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every position reports id 0, so ids cannot tell tiles apart; the position and the tag
        // set in getView are what distinguish them.
        return 0;
    }

    @SuppressLint("ResourceType")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View gridView = view;

        CalendarItemType calendaritemType = arrFilterElementes.get(i);
        // A new view is inflated on every call and the passed-in view is ignored, so no state from
        // an earlier tile carries over.
        gridView = LayoutInflater.from(mContext).inflate(R.layout.calendar_filter_item, null);

        ImageView ivFilterIcon = null;
        TextView tvFilterText = null;

        // When the manager reports this type as activated, the tile is drawn desaturated and
        // faded.
        boolean filterType = CalendarDayManager.instance(mContext).isFilterTypeActivated(calendaritemType);

        if (filterType) {
            //Make image as gray
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 maps every colour to grey, and alpha 0.3 draws the icon at 30% opacity.
            matrix.setSaturation(0);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            ivFilterIcon = gridView.findViewById(R.id.calendar_filter_item_icon);
            ivFilterIcon.setColorFilter(filter);
            ivFilterIcon.setAlpha(0.3f);
        } else {
            ivFilterIcon = gridView.findViewById(R.id.calendar_filter_item_icon);
            // Explicitly resets to full colour and full opacity for types the manager does not
            // report as activated.
            ivFilterIcon.setColorFilter(null);
            ivFilterIcon.setAlpha(1.0f);
        }

        int titleForType = getTitleForType(calendaritemType);
        ivFilterIcon.setImageResource(getIconForType(calendaritemType));
        tvFilterText = gridView.findViewById(R.id.calendar_filter_item_title);
        tvFilterText.setText(titleForType);
        // Stores the title string resource id as the tag, e.g. R.string.calendar_filter_diary for
        // Diary; ParentDialog and Invitation stay distinct here even though their icons match.
        gridView.setTag(titleForType);

        return gridView;
    }
}
