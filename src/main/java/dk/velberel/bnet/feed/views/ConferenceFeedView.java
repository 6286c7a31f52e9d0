/*
 * Binds a conference feed item. The header and collage show the item, and a Participate button
 * opens the conference screen while the last timeslot is still ahead. Below it, a list shows the
 * timeslots the user has booked, one line per child. The booked slots from getMyTimeSlots drive
 * both the button label and that list.
 */
package dk.velberel.bnet.feed.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.ConferenceActivity;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.Timeslot;
import dk.velberel.bnet.feed.shared.CollageView;
import dk.velberel.bnet.feed.shared.HeaderContentView;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.Converter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConferenceFeedView extends FeedView {
    private final HeaderContentView hdv;
    private final CollageView cv;
    private final Context mContext;
    private final Button buttonParticipate;
    /**
     * Container rebuilt on every bind with one TextView per booked slot.
     */
    private LinearLayout replies;

    public ConferenceFeedView(View view, Context context) {
        super(view);
        mContext = context;

        buttonParticipate = view.findViewById(R.id.feed_row_conference_participate);
        hdv = view.findViewById(R.id.feed_row_conference_contentheader);
        cv = view.findViewById(R.id.feed_row_conference_collage);
        replies = view.findViewById(R.id.feed_row_conference_replies);
    }

    @Override
    public void init(FeedItem feedItem) {
        final ConferenceFeedItem conferenceFeedItem = (ConferenceFeedItem) feedItem;

        hdv.init(conferenceFeedItem, true);
        cv.initCollage(conferenceFeedItem.mediaItems);

        final Date lastTimeslot = conferenceFeedItem.getLastTimeslot();
        // If its in the past => Remove button "Participate" etc.
        if( lastTimeslot != null && lastTimeslot.before(new Date())){
            buttonParticipate.setVisibility(View.GONE);
        }
        else{
            buttonParticipate.setVisibility(View.VISIBLE);
            buttonParticipate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens ConferenceActivity with the item as the "item" extra. The context must
                    // be an Activity, because the screen is started for a result under
                    // BNetActivity.CONFERENCE_RESULT.
                    Intent i = new Intent(mContext, ConferenceActivity.class);
                    i.putExtra("item", conferenceFeedItem);
                    ((Activity) mContext).startActivityForResult(i, BNetActivity.CONFERENCE_RESULT);
                }
            });

            // With at least one booked slot the label switches to the edit text; otherwise it
            // shows the plain participation text.
            buttonParticipate.setText(conferenceFeedItem.getMyTimeSlots().size() > 0 ? mContext.getString(R.string.feed_conference_participation_edit) : mContext.getString(R.string.feed_conference_participation));
        }


        // Cleared first because holders are recycled; without this, lines from an earlier item
        // would stay and new ones would pile up beneath them.
        replies.removeAllViews();

        if(conferenceFeedItem.getMyTimeSlots().size() ==0 ){

            replies.setVisibility(View.GONE);
            return;
        }

        replies.setVisibility(View.VISIBLE);
        // Slots whose child is missing from the Profile, or whose child has no display name, are
        // skipped silently.
        for(Timeslot timeslot : conferenceFeedItem.getMyTimeSlots()){
            TextView tv = new TextView( mContext );
            Child child = Profile.getInstance().getChildById(timeslot.ChildId);
            if(child == null) continue;
            String name = child.getDisplayName();

            if(name == null) continue;

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM HH:mm");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

            // Each line reads the name, then in brackets the start as day-month and time, a dash
            // and the end time. For example, a slot from 14:00 to 14:30 ends with "14:00-14:30)".
            tv.setText(CommonHelpers.builderOf(name, " (").append(dateFormat.format(timeslot.SlotStart)).append("-")
                    .append(simpleDateFormat.format(timeslot.SlotEnd)).append(")").toString());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 10 dp bottom margin, converted to pixels for this screen, separates the lines.
            params.setMargins(0,0,0, Converter.dpToPx( mContext, 10));
            tv.setLayoutParams(params);
            replies.addView(tv);
        }
    }
}
