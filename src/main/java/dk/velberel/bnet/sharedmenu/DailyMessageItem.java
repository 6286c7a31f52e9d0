/*
 * Shows one daily message in a history list: its date, its text, and the sender child's initials
 * and profile picture, both looked up through Profile. The row can be swiped only when the message
 * is dated today or later. Fetching the negative background reveals it, and onItemClear hides it
 * again and slides the main row back.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.DailyMessage;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Profile;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DailyMessageItem extends HistoryItemView {

    private final TextView date;
    private final TextView message;
    private final RoundedNetworkImageView picture;
    private final RelativeLayout main;
    private final RelativeLayout negative;
    private final Context mContext;
    private DailyMessage dailyMessageItem;


    public DailyMessageItem(View itemView, Context context) {
        super(itemView, context);

        mContext = context;

        date = (TextView) itemView.findViewById(R.id.history_dailymessage_date);
        message = (TextView) itemView.findViewById(R.id.history_dailymessage_message);
        picture = (RoundedNetworkImageView) itemView.findViewById(R.id.history_dailymessage_picture);
        main = (RelativeLayout) itemView.findViewById(R.id.history_dailymessage_main);
        negative = (RelativeLayout) itemView.findViewById(R.id.history_dailymessage_negative_background);
    }

    @Override
    public RelativeLayout getMainContainer() {
        return main;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        negative.setVisibility(View.VISIBLE);
        return negative;
    }

    @Override
    public void init(ListItem data) {
        dailyMessageItem = (DailyMessage) data;
        // The pattern gives the day, a dot and the full month name in the default locale; for
        // example, the fifth of March prints as "05. March" under an English locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd. MMMM");
        date.setText(sdf.format(dailyMessageItem.Date));
        message.setText(dailyMessageItem.Message);
        // The child is looked up by the message's UserId twice, once for the initials and once for
        // the image URL.
        picture.setInitials(Profile.getInstance().getChildById(dailyMessageItem.UserId).getInitials());
        CommonHelpers.loadNetworkImage(picture, Profile.getInstance().getChildById(dailyMessageItem.UserId).profileImageUrl);
    }

    @Override
    public boolean isSwipeable() {
        // Not swipeable until init has bound a message.
        if(dailyMessageItem == null)
            return false;

        boolean isFromToday = false;
        Calendar today = Calendar.getInstance(Config.locale);
        Calendar eventDate = Calendar.getInstance(Config.locale);
        eventDate.setTime(dailyMessageItem.Date);

        // Same day means the same year and the same day of year in the Config.locale calendar; the
        // time of day is ignored for this check.
        if(today.get(Calendar.YEAR) == eventDate.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == eventDate.get(Calendar.DAY_OF_YEAR))
            isFromToday = true;


        // Later dates also qualify, since today holds the current instant. A message dated
        // tomorrow is swipeable, and one dated yesterday is not.
        return isFromToday || today.before(eventDate);
    }

    @Override
    public void onItemSelected() {

    }

    @Override
    public void onItemClear() {
        negative.setVisibility(View.GONE);
        main.setTranslationX(0);
    }
}
