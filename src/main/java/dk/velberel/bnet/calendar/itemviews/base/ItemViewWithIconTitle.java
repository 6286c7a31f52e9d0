/*
 * Abstract calendar row holder that shows an icon, a title and a row of recipient pictures. The
 * child views are found once by id in the constructor. Subclasses implement init and call
 * setupView, which sets the icon from a drawable resource id and the title text, then rebuilds the
 * picture row. Rows are not swipeable, and the touch feedback callbacks are no-ops.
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
import dk.velberel.bnet.utils.ViewUtils;

import java.util.List;

public abstract class ItemViewWithIconTitle extends BaseItemView {

    public final Context ctx;

    public ImageView imgIcon;
    public TextView txtTitle;
    public LinearLayout divider;
    public LinearLayout pictureHolder;


    public ItemViewWithIconTitle(View view, Context ctx) {
        super(view, ctx);
        this.ctx = ctx;
        initFields(view);
    }

    /**
     * Any id that is missing from the row layout leaves its field null, and setupView would then
     * throw.
     */
    private void initFields(View master){
        imgIcon = (ImageView)master.findViewById(R.id.calendar_item_row_icon);
        txtTitle = (TextView)master.findViewById(R.id.calendar_item_text);
        divider = (LinearLayout)master.findViewById(R.id.calendar_item_divider);
        pictureHolder = (LinearLayout)master.findViewById(R.id.calendar_item_pictureholder);
    }

    @Override
    public abstract void init(BaseCalendarItem item);

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public void onItemSelected() {}

    @Override
    public void onItemClear() {}

    public void setupView(int resourceImgID, String text, List<CalendarRecipient> recipients){
        imgIcon.setImageResource(resourceImgID);
        txtTitle.setText(text);
        addPictures(recipients);
    }

    private void addPictures(List<CalendarRecipient> recipients){

        int pxHeightWidth = ViewUtils.dpToPx(25, ctx);

        // Removes the pictures left over from an earlier binding of this recycled holder, so each
        // bind shows only the current recipients.
        pictureHolder.removeAllViews();
        // Throws NullPointerException if recipients is null.
        for (CalendarRecipient r: recipients) {
            // Recipients flagged as hidden are skipped; a null flag counts as not hidden and
            // avoids unboxing a null Boolean.
            if(r.HideFromOverview != null && r.HideFromOverview){
                continue;
            }

            RoundedNetworkImageView image = new RoundedNetworkImageView(ctx);
            image.setImageUrl(r.ProfileImageUrl, VolleySingleton.getInstance().getImageLoader());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pxHeightWidth, pxHeightWidth, 1.0f);
            image.setLayoutParams(params);

            pictureHolder.addView(image);
        }
    }
}
