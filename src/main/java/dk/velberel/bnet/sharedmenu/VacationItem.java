/*
 * Shows a vacation in the history list: the child's picture, a comment and the absent day or date
 * range. Only a negative background is offered. It becomes visible when the swipe asks for it and
 * is hidden again by onItemClear, which also resets the main container's offset. The row becomes
 * swipeable once init has bound a vacation.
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
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.Vacation;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class VacationItem extends HistoryItemView {

    private final RelativeLayout main;
    private final RelativeLayout negative;
    private final RoundedNetworkImageView picture;
    private final TextView comment;
    private final TextView time;
    private final Context mContext;
    private Vacation vacation;

    public VacationItem(View view, Context context){
        super(view, context);
        mContext = context;
        picture = (RoundedNetworkImageView) view.findViewById(R.id.history_vacation_picture);
        comment = (TextView) view.findViewById(R.id.history_vacation_comment);
        time = (TextView) view.findViewById(R.id.history_vacation_time);
        main = (RelativeLayout)view.findViewById(R.id.history_vacation_main);
        negative = (RelativeLayout)view.findViewById(R.id.history_vacation_negative_background);
    }

    @Override
    public RelativeLayout getMainContainer() {
        return main;
    }

    /**
     * Every call makes the background visible; only onItemClear hides it again.
     */
    @Override
    public RelativeLayout getNegativeBackground() {
        negative.setVisibility(View.VISIBLE);
        return negative;
    }


    @Override
    public void init(ListItem listItem) {
        vacation = (Vacation) listItem;
        // The vacation's UserId must match a child in the profile; that child supplies both the
        // initials and the image.
        Child child = Profile.getInstance().getChildById(vacation.UserId);
        picture.setInitials(child.getInitials());
        CommonHelpers.loadNetworkImage(picture, child.profileImageUrl);

        // A null or empty comment falls back to a default string resource.
        comment.setText(vacation.Comment == null || vacation.Comment.equals("") ? mContext.getString(R.string.Fri__ferie) : vacation.Comment);
        // The pattern prints the day without padding, a dot and the full month name, with no year,
        // using the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("d. MMMM");
        // The calendars use Config.locale, unlike the formatter above.
        Calendar start = Calendar.getInstance(Config.locale);
        start.setTime(vacation.FirstAbsentDay);
        Calendar stop = Calendar.getInstance(Config.locale);
        stop.setTime(vacation.LastAbsentDay);

        String timeString;
        // Year and day of year are compared, so the time of day is ignored: a vacation that starts
        // and ends on the same date shows one date, otherwise it shows "first - last".
        if(start.get(Calendar.YEAR)==stop.get(Calendar.YEAR) && start.get(Calendar.DAY_OF_YEAR)==stop.get(Calendar.DAY_OF_YEAR)) {
            timeString = CommonHelpers.startBuilder("").append(sdf.format(vacation.FirstAbsentDay)).toString();
        } else {
            timeString = CommonHelpers.startBuilder("").append(sdf.format(vacation.FirstAbsentDay)).append(" - ").append(sdf.format(vacation.LastAbsentDay)).toString();
        }
        time.setText(timeString);
    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public boolean isSwipeable() {
        // Not swipeable until init has bound a vacation.
        return vacation != null;
    }

    @Override
    public void onItemClear() {
        // Hides the background and snaps the main container back without animation.
        negative.setVisibility(View.GONE);
        main.setTranslationX(0);
    }
}
