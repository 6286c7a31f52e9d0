/*
 * Renders a week header row as the localised word for week plus the week number, adding the
 * header's name in parentheses when it has one. The header has no swipe layers and is never
 * swipeable.
 */
package dk.velberel.bnet.area.attendance.old.other;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.attendance.old.models.IPickupItem;
import dk.velberel.bnet.area.attendance.old.models.PickupWeekHeader;

public class PickupHeaderItemViewNew extends PickupRowItem {

    private final Context  mContext;
    private final TextView mName;

    public PickupHeaderItemViewNew(View itemView, Context context) {
        super(itemView, context);
        mName = (TextView) itemView.findViewById(R.id.pickup_row_item_header_name);
        mContext = context;
    }

    @Override
    public void init(IPickupItem item) {
        PickupWeekHeader header = (PickupWeekHeader) item;
        String name;
        // TextUtils.isEmpty treats null and "" alike. Week 12 named "Summer" gives "Week 12
        // (Summer)"; week 12 without a name gives "Week 12".
        if (TextUtils.isEmpty(header.getName())) {
            name = mContext.getResources().getString(R.string.Week) + " " + header.getWeekNumber();
        } else {
            name = mContext.getResources().getString(R.string.Week) + " " + header.getWeekNumber() + " (" + header.getName() + ")";
        }
        mName.setText(name);
    }

    @Override
    public RelativeLayout getMainContainer() {
        // Null because the header has no swipe layers; isSwipeable returns false for it.
        return null;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        return null;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        return null;
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }
}
