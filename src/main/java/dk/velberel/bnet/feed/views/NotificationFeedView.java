/*
 * Binds a playdate notification to a feed row by filling a reminder line and a date details line
 * from a NotificationFeedItem. The reminder uses one of three localized templates, chosen by
 * whether the child hosts and whether the invitation was answered. The details line joins the
 * start and end times, and drops the end date when both fall on the same calendar day. init must
 * run before getFragment, because getFragment delegates to the item that init stores.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.NotificationFeedItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotificationFeedView extends FeedView {
    private final Context mContext;
    private final TextView text;
    private final TextView details;
    private NotificationFeedItem nfi;

    public NotificationFeedView(final View v, final Context mContext) {
        super(v);
        this.mContext = mContext;
        text = v.findViewById(R.id.feed_row_sticky_text);
        details = v.findViewById(R.id.feed_row_sticky_details);
    }

    /**
     * Upper-cases only the first character. The line must not be empty, since charAt(0) throws on
     * an empty string.
     */
    private String capitalize(final String line) {
        return Character.toUpperCase(line.charAt(0)) + line.substring(1);
    }


    /**
     * Same day means the same day-of-year and the same year, both read in the default time zone;
     * checking the year keeps 5 March of two different years from matching.
     */
    private boolean checkIfSameDay(Date dateFrom, Date dateTo) {
        Calendar calFrom = Calendar.getInstance();
        calFrom.setTime(dateFrom);
        Calendar calTo = Calendar.getInstance();
        calTo.setTime(dateTo);
        return calFrom.get(Calendar.DAY_OF_YEAR) == calTo.get(Calendar.DAY_OF_YEAR) &&
                calFrom.get(Calendar.YEAR) == calTo.get(Calendar.YEAR);
    }

    /**
     * Takes the text before the first space, so "Emil Hansen" gives "Emil"; a name with no space
     * comes back whole.
     */
    private String getFirstName(String childName) {
        return childName.split(" ")[0];
    }

    /**
     * Adds "s" unless the first name already ends in s or S, in which case it adds an apostrophe:
     * "Emil" becomes "Emils" and "Jonas" becomes "Jonas'".
     */
    private String getPlurilizedFirstName(String inviteeChildName) {
        String result;
        String firstName = getFirstName(inviteeChildName);
        if (!(firstName.endsWith("s") || firstName.endsWith("S"))) {
            result = CommonHelpers.concatStrings(firstName, "s");
        } else {
            result = CommonHelpers.concatStrings(firstName, "'");
        }
        return result;
    }

    public Fragment getFragment() {
        return nfi.getFragment();
    }

    @Override
    public void init(FeedItem fi) {
        nfi = (NotificationFeedItem)fi;

        // A guest gets either a reminder (answered) or a prompt to answer the host's invitation; a
        // host only needs the host child's own name.
        if(!nfi.Host) {
            if(nfi.HasAnswered) {
                String reminder = String.format(mContext.getString(R.string.feed_notification_child_has_playdate_reminder),
                        getPlurilizedFirstName(nfi.InviteeChildName),
                        getFirstName(nfi.HostChildName));
                text.setText(reminder);
            } else {
                String reminder = String.format(mContext.getString(R.string.feed_notification_child_missing_playdate_invitation_answer),
                        getFirstName(nfi.HostChildName),
                        getFirstName(nfi.InviteeChildName));
                text.setText(reminder);
            }
        } else {
            String reminder = String.format(mContext.getString(R.string.feed_notification_child_hosting_playdate_reminder),
                    getFirstName(nfi.HostChildName));
            text.setText(reminder);
        }

        SimpleDateFormat formatter = new SimpleDateFormat("EEEE d. MMMM HH:mm");
        SimpleDateFormat TimeformatterOnly = new SimpleDateFormat("HH:mm");
        String detailsString;
        // If it runs from 14:00 to 16:30 on one day, the text shows the full start, the localized
        // joining word, then just "16:30"; across midnight the end repeats weekday and date.
        if (checkIfSameDay(nfi.DateFrom, nfi.DateTo)){
            //Only show the time (because same day)
            detailsString = formatter.format(nfi.DateFrom) + " " + mContext.getString(R.string.feed_notification_details_time) + " " + TimeformatterOnly.format((nfi.DateTo));
        }
        else {
            detailsString = formatter.format(nfi.DateFrom) + " " + mContext.getString(R.string.feed_notification_details_time) + " " + formatter.format((nfi.DateTo));
        }
        // The weekday from the EEEE pattern follows the default locale and may start in lower
        // case, so the first letter is raised.
        detailsString = capitalize(detailsString);
        details.setText(detailsString);

    }
}
