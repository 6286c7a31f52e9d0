package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.BaseItemView;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.CalendarDayItem;

import java.text.SimpleDateFormat;

/**
 * Row that shows only a day's date. It cannot be swiped, and selecting or clearing it does
 * nothing.
 */
public class CalendarDayItemView extends BaseItemView {

    private final Context mContext;
    private TextView text;


    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    public CalendarDayItemView(View itemView, Context context) {
        super(itemView, context);
        mContext = context;
        initFields(itemView);
    }

    private void initFields(View itemView) {
        //Date
        text = (TextView) itemView.findViewById(R.id.calendar_day_item_text);
    }

    @Override
    public void init(BaseCalendarItem item) {
        final CalendarDayItem sha = (CalendarDayItem) item;
        // Uses the default locale, so in English a Monday 5 March reads "Mon 05 Mar". A new
        // formatter is built on each bind.
        SimpleDateFormat sdf = new SimpleDateFormat("E dd MMM");
        text.setText(sdf.format(sha.getDate()));
    }

    @Override
    public void onItemSelected() {

    }

    @Override
    public void onItemClear() {

    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

}
