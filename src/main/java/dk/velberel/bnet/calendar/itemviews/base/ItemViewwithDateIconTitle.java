/*
 * Abstract calendar row holder that combines an icon with a start time, an end time, a title and
 * recipient pictures. The constructor resolves all six child views by id. Subclasses implement
 * init to read their item and pass its icon resource, dates, text and recipients to setupView.
 * setupView sets the icon, writes both times with a placeholder when formatting yields nothing,
 * sets the title, and then rebuilds the picture row. Rows are never swipeable, and the touch
 * feedback callbacks do nothing.
 */
package dk.velberel.bnet.calendar.itemviews.base;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.calendar.models.CalendarRecipient;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.Date;
import java.util.List;

public abstract class ItemViewwithDateIconTitle extends BaseItemView {

    public final Context mContext;

    public ImageView imgIcon;
    public TextView startTime;
    public TextView endTime;
    public TextView txtTitle;
    public LinearLayout divider;
    public LinearLayout pictureHolder;


    public ItemViewwithDateIconTitle(View view, Context mContext) {
        super(view, mContext);

        this.mContext = mContext;
        initFields(view);
    }

    /**
     * A missing id leaves its field null, and the first setupView call would then throw.
     */
    private void initFields(View master){
        startTime = (TextView)master.findViewById(R.id.calendar_item_start);
        endTime = (TextView)master.findViewById(R.id.calendar_item_end);
        txtTitle = (TextView)master.findViewById(R.id.calendar_item_text);
        divider = (LinearLayout)master.findViewById(R.id.calendar_item_divider);
        pictureHolder = (LinearLayout)master.findViewById(R.id.calendar_item_pictureholder);
        imgIcon = (ImageView)master.findViewById(R.id.calendar_item_row_icon);
    }

    @Override
    public abstract void init(BaseCalendarItem item);

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {
    }

    public void setupView(int resourceImgID, Date startDate, Date endDate, String text, List<CalendarRecipient> recipients){
        imgIcon.setImageResource(resourceImgID);

        String startText = DateUtil.datePickerDateString(startDate, "HH:mm");
        String endText = DateUtil.datePickerDateString(endDate, "HH:mm");

        // Null or empty formatted text becomes "- -:- -", so a row without a time still shows a
        // fixed-width slot.
        if (endText != null && !endText.isEmpty()) {
            endTime.setText(endText);
        } else {
            endTime.setText("- -:- -");
        }

        if (startText != null && !startText.isEmpty()) {
            startTime.setText(startText);
        } else {
            startTime.setText("- -:- -");
        }

        txtTitle.setText(text);
        addPictures(recipients);
    }

    private void addPictures(List<CalendarRecipient> recipients){

        int pxHeightWidth = ViewUtils.dpToPx(25, mContext);

        // Clearing first matters because the holder is recycled between items; otherwise the
        // images of the previous item would stay.
        pictureHolder.removeAllViews();
        // recipients must be non-null, or the loop throws NullPointerException.
        for (CalendarRecipient r: recipients) {
            // Hidden recipients get no picture; a null flag is treated as visible.
            if(r.HideFromOverview != null && r.HideFromOverview){
                continue;
            }

            RoundedNetworkImageView image = new RoundedNetworkImageView(mContext);
            image.setImageUrl(r.ProfileImageUrl, VolleySingleton.getInstance().getImageLoader());
            // Square of 25 dp on each side, with layout weight 1.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pxHeightWidth, pxHeightWidth, 1.0f);
            image.setLayoutParams(params);

            pictureHolder.addView(image);
        }
    }
}
